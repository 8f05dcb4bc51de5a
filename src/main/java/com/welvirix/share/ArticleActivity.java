/*
 * Shows one article page in a WebView, with its per-share charge when the starting intent carries
 * one, and offers two share buttons. Both buttons call WxTools.share with MainActivity's static
 * request queue and user id, so MainActivity must have run onCreate first. The two calls differ
 * only in the last argument: 0 for chat and 1 for timeline.
 */
package com.welvirix.share;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.smtt.sdk.WebView;

public class ArticleActivity extends AppCompatActivity {
    /**
     * Package-private, so code in the same package can replace it after onCreate; the click
     * listeners read the field at click time, not when they are registered.
     */
    IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        WebView webView = findViewById(R.id.webView1);
        webView.loadUrl(getIntent().getStringExtra("url"));

        // An absent or empty extra leaves the per_charge view with its layout text; MainActivity
        // passes null here for ad pages.
        String perCharge = getIntent().getStringExtra("per_charge");
        if (!TextUtils.isEmpty(perCharge))
            ((TextView) findViewById(R.id.per_charge)).setText(getString(R.string.per_charge, perCharge));

        api = WxTools.regToWX(this);

        //分享到会话
        findViewById(R.id.share_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WxTools.share(ArticleActivity.this, MainActivity.mQueue, api, MainActivity.userId, 0);
            }
        });
        //分享到朋友圈
        findViewById(R.id.share_timeline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WxTools.share(ArticleActivity.this, MainActivity.mQueue, api, MainActivity.userId, 1);
            }
        });
    }
}

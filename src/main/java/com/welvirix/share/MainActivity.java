/*
 * Entry screen after the splash or login. It first sets the static request queue and user id that
 * the article list and ArticleActivity read, then builds its layout, and then opens an article
 * when the starting intent asks for one. The order matters: the queue and id must exist before
 * setContentView creates the list.
 */
package com.welvirix.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MainActivity extends AppCompatActivity {
    /**
     * Static and replaced on every onCreate, so ListViewAdapter and the share buttons always use
     * the queue of the most recent MainActivity.
     */
    public static RequestQueue mQueue;
    /**
     * "0" stands for no saved user, which is the value Tools.getUserInfo returns when nothing is
     * stored.
     */
    public static String userId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //文章列表用到的请求队列与用户id，须在列表创建之前设好
        mQueue = Volley.newRequestQueue(this);
        StringBuilder user = new StringBuilder();
        // The second builder receives the first-login flag, which is not used here.
        Tools.getUserInfo(this, user, new StringBuilder());
        userId = user.toString();

        setContentView(R.layout.activity_main);

        //按启动页传来的目标跳转
        Intent intent = getIntent();
        String target = intent.getStringExtra("target");
        // The routing order: "article" passes the link's per_charge, "ad" drops the charge, and
        // with any other target an initAd of 1 opens Global.initAdUrl. Otherwise only the list is
        // shown.
        if ("article".equals(target))
            openArticle(intent.getStringExtra("url"), intent.getStringExtra("per_charge"));
        else if ("ad".equals(target))
            openArticle(intent.getStringExtra("url"), null);
        else if (intent.getIntExtra("initAd", 0) == 1)
            openArticle(Global.initAdUrl, null);
    }

    private void openArticle(String url, String perCharge) {
        Intent intent = new Intent(this, ArticleActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("per_charge", perCharge);
        startActivity(intent);
    }
}

/*
 * Starts InitActivity with a deep link or a launcher intent, then follows it to MainActivity and
 * on to ArticleActivity, checking which url and charge reach the article. Deep links carry the
 * page url and the charge p in their query; a tap on the splash ad leads to Global.initAdUrl.
 */
package com.welvirix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Deep links and the splash ad lead, after the splash, through MainActivity to ArticleActivity.
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /**
     * PAGE has its own query, so link() encodes it; otherwise its '&' would split the outer query.
     */
    private static final String PAGE = "http://example.org/a?id=7&x=1";

    @Before
    public void setUp() throws Exception {
        AppRun.portal();
        AppRun.saveUser("42");
    }

    // Opens the splash with intent, then each activity it leads to; returns the intent that opened ArticleActivity.
    private Intent follow(Intent intent, boolean tapAd) throws Exception {
        // With tapAd, waits until the version text is shown before tapping the ad image.
        InitActivity splash = (InitActivity) AppRun.open(intent.setClass(RuntimeEnvironment.getApplication(), InitActivity.class));
        if (tapAd) {
            assertTrue(AppRun.runUntil(() -> ((TextView) splash.findViewById(R.id.versionInfo)).length() > 0, 5));
            splash.findViewById(R.id.initAd).performClick();
        }
        // Each nextStarted call removes the intent, so the second call below sees the intent that
        // MainActivity started.
        Intent main = AppRun.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        AppRun.open(main);
        Intent article = AppRun.nextStarted();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        // Also opens the article and checks that its WebView loaded the url it was given.
        assertEquals(article.getStringExtra("url"), ((WebView) AppRun.open(article).findViewById(R.id.webView1)).getUrl());
        return article;
    }

    private static Intent link(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("welvirix://share" + path + "?url=" + Uri.encode(PAGE) + "&p=0.25"));
    }

    @Test
    public void articleLinkOpensTheArticleWithItsCharge() throws Exception {
        Intent article = follow(link("/article"), false);
        assertEquals(PAGE, article.getStringExtra("url"));
        // The link's p parameter arrives as per_charge.
        assertEquals("0.25", article.getStringExtra("per_charge"));
    }

    @Test
    public void adLinkOpensTheAdPage() throws Exception {
        // An ad link keeps only the url, since MainActivity drops the charge for ads.
        assertEquals(PAGE, follow(link("/ad"), false).getStringExtra("url"));
    }

    @Test
    public void tapOnTheSplashAdOpensTheAdUrl() throws Exception {
        Intent article = follow(new Intent(Intent.ACTION_MAIN), true);
        // The portal's settings make initAdUrl end in article 25, and that url is the one the
        // article opens.
        assertTrue(Global.initAdUrl.endsWith("/article?id=25"));
        assertEquals(Global.initAdUrl, article.getStringExtra("url"));
    }
}

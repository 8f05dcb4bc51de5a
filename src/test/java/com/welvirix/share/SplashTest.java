/*
 * Opens InitActivity and checks that it shows the version and the ad image and fills Global from
 * the portal's settings. It then hands over to MainActivity with a saved user, or to LoginActivity
 * without one. The splash must move on even when the settings request fails or returns something
 * that is not settings.
 */
package com.welvirix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The splash, and refreshing the settings.
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Before
    public void setUp() throws Exception {
        AppRun.portal();
        // Static values left by earlier tests are cleared, so the assertions only see values taken
        // from the portal.
        Global.serverVersion = 0;
        Global.APP_ID = "";
    }

    static Intent launch() {
        // An explicit launcher intent aimed at the splash.
        return new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), InitActivity.class);
    }

    @Test
    public void splashShowsVersionAndAdThenOpensMainForSavedUser() throws Exception {
        AppRun.saveUser("42");
        InitActivity splash = (InitActivity) AppRun.open(launch());
        TextView versionInfo = splash.findViewById(R.id.versionInfo);
        ImageView ad = splash.findViewById(R.id.initAd);
        // Both the version text and the ad image arrive asynchronously, so both are awaited.
        assertTrue(AppRun.runUntil(() -> versionInfo.length() > 0 && ad.getDrawable() != null, 5));
        assertEquals("VersionName:3.2 Version:6", versionInfo.getText().toString());
        assertEquals(7, Global.serverVersion);
        assertEquals("wx_local_portal", Global.APP_ID);
        assertEquals("s1", Global.channelName);

        Intent next = AppRun.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Without a tap on the ad, the target is "list" and initAd is 0, so MainActivity only
        // shows the list.
        assertEquals("list", next.getStringExtra("target"));
        assertEquals(0, next.getIntExtra("initAd", -1));
    }

    @Test
    public void splashOpensLoginWhenNoUserIsSaved() throws Exception {
        AppRun.open(launch());
        // No user is saved in this test, so the splash goes to LoginActivity.
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void splashMovesOnWhenTheSettingsFailOrAreMalformed() throws Exception {
        for (String path : new String[] {"missing", "image.png"}) {
            // Swaps the endpoint for a missing path and for an image, giving a failed request and
            // a malformed reply.
            Global.requestPath = AppRun.portal().requestPath().replace("mport.php", path);
            AppRun.open(launch());
            assertEquals(LoginActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void initGlobalTakesThePortalsValues() throws Exception {
        // Called directly with its own queue. serverVersion reaching 7 shows that the reply was
        // applied.
        Global.initGlobal(Volley.newRequestQueue(RuntimeEnvironment.getApplication()));
        assertTrue(AppRun.runUntil(() -> Global.serverVersion == 7, 5));
        assertEquals("wx_local_portal", Global.APP_ID);
        assertTrue(Global.initAdUrl.endsWith("/article?id=25"));
        assertTrue(Global.initAdImgUrl.endsWith("/image.png"));
        assertEquals(1, Global.adSplash);
    }
}

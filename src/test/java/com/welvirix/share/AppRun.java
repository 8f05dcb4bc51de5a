/*
 * Test helpers that start activities under Robolectric and pump the main looper while Volley and
 * timer threads work in the background. The portal is created once per JVM and reused.
 * Global.requestPath is reset on every portal() call, so a test that changes it is undone at the
 * next setUp.
 */
package com.welvirix.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.concurrent.Callable;

import portal.Portal;

// Shared by the tests and the start: the portal, with Global.requestPath pointed at it, and a main loop that
// lets the app's own threads (Volley, the splash timer) run.
final class AppRun {
    private static Portal portal;

    static Portal portal() throws Exception {
        // Created on first use only; later calls reuse the same instance.
        if (portal == null)
            portal = new Portal();
        // Reset on every call, which undoes changes such as the "/none" suffix in LoginTest or the
        // other endpoints in SplashTest.
        Global.requestPath = portal.requestPath();
        return portal;
    }

    // Runs the main looper until done answers true, for at most seconds.
    static boolean runUntil(Callable<Boolean> done, double seconds) throws Exception {
        // The deadline is in nanoseconds: 5 seconds gives 5e9 ns past now.
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (!done.call()) {
            if (System.nanoTime() > end)
                return false;
            // idleFor advances the paused main looper by 20 ms and runs whatever is due. The real
            // sleep gives background threads time to post their results. Without both steps,
            // callbacks from the network would never be delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return true;
    }

    // Opens the activity that intent names, through its whole start (create, start, resume, visible).
    static Activity open(Intent intent) throws Exception {
        // The class is loaded from the intent's component name, so the intent must be explicit.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    static void saveUser(String id) {
        // commit writes synchronously, so the id is stored before the next activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(Tools.USER_INFO, 0).edit().putString(Tools.USER_ID, id).commit();
    }

    // The next activity that the app starts, waiting for it as long as the splash may take; null when none.
    static Intent nextStarted() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The wait result is ignored. getNextStartedActivity returns null when nothing started,
        // and otherwise removes the intent, so the next call sees a later one.
        runUntil(() -> app.peekNextStartedActivity() != null, 7);
        return app.getNextStartedActivity();
    }
}

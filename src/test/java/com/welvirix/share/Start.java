/*
 * Entry point for running the app by hand under Robolectric. It opens the first activity, then
 * repeatedly lets the main loop run, prints the current screen and opens whatever activity that
 * screen started. The loop ends when nothing more is started.
 */
package com.welvirix.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// The start, not a test (its name keeps it out of `mvn test`): runs the app as a user would, from the launcher's
// InitActivity or from a deep link (-Dlink=welvirix://share/...), with a saved user when -Duser=ID is given,
// follows each activity that the app opens (tapping login on LoginActivity) and prints each screen's texts.
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        AppRun.portal();
        // Both properties default to empty, meaning a launcher start with whatever user is already
        // stored.
        String link = System.getProperty("link", ""), user = System.getProperty("user", "");
        if (!user.isEmpty())
            AppRun.saveUser(user);
        // Either a launcher intent or a VIEW intent with the link as its data; both are sent
        // explicitly to InitActivity.
        Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), InitActivity.class);
        Activity activity = AppRun.open(intent);
        while (true) {
            // The condition is never true, so this just runs the main loop for one second and lets
            // the screen settle before printing.
            AppRun.runUntil(() -> false, 1);
            Intent next = AppRun.nextStarted();
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            if (ShadowToast.getTextOfLatestToast() != null)
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            // On LoginActivity, with nothing started and no toast yet, taps login and loops. After
            // a failed login a toast exists, so the loop ends instead of tapping again.
            if (next == null && activity instanceof LoginActivity && ShadowToast.getTextOfLatestToast() == null) {
                activity.findViewById(R.id.login).performClick();
                continue;
            }
            if (next == null)
                break;
            System.out.println("-> " + next.getComponent().getShortClassName() + " " + next.getExtras());
            // Each started activity is opened in turn; earlier activities are not finished here.
            activity = AppRun.open(next);
        }
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof com.tencent.smtt.sdk.WebView)
            System.out.println("   page: " + ((com.tencent.smtt.sdk.WebView) view).getUrl());
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}

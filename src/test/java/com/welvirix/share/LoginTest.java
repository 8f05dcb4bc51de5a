/*
 * Checks that a successful login stores an id other than "0", starts MainActivity and finishes. It
 * also checks that a failing request only shows the login_failed toast, stores nothing and starts
 * nothing.
 */
package com.welvirix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Logging in.
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        AppRun.portal();
        // Creates, starts and resumes LoginActivity, with requestPath freshly pointed at the
        // portal.
        login = Robolectric.setupActivity(LoginActivity.class);
    }

    /**
     * Reads the id the same way MainActivity does; "0" means none is saved.
     */
    private String savedUser() {
        StringBuilder userId = new StringBuilder();
        Tools.getUserInfo(login, userId, new StringBuilder());
        return userId.toString();
    }

    @Test
    public void loginSavesTheUserAndOpensMain() throws Exception {
        // Robolectric starts each test with empty preferences, so no user is saved yet.
        assertEquals("0", savedUser());
        login.findViewById(R.id.login).performClick();
        Intent next = AppRun.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals("0", savedUser());
        assertTrue(login.isFinishing());
    }

    @Test
    public void failedLoginStaysWithAToast() throws Exception {
        // The appended path makes the request fail, or return no user_id; either way loginFailed
        // runs. The next setUp restores the path through AppRun.portal().
        Global.requestPath += "/none";
        login.findViewById(R.id.login).performClick();
        assertTrue(AppRun.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5));
        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("0", savedUser());
        // No activity was started, and the stored id is still "0".
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

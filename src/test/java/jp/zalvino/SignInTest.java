/*
 * Runs each of the activity's three sign-in flows up to the intent it starts for a result, then
 * answers that intent and checks the single engine call the answer produces. The answer is either
 * cancelled, an error with a code, or logged in. After a successful login the token and user name
 * must be readable from the activity, and the matching logout must clear the name and the
 * logged-in flag. setUp clears the engine calls that the Engine shadows recorded during launch.
 */
package jp.zalvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.m;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Jobs 15, 16 and 17: each sign-in's answer reaches the engine; logout clears. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ActivityShadow.class, Engine.GameViewShadow.class})
public class SignInTest {
    private IzActivity activity;

    @Before
    public void setUp() {
        activity = Host.launch().get();
        Engine.calls.clear();
    }

    /** The sign-in app's answer to the intent that the activity started for a result. */
    private String answer(String action, int resultCode, Intent data) {
        // Takes the latest intent the activity started for a result, so each answer must follow a
        // login call that started one.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A null action skips the action check; the third flow passes null.
        if (action != null) {
            assertEquals(action, started.intent.getAction());
        }
        // Calls are cleared just before the result is delivered, so exactly one recorded call must
        // come from handling that result.
        Engine.calls.clear();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        assertEquals(1, Engine.calls.size());
        return Engine.calls.get(0);
    }

    @Test
    public void facebook() {
        activity.loginFacebook();
        // A cancelled result with no data reads as cancelled.
        assertEquals("OnSocialCancelled", answer(m.LOGIN_ACTION, Activity.RESULT_CANCELED, null));
        activity.loginFacebook();
        // An OK result that carries an error extra and no token is reported as an error with code
        // -1, and it leaves the user signed out.
        assertEquals("OnSocialError -1", answer(m.LOGIN_ACTION, Activity.RESULT_OK,
                new Intent().putExtra(m.EXTRA_ERROR, "refused")));
        assertFalse(activity.isLoggedInFacebook());
        activity.loginFacebook();
        assertEquals("OnSocialLoggedIn", answer(m.LOGIN_ACTION, Activity.RESULT_OK,
                new Intent().putExtra(m.EXTRA_TOKEN, "fb-token").putExtra(m.EXTRA_NAME, "Ann")));
        // Only a result with a token signs in; its token and name are then read back as given.
        assertTrue(activity.isLoggedInFacebook());
        assertEquals("fb-token", activity.getFacebookAccessToken());
        assertEquals("Ann", activity.getFacebookUserName());
        activity.logoutFacebook();
        assertFalse(activity.isLoggedInFacebook());
        assertNull(activity.getFacebookUserName());
        assertNull(com.facebook.a_2.a());
    }

    @Test
    public void google() {
        String signIn = com.google.android.gms.auth.api.signin.c.SIGN_IN_ACTION;
        activity.loginGoogle();
        assertEquals("OnSocialCancelled", answer(signIn, Activity.RESULT_CANCELED, null));
        activity.loginGoogle();
        // The status extra's value, 7, is passed on as the error code.
        assertEquals("OnSocialError 7", answer(signIn, Activity.RESULT_OK, new Intent().putExtra("status", 7)));
        activity.loginGoogle();
        assertEquals("OnSocialLoggedIn", answer(signIn, Activity.RESULT_OK,
                new Intent().putExtra("idToken", "g-token").putExtra("displayName", "Ben")));
        assertTrue(activity.isLoggedInGoogle());
        assertEquals("g-token", activity.getGoogleAccessToken());
        assertEquals("Ben", activity.getGoogleUserName());
        activity.logoutGoogle();
        assertFalse(activity.isLoggedInGoogle());
        assertNull(activity.getGoogleUserName());
    }

    @Test
    public void line() {
        String result = LineAuthenticationActivity.EXTRA_RESULT;
        activity.loginLine();
        // A cancelled result arrives here with an empty intent instead of null, and it is still
        // reported as cancelled.
        assertEquals("OnSocialCancelled", answer(null, Activity.RESULT_CANCELED, new Intent()));
        activity.loginLine();
        // The error result is reported to the engine with code -1.
        assertEquals("OnSocialError -1", answer(null, Activity.RESULT_OK, new Intent().putExtra(result,
                new LineLoginResult(com.linecorp.linesdk.d.INTERNAL_ERROR, new com.linecorp.linesdk.b("down")))));
        activity.loginLine();
        assertEquals("OnSocialLoggedIn", answer(null, Activity.RESULT_OK, new Intent().putExtra(result,
                new LineLoginResult(new com.linecorp.linesdk.f("Cy"),
                        new com.linecorp.linesdk.e(new com.linecorp.linesdk.a_2("l-token"))))));
        assertTrue(activity.isLoggedInLine());
        assertEquals("l-token", activity.getLineAccessToken());
        assertEquals("Cy", activity.getLineUserName());
        // Logout clears the flag and the name that the successful login set.
        activity.logoutLine();
        assertFalse(activity.isLoggedInLine());
        assertNull(activity.getLineUserName());
    }
}

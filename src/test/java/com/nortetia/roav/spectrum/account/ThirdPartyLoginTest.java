/*
 * Tests Facebook and Google sign-in from the login screen. Each button starts a translucent launch
 * screen, which opens the provider's sign-in screen; the test hands back that screen's result by
 * hand and pumps the looper until login finishes. A saved session has a non-empty auth_token in
 * the "account" prefs, with account_type 0 for Facebook or 1 for Google. Other tests check that a
 * recreated launch screen does not open sign-in twice, that cancelling Google closes its launch
 * screen, that Facebook needs its package installed, and that a refused Google code ends in a
 * failure toast.
 */
package com.nortetia.roav.spectrum.account;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.nortetia.roav.auth.facebook.TranslucentFacebookLaunchActivity;
import com.nortetia.roav.auth.google.TranslucentGoogleLaunchActivity;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.account.login.LoginActivity;
import com.nortetia.roav.testing.MainLooper;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ThirdPartyLoginTest extends AccountTestBase {

    @Test
    public void facebookLoginSavesTheSession() throws Exception {
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        LoginActivity login = login();
        // Installing a package under this name lets the Facebook button go ahead instead of
        // showing the install toast that facebookLoginNeedsTheFacebookApp checks for.
        shadowOf(login.getPackageManager()).installPackage(facebookApp);
        login.findViewById(R.id.login_facebook).performClick();
        TranslucentFacebookLaunchActivity facebook = next(login, TranslucentFacebookLaunchActivity.class);
        // The launch screen's own sign-in start is answered with RESULT_OK and no data.
        shadowOf(facebook).receiveResult(shadowOf(facebook).getNextStartedActivity(), Activity.RESULT_OK, null);
        MainLooper.idleUntil(login::isFinishing);

        SharedPrefs account = SharedPrefs.getInstance(login, "account");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // A non-empty token shows that a session was saved, and account_type 0 marks it as a
        // Facebook login here.
        assertFalse(account.getString("auth_token").isEmpty());
        assertEquals(0, account.getInt("account_type"));
    }

    @Test
    public void facebookAndGoogleSignInOpenOnceWhenTheirLaunchScreenIsRecreated() throws Exception {
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        LoginActivity login = login();
        // Google comes first because it needs no installed package.
        login.findViewById(R.id.login_google).performClick();
        signInAfterARecreate(launch(login, TranslucentGoogleLaunchActivity.class));

        shadowOf(login.getPackageManager()).installPackage(facebookApp);
        login.findViewById(R.id.login_facebook).performClick();
        // The controller is kept, not just the activity, because signInAfterARecreate recreates
        // the screen through it.
        ActivityController<TranslucentFacebookLaunchActivity> facebook = launch(login, TranslucentFacebookLaunchActivity.class);
        Intent signIn = signInAfterARecreate(facebook);
        // facebook.get() now returns the recreated activity, so the result goes to the instance
        // that survived the recreate.
        shadowOf(facebook.get()).receiveResult(signIn, Activity.RESULT_OK, null);
        MainLooper.idleUntil(login::isFinishing);
        assertEquals(0, SharedPrefs.getInstance(login, "account").getInt("account_type"));
    }

    private static <T extends Activity> ActivityController<T> launch(LoginActivity login, Class<T> type) {
        // setup() builds the launch screen from login's pending start, and the returned controller
        // allows a recreate later.
        return Robolectric.buildActivity(type, shadowOf(login).getNextStartedActivity()).setup();
    }

    /**
     * Recreates the launch screen as a rotation does, checks that only its first instance opened a sign-in
     * screen, and returns that screen's intent.
     */
    private static Intent signInAfterARecreate(ActivityController<?> launch) {
        // Read before recreating, so the check after the recreate sees only starts made by the new
        // instance.
        Intent signIn = shadowOf(launch.get()).getNextStartedActivity();
        launch.recreate();
        // null means the recreated instance did not open sign-in again.
        assertNull(shadowOf(launch.get()).getNextStartedActivity());
        return signIn;
    }

    @Test
    public void cancellingGoogleSignInClosesItsLaunchScreen() {
        LoginActivity login = login();
        login.findViewById(R.id.login_google).performClick();
        TranslucentGoogleLaunchActivity google = next(login, TranslucentGoogleLaunchActivity.class);
        shadowOf(google).receiveResult(shadowOf(google).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // A cancelled sign-in closes only the launch screen, and login stays open for another
        // choice.
        assertTrue(google.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void facebookLoginNeedsTheFacebookApp() {
        LoginActivity login = login();
        login.findViewById(R.id.login_facebook).performClick();
        // With no Facebook package installed, the tap only shows this toast.
        assertEquals(login.getString(R.string.has_install_face_book), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleLoginSavesTheSessionOfTheSameUserEachTime() throws Exception {
        // An empty Intent carries no serverAuthCode extra, and the sign-in is still accepted.
        LoginActivity login = googleLogin(new Intent());
        MainLooper.idleUntil(login::isFinishing);

        SharedPrefs account = SharedPrefs.getInstance(login, "account");
        String userId = account.getString("user_id");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertFalse(account.getString("auth_token").isEmpty());
        assertEquals(1, account.getInt("account_type"));

        AccountHelper.signOut(login);
        // A second Google login after sign-out must save the same user_id as the first. The same
        // account prefs object is read again after the new login writes to it.
        MainLooper.idleUntil(googleLogin(new Intent())::isFinishing);
        assertEquals(userId, account.getString("user_id"));
    }

    @Test
    public void googleLoginShowsTheFailureForACodeGoogleDidNotIssue() throws Exception {
        // Puts a serverAuthCode extra in the sign-in result, and the login refuses this value.
        LoginActivity login = googleLogin(new Intent().putExtra("serverAuthCode", "forged-code"));
        String failed = login.getString(R.string.account_google_auth_failed);
        // The failure shows only as a toast, so the wait polls the latest toast's text, and login
        // must stay open.
        MainLooper.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    /**
     * Taps "Continue with Google" and hands back Google's sign-in screen result.
     */
    private static LoginActivity googleLogin(Intent result) {
        LoginActivity login = login();
        login.findViewById(R.id.login_google).performClick();
        TranslucentGoogleLaunchActivity google = next(login, TranslucentGoogleLaunchActivity.class);
        // Hands the given data back as an OK result to the launch screen's pending sign-in start.
        shadowOf(google).receiveResult(shadowOf(google).getNextStartedActivity(), Activity.RESULT_OK, result);
        return login;
    }
}

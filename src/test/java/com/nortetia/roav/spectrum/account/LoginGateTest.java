/*
 * Tests that the home screen gates on sign-in. When signed out, home starts login. A completed
 * sign-up finishes login, and home then starts the permission screen; a cancelled login finishes
 * home instead. Results are passed back by hand with receiveResult, because Robolectric does not
 * deliver a finished activity's result to the screen that started it.
 */
package com.nortetia.roav.spectrum.account;

import android.app.Activity;
import android.widget.EditText;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.account.login.LoginActivity;
import com.nortetia.roav.spectrum.account.register.SignUpActivity;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.ui.connection.PermissionInitActivity;
import com.nortetia.roav.testing.MainLooper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginGateTest extends AccountTestBase {

    @Test
    public void signedOutHomeOpensLoginAndGoesOnToPermissionsAfterSignUp() throws Exception {
        HomeActivity home = home();
        LoginActivity login = next(home, LoginActivity.class);
        login.findViewById(R.id.login_sign_up).performClick();
        SignUpActivity signUp = next(login, SignUpActivity.class);
        ((EditText) signUp.findViewById(R.id.sign_up_email_input)).setText("gate@example.com");
        ((EditText) signUp.findViewById(R.id.sign_up_password_input)).setText("password123");
        signUp.findViewById(R.id.sign_up_submit).performClick();
        // Sign-up waits on the server, so the looper is pumped until the screen finishes, which
        // happens on success.
        MainLooper.idleUntil(signUp::isFinishing);

        // Passes sign-up's result code to login, then login's result code to home, reusing each
        // screen's own intent as the request.
        shadowOf(login).receiveResult(signUp.getIntent(), shadowOf(signUp).getResultCode(), null);
        assertTrue(login.isFinishing());
        shadowOf(home).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        assertEquals(PermissionInitActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AccountHelper.isSignedIn(home));
    }

    @Test
    public void leavingLoginWithoutSigningInClosesHome() {
        HomeActivity home = home();
        // The intent home started, which is login, comes back cancelled, as when the user backs
        // out of login.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(home.isFinishing());
    }
}

package com.nortetia.roav.spectrum.account;

import android.widget.EditText;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.account.login.LoginActivity;
import com.nortetia.roav.spectrum.account.register.SignUpActivity;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.ui.connection.PermissionInitActivity;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.testing.BleApp;
import com.nortetia.roav.testing.MainLooper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginGateTest {

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    @Before
    public void startApp() {
        BleApp.start();
    }

    @Test
    public void signedOutHomeOpensLoginAndGoesOnToPermissionsAfterSignUp() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        loginActivity.findViewById(R.id.login_sign_up).performClick();
        ShadowActivity.IntentForResult signUp = shadowOf(loginActivity).getNextStartedActivityForResult();
        final SignUpActivity signUpActivity = Robolectric.buildActivity(SignUpActivity.class, signUp.intent).setup().get();
        ((EditText) signUpActivity.findViewById(R.id.sign_up_email_input)).setText("gate@example.com");
        ((EditText) signUpActivity.findViewById(R.id.sign_up_password_input)).setText("password123");
        signUpActivity.findViewById(R.id.sign_up_submit).performClick();
        MainLooper.idleUntil(signUpActivity::isFinishing);

        shadowOf(loginActivity).receiveResult(signUp.intent, shadowOf(signUpActivity).getResultCode(), null);
        assertTrue(loginActivity.isFinishing());
        shadowOf(home).receiveResult(login.intent, shadowOf(loginActivity).getResultCode(), null);
        assertEquals(PermissionInitActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AccountHelper.isSignedIn(home));
    }
}

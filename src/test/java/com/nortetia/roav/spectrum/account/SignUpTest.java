package com.nortetia.roav.spectrum.account;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.account.login.LoginActivity;
import com.nortetia.roav.spectrum.account.register.SignUpActivity;
import com.nortetia.roav.testing.MainLooper;
import com.nortetia.roav.testing.SignedIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SignUpTest extends AccountTestBase {

    @Test
    public void signingUpWithARegisteredEmailShowsTheServersRefusal() throws Exception {
        String email = SignedIn.asNewUser();
        AccountHelper.signOut(RuntimeEnvironment.getApplication());
        LoginActivity login = login();
        login.findViewById(R.id.login_sign_up).performClick();
        SignUpActivity signUp = next(login, SignUpActivity.class);
        ((EditText) signUp.findViewById(R.id.sign_up_email_input)).setText(email);
        ((EditText) signUp.findViewById(R.id.sign_up_password_input)).setText("password456");
        signUp.findViewById(R.id.sign_up_submit).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProcessingDialog && progress.isShowing());
        TextView error = signUp.findViewById(R.id.sign_up_error_msg);
        MainLooper.idleUntil(() -> error.getVisibility() == View.VISIBLE);

        assertEquals("This e-mail is already registered.", error.getText().toString());
        assertFalse(progress.isShowing());
        assertFalse(signUp.isFinishing());
        assertFalse(AccountHelper.isSignedIn(signUp));
    }
}

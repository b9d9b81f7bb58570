/*
 * Tests the e-mail login screen reached from login. submit types a password, taps submit and idles
 * the looper until either the screen finishes (login accepted) or the error line becomes visible.
 * The tests cover the remembered e-mail and the disabled submit button, the server's
 * wrong-password message, local checks of e-mail format and password length, the keyboard type of
 * the password fields, and a show/hide icon that changes only on a tap. emailLogin relies on a
 * signed-out state, because only then does home open login.
 */
package com.nortetia.roav.spectrum.account;

import android.app.Activity;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.account.login.LoginActivity;
import com.nortetia.roav.spectrum.account.login.emailLogin.LoginWithEmailActivity;
import com.nortetia.roav.spectrum.account.register.SignUpActivity;
import com.nortetia.roav.testing.MainLooper;
import com.nortetia.roav.testing.SignedIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EmailLoginTest extends AccountTestBase {

    static LoginWithEmailActivity emailLogin() {
        LoginActivity login = login();
        login.findViewById(R.id.login_email).performClick();
        return next(login, LoginWithEmailActivity.class);
    }

    /**
     * Types the password, submits, and returns the error line once the server's answer shows in it.
     */
    static TextView submit(LoginWithEmailActivity screen, String password) throws Exception {
        ((EditText) screen.findViewById(R.id.login_password_input)).setText(password);
        screen.findViewById(R.id.login_submit).performClick();
        TextView error = screen.findViewById(R.id.login_error_msg);
        // Either condition ends the wait, so the same helper serves both success and failure; the
        // caller tells them apart by isFinishing or by the error text.
        MainLooper.idleUntil(() -> screen.isFinishing() || error.getVisibility() == View.VISIBLE);
        return error;
    }

    @Test
    public void rememberedEmailLogsInAndAWrongPasswordShowsTheServersMessage() throws Exception {
        String email = SignedIn.asNewUser();
        // Signing out after sign-up keeps the e-mail remembered, and the screen fills it in below.
        AccountHelper.signOut(RuntimeEnvironment.getApplication());
        LoginWithEmailActivity screen = emailLogin();
        assertEquals(email, ((EditText) screen.findViewById(R.id.login_email_input)).getText().toString());
        // With the e-mail filled in but no password yet, submit starts disabled.
        assertFalse(screen.findViewById(R.id.login_submit).isEnabled());

        assertEquals("Incorrect e-mail or password.", submit(screen, "wrongpassword").getText().toString());
        // The same screen then accepts the right password, finishes with RESULT_OK and saves the
        // session.
        submit(screen, SignedIn.PASSWORD);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(AccountHelper.isSignedIn(screen));
    }

    @Test
    public void badEmailOrPasswordLengthIsRefusedBeforeSending() throws Exception {
        LoginWithEmailActivity screen = emailLogin();
        EditText email = screen.findViewById(R.id.login_email_input);
        email.setText("not-an-email");
        assertEquals(screen.getString(R.string.account_error_mail_invalid), submit(screen, "password123").getText());
        email.setText("someone@example.com");
        // These messages come from the app's own strings rather than the server. "1234567" has 7
        // characters and "123456789012345678901" has 21, and both get the length error.
        assertEquals(screen.getString(R.string.account_error_password_invalid), submit(screen, "1234567").getText());
        assertEquals(screen.getString(R.string.account_error_password_invalid), submit(screen, "123456789012345678901").getText());
    }

    @Test
    public void passwordFieldsTellTheKeyboardTheyArePasswords() {
        LoginActivity login = login();
        login.findViewById(R.id.login_sign_up).performClick();
        // The sign-up tap was made first, so next(login, SignUpActivity) still finds that start
        // even though emailLogin builds its own login screen before it runs.
        for (EditText password : new EditText[]{emailLogin().findViewById(R.id.login_password_input),
                next(login, SignUpActivity.class).findViewById(R.id.sign_up_password_input)}) {
            EditorInfo keyboard = new EditorInfo();
            // Asking the field for an input connection fills the EditorInfo with the inputType a
            // keyboard would see.
            password.onCreateInputConnection(keyboard);
            // Masking keeps only the class and variation bits, so extra flags do not affect the
            // comparison. The expected value is the text class with the password variation.
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                    keyboard.inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
        }
    }

    @Test
    public void showHideActsOnlyOnATapNotWhenFocusComesBack() {
        LoginWithEmailActivity screen = emailLogin();
        EditText password = screen.findViewById(R.id.login_password_input);
        password.setText("password456");
        // A single tap on the icon switches the field to plain text.
        SignUpTest.tapIcon(password);
        assertSame(HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());

        // Moving focus away and back must leave the revealed state alone; only a tap toggles it.
        screen.findViewById(R.id.login_email_input).requestFocus();
        password.requestFocus();
        assertSame(HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());
    }
}

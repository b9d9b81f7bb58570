/*
 * Tests the password reset screen from both of its entry points. From e-mail login it fills in the
 * remembered e-mail, sends the reset, shows the success dialog and finishes after that dialog's
 * button is tapped. From the account page's change entry, typing an e-mail no account uses shows
 * the server's refusal in the error line. Both flows wait on the looper for the answer.
 */
package com.nortetia.roav.spectrum.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.account.login.emailLogin.LoginWithEmailActivity;
import com.nortetia.roav.spectrum.account.retrieve.RetrievePasswordActivity;
import com.nortetia.roav.spectrum.home.ui.AccountActivity;
import com.nortetia.roav.testing.MainLooper;
import com.nortetia.roav.testing.SignedIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RetrievePasswordTest extends AccountTestBase {

    @Test
    public void forgotPasswordOnEmailLoginSendsTheResetForTheTypedEmail() throws Exception {
        String email = SignedIn.asNewUser();
        AccountHelper.signOut(RuntimeEnvironment.getApplication());
        LoginWithEmailActivity emailLogin = EmailLoginTest.emailLogin();
        emailLogin.findViewById(R.id.login_forget_password).performClick();
        RetrievePasswordActivity retrieve = next(emailLogin, RetrievePasswordActivity.class);
        assertEquals(email, ((EditText) retrieve.findViewById(R.id.retrieve_password_email_input)).getText().toString());
        retrieve.findViewById(R.id.retrieve_password_submit).performClick();
        // The wait skips a ProcessingDialog, which can be the latest dialog while the request
        // runs, and stops only at the result dialog.
        MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProcessingDialog));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(retrieve.getString(R.string.account_retrieve_password_success), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen closes only after the success dialog's button is tapped, and the looper is
        // pumped until it does.
        MainLooper.idleUntil(retrieve::isFinishing);
    }

    @Test
    public void changePasswordOnTheAccountPageShowsTheRefusalOfAnUnknownEmail() throws Exception {
        SignedIn.asNewUser();
        AccountActivity account = AccountPageTest.accountPage();
        account.findViewById(R.id.change_container).performClick();
        RetrievePasswordActivity retrieve = next(account, RetrievePasswordActivity.class);
        ((EditText) retrieve.findViewById(R.id.retrieve_password_email_input)).setText("nobody@example.com");
        retrieve.findViewById(R.id.retrieve_password_submit).performClick();
        TextView error = retrieve.findViewById(R.id.retrieve_password_error_msg);
        MainLooper.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("No account uses this e-mail.", error.getText().toString());
    }
}

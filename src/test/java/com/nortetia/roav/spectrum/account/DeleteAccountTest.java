/*
 * Tests account deletion from the account page. confirmDelete goes from the account page to the
 * delete page, taps the confirm dialog's positive button, then idles the main looper until the
 * outcome dialog appears; that dialog's title tells success from refusal. After 2 s of looper
 * time, success finishes both screens, clears the session, and makes the old password fail at
 * login. Refusal closes the dialog but keeps the user signed in on the delete page.
 */
package com.nortetia.roav.spectrum.account;

import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.account.login.LoginActivity;
import com.nortetia.roav.spectrum.account.login.emailLogin.LoginWithEmailActivity;
import com.nortetia.roav.spectrum.f3ui.setting.DeleteAccountActivity;
import com.nortetia.roav.spectrum.f3ui.setting.IconTitleDialog;
import com.nortetia.roav.spectrum.home.ui.AccountActivity;
import com.nortetia.roav.testing.MainLooper;
import com.nortetia.roav.testing.SignedIn;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeleteAccountTest extends AccountTestBase {

    /**
     * Confirms the deletion on the page reached from the account page and waits for the outcome
     * dialog (shown for 2 s).
     */
    static DeleteAccountActivity confirmDelete(AccountActivity account) throws Exception {
        account.findViewById(R.id.account_delete_container).performClick();
        DeleteAccountActivity delete = next(account, DeleteAccountActivity.class);
        delete.findViewById(R.id.btn_delete_account).performClick();
        // The confirmation is the latest dialog shown after the tap, and the cast assumes it is a
        // MaterialDialog.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // The answer is not there straight after the tap, so the looper is pumped until the latest
        // dialog is the IconTitleDialog outcome rather than the confirmation.
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof IconTitleDialog);
        return delete;
    }

    static String title() {
        // Reads the title view of whichever dialog is latest, so call it only after confirmDelete
        // has put the outcome dialog up.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(com.facebook.R.id.title)).getText().toString();
    }

    @Test
    public void deletedAccountIsSignedOutBackAtLoginAndCanNoLongerLogIn() throws Exception {
        SignedIn.asNewUser();
        AccountActivity account = AccountPageTest.accountPage();
        DeleteAccountActivity delete = confirmDelete(account);
        assertEquals(delete.getString(R.string.account_delete_forever), title());
        // Advances past the 2 s the outcome dialog stays up, which lets the steps after it run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertTrue(delete.isFinishing());
        assertTrue(account.isFinishing());
        assertFalse(AccountHelper.isSignedIn(delete));
        // After deletion the account screen has started login. Opening e-mail login from there and
        // submitting the old password gets the server's refusal text.
        LoginActivity login = next(account, LoginActivity.class);
        login.findViewById(R.id.login_email).performClick();
        LoginWithEmailActivity emailLogin = next(login, LoginWithEmailActivity.class);
        assertEquals("Incorrect e-mail or password.", EmailLoginTest.submit(emailLogin, SignedIn.PASSWORD).getText().toString());
    }

    @Test
    public void refusedDeletionKeepsTheUserSignedIn() throws Exception {
        SignedIn.asNewUser();
        AccountActivity account = AccountPageTest.accountPage();
        // Overwrites the saved token with one the server does not know, so the deletion request is
        // refused while the app still counts the user as signed in.
        SharedPrefs.getInstance(account, "account").putString("auth_token", "unknown-token").commit();
        DeleteAccountActivity delete = confirmDelete(account);
        assertEquals(delete.getString(R.string.delete_try), title());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // On refusal the outcome dialog is gone after 2 s, but the delete page stays open for
        // another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(delete.isFinishing());
        assertTrue(AccountHelper.isSignedIn(delete));
    }
}

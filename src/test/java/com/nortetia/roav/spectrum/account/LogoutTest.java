/*
 * Tests the logout entry on home. It opens a confirmation dialog; Back dismisses it with nothing
 * changed, and the positive button clears the session and makes home start login.
 * peekNextStartedActivity does not remove the intent, so the final next still reads the later
 * start.
 */
package com.nortetia.roav.spectrum.account;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.account.login.LoginActivity;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.testing.SignedIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogoutTest extends AccountTestBase {

    @Test
    public void backCancelsAndConfirmingSignsOutBackToLogin() throws Exception {
        SignedIn.asNewUser();
        HomeActivity home = home();
        home.findViewById(R.id.account_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertTrue(AccountHelper.isSignedIn(home));
        // Nothing was started, so Back neither signed out nor left home.
        assertNull(shadowOf(home).peekNextStartedActivity());

        home.findViewById(R.id.account_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sign-out finishes on the main looper, so the looper is idled before the check.
        ShadowLooper.idleMainLooper();
        assertFalse(AccountHelper.isSignedIn(home));
        // next asserts that home started LoginActivity, which serves as the last check.
        next(home, LoginActivity.class);
    }
}

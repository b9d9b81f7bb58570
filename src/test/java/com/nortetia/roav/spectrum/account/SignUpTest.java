/*
 * Tests the sign-up screen. A processing dialog shows while the request runs. An e-mail that is
 * already registered gets the server's refusal in the error line, with the dialog closed and no
 * session saved. The show/hide checks run on both the sign-up and the e-mail login password fields
 * through tapIcon, which EmailLoginTest also uses. tapIcon sends a real down-and-up touch on the
 * right-hand icon, so the screen's own touch handling decides what happens.
 */
package com.nortetia.roav.spectrum.account;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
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
        // This is checked right after the tap, before the looper is idled, so the dialog must be
        // up as soon as submit is tapped.
        assertTrue(progress instanceof ProcessingDialog && progress.isShowing());
        TextView error = signUp.findViewById(R.id.sign_up_error_msg);
        MainLooper.idleUntil(() -> error.getVisibility() == View.VISIBLE);

        assertEquals("This e-mail is already registered.", error.getText().toString());
        // A failure must close the progress dialog and leave the screen open for a new try.
        assertFalse(progress.isShowing());
        assertFalse(signUp.isFinishing());
        assertFalse(AccountHelper.isSignedIn(signUp));
    }

    @Test
    public void passwordStartsMaskedAndShowHideTogglesIt() {
        LoginActivity login = login();
        login.findViewById(R.id.login_sign_up).performClick();
        assertShowHideToggles(next(login, SignUpActivity.class), R.id.sign_up_password_input);
        assertShowHideToggles(EmailLoginTest.emailLogin(), R.id.login_password_input);
    }

    private static void assertShowHideToggles(Activity screen, int passwordId) {
        EditText password = screen.findViewById(passwordId);
        password.setText("password456");
        // The field starts masked. Each tap switches between the two shared transformation
        // instances, which are compared by identity.
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
        tapIcon(password);
        assertSame(HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());
        tapIcon(password);
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
    }

    /** A finger down and up on the icon at the field's right edge, given to the window. */
    static void tapIcon(EditText field) {
        int[] at = new int[2];
        // Fills at with the field's left and top in window coordinates, which is what the root
        // view expects for a dispatched event.
        field.getLocationInWindow(at);
        // Index 2 of getCompoundDrawables is the right-hand drawable, and x is its centre. For
        // example, a field at 0 that is 600 wide, with right padding 20 and a 48-wide icon, gives
        // 600 - 20 - 24 = 556. This throws a NullPointerException if the field has no right-hand
        // drawable.
        float x = at[0] + field.getWidth() - field.getPaddingRight() - field.getCompoundDrawables()[2].getIntrinsicWidth() / 2f;
        float y = at[1] + field.getHeight() / 2f;
        // Dispatching at the root view lets the view hierarchy route the event by the window
        // coordinates computed above.
        View window = field.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up share one down time, with up 50 ms later, so the pair reads as a single tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets any work the touch posted run before the caller checks the field.
        ShadowLooper.idleMainLooper();
    }
}

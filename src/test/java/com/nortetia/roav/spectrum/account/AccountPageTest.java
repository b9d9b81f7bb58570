/*
 * Checks that the account page, reached by tapping the account entry on the home screen, shows the
 * signed-in user's e-mail and the e-mail login icon. Other account tests reuse the accountPage
 * helper. It needs a user to be signed in first, as SignedIn.asNewUser does here.
 */
package com.nortetia.roav.spectrum.account;

import android.widget.ImageView;
import android.widget.TextView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.home.ui.AccountActivity;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.testing.SignedIn;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AccountPageTest extends AccountTestBase {

    /**
     * The account page as a signed-in user opens it from the home screen's drawer.
     */
    static AccountActivity accountPage() {
        HomeActivity home = home();
        // Tapping the account entry makes home start AccountActivity, and next then builds that
        // screen from the intent.
        home.findViewById(R.id.account_layout).performClick();
        return next(home, AccountActivity.class);
    }

    @Test
    public void showsTheEmailWithTheEmailLoginIcon() throws Exception {
        String email = SignedIn.asNewUser();
        AccountActivity account = accountPage();
        assertEquals(email, ((TextView) account.findViewById(R.id.account_username)).getText().toString());
        // The resource id is read through the drawable's shadow, because a plain Drawable does not
        // expose which resource it was created from.
        assertEquals(R.drawable.email_login, shadowOf(((ImageView) account.findViewById(R.id.user_icon)).getDrawable()).getCreatedFromResId());
    }
}

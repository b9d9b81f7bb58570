/*
 * Reads and clears the user's session in the "account" prefs. isSignedIn checks for a stored auth
 * token, signOut removes the session keys and autoSignIn only logs. Every method opens the same
 * prefs by name through getPrefs, so they all see what the login presenters wrote.
 */
package com.nortetia.roav.spectrum.account;

import android.content.Context;
import android.text.TextUtils;

import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.utils.prefs.SharedPrefs;

/**
 * Session state kept in the "account" prefs, as written by the login and sign-up presenters.
 */
public final class AccountHelper {
    private static final String TAG = "AccountHelper";

    /**
     * Only static helpers, so no instances are made.
     */
    private AccountHelper() {
    }

    private static SharedPrefs getPrefs(Context context) {
        return SharedPrefs.getInstance(context, "account");
    }

    /**
     * Signed in means an auth token is stored; token_expires_at is not checked.
     */
    public static boolean isSignedIn(Context context) {
        return !TextUtils.isEmpty(getPrefs(context).getString("auth_token"));
    }

    /**
     * The stored session is used as it is: the app has no call that refreshes it.
     */
    public static void autoSignIn(Context context) {
        AppLogger.debug(TAG, "autoSignIn: using the stored session");
    }

    /**
     * Clears the session (putString with null removes a key). recent_login_email stays so the
     * e-mail login can pre-fill it; account_type is rewritten by the next login.
     */
    public static void signOut(Context context) {
        // The removals are chained and written by one apply; removing auth_token is what makes
        // isSignedIn return false afterwards.
        getPrefs(context).putString("auth_token", null)
                .putString("token_expires_at", null)
                .putString("email", null)
                .putString("nick_name", null)
                .putString("user_id", null)
                .apply();
    }
}

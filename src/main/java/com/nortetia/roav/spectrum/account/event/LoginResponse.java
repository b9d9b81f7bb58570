/*
 * Parsed from the reply of a login or sign-up call. LoginPresenterImpl copies each field into the
 * "account" prefs under the same name, and isValid decides whether the reply is saved at all.
 */
package com.nortetia.roav.spectrum.account.event;

import android.support.annotation.Keep;
import android.text.TextUtils;

/**
 * Session returned under "data" by the login and sign-up calls.
 */
@Keep
public class LoginResponse {
    public String email;
    public String auth_token;
    /**
     * Kept as a String (a JSON number is read as its text), the type every writer of the
     * "token_expires_at" pref uses.
     */
    public String token_expires_at;
    public String nick_name;
    public String user_id;

    /**
     * A session is usable only with an auth token.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(auth_token);
    }
}

/*
 * Checks whether text looks like an e-mail address; the emptiness test runs first, so null never
 * reaches the pattern's matcher.
 */
package com.nortetia.roav.utils.validation;

import android.text.TextUtils;
import android.util.Patterns;

public final class EmailValidator {

    /**
     * False for null or empty; otherwise whether the text matches Android's e-mail address pattern.
     */
    public static boolean isValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}

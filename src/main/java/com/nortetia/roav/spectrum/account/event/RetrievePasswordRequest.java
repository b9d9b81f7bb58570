/*
 * One-field body for the password reset; the field name is the JSON key, so renaming it changes
 * the request.
 */
package com.nortetia.roav.spectrum.account.event;

import android.support.annotation.Keep;

/**
 * JSON body of the password reset: {"email": ...}.
 */
@Keep
public class RetrievePasswordRequest {
    public String email;

    public RetrievePasswordRequest(String email) {
        this.email = email;
    }
}

/*
 * Request body built once per e-mail login and serialized by field name, so renaming a field
 * changes its JSON key.
 */
package com.nortetia.roav.spectrum.account.event;

import android.support.annotation.Keep;

/**
 * JSON body of the e-mail login: {"email": ..., "password": ...}.
 */
@Keep
public class LoginRequest {
    public String email;
    public String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}

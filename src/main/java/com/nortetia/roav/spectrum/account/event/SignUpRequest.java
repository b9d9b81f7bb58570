/*
 * Body of the registration. The constructor takes the nickname in camel case and stores it in
 * nick_name, the snake-case name the JSON key needs.
 */
package com.nortetia.roav.spectrum.account.event;

import android.support.annotation.Keep;

/**
 * JSON body of the registration: {"email": ..., "password": ..., "nick_name": ...}. A null
 * nick_name is left out by Gson.
 */
@Keep
public class SignUpRequest {
    public String email;
    public String password;
    public String nick_name;

    public SignUpRequest(String email, String password, String nickName) {
        this.email = email;
        this.password = password;
        this.nick_name = nickName;
    }
}

/*
 * Facebook login handler whose three callbacks have empty bodies, so success results, errors and
 * messages reach it and are discarded.
 */
package com.nortetia.roav.auth.facebook;

import com.facebook.login.LoginResult;
import com.nortetia.roav.auth.AuthCallback;

public class FacebookAuthCallback extends AuthCallback<LoginResult> {

    @Override
    protected void onSuccess(LoginResult data) {

    }

    @Override
    protected void onError(Exception e) {

    }

    @Override
    protected void onMessage(String m) {

    }
}

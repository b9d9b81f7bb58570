/*
 * Google sign-in handler whose three callbacks have empty bodies, so the signed-in account, errors
 * and messages are received and discarded.
 */
package com.nortetia.roav.auth.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.nortetia.roav.auth.AuthCallback;

public class GoogleAuthCallback extends AuthCallback<GoogleSignInAccount> {

    @Override
    protected void onSuccess(GoogleSignInAccount data) {

    }

    @Override
    protected void onError(Exception e) {

    }

    @Override
    protected void onMessage(String m) {

    }
}

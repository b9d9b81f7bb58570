package com.nortetia.roav.auth.facebook;

import com.facebook.login.n;
import com.nortetia.roav.auth.AuthCallback;

/**
 * Every hook is empty; subclass or replace it to react to results.
 */
public class FacebookAuthCallback extends AuthCallback<n> {

    @Override
    protected void onSuccess(n data) {

    }

    @Override
    protected void onError(Exception e) {

    }

    @Override
    protected void onMessage(String m) {

    }
}

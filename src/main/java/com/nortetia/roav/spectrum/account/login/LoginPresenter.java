/*
 * Called by the button listeners of LoginActivity and by its onActivityResult; LoginPresenterImpl
 * supplies the behaviour.
 */
package com.nortetia.roav.spectrum.account.login;

import android.content.Intent;

import com.nortetia.roav.base.presenter.Presenter;

/**
 * Actions of the login screen: the four ways in, and the results of the screens they open.
 */
public interface LoginPresenter extends Presenter<LoginView> {
    void loginFacebook();

    void loginGoogle();

    void openEmailLogin();

    void openSignUp();

    /**
     * Receives every result LoginActivity gets, whatever the request code.
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data);
}

/*
 * Declares the presenter actions the email login screen calls: sign-in and forgotten password.
 */
package com.nortetia.roav.spectrum.account.login.emailLogin;

import com.nortetia.roav.base.presenter.Presenter;

public interface LoginWithEmailPresenter extends Presenter<LoginWithEmailView> {
    void login(String emailText, String pwdText);

    void forgetPassword();
}

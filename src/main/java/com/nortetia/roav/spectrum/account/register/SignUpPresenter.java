/*
 * The actions the sign-up screen hands off: submitting credentials and opening the two policy
 * pages.
 */
package com.nortetia.roav.spectrum.account.register;

import com.nortetia.roav.base.presenter.Presenter;

public interface SignUpPresenter extends Presenter<SignUpView> {
    void signUp(String email, String password, String nickName);
    void showTermsOfService();
    void showPrivacyPolicy();
}

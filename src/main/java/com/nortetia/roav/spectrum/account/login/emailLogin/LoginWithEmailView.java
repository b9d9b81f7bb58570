/*
 * Declares what the presenter needs from the login screen: show errors, set and read the email.
 */
package com.nortetia.roav.spectrum.account.login.emailLogin;

import com.nortetia.roav.base.ui.BaseView;

public interface LoginWithEmailView extends BaseView {
    void showError(String error);
    void setEmail(String email);
    String getEmail();
}

/*
 * Presenter contract for the password-reset screen: it takes the typed email and starts the reset.
 */
package com.nortetia.roav.spectrum.account.retrieve;

import com.nortetia.roav.base.presenter.Presenter;

public interface RetrievePasswordPresenter extends Presenter<RetrievePasswordView> {

    void sendResetEmail(String email);
}

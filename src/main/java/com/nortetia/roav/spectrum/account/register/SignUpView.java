/*
 * Screen contract for sign-up; the presenter needs only a way to display an error message.
 */
package com.nortetia.roav.spectrum.account.register;

import com.nortetia.roav.base.ui.BaseView;

public interface SignUpView extends BaseView {

    void showError(String msg);

}

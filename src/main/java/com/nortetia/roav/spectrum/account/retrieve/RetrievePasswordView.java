/*
 * View contract for the password-reset screen: a single callback that displays an error message.
 */
package com.nortetia.roav.spectrum.account.retrieve;

import com.nortetia.roav.base.ui.BaseView;

public interface RetrievePasswordView extends BaseView {

    void showError(String msg);
}

package com.nortetia.roav.spectrum.account.login;

import com.nortetia.roav.base.ui.BaseView;

/**
 * The login screen. The presenter asks nothing of it; it only forwards the user's choices.
 */
public interface LoginView extends BaseView<LoginPresenter> {
}

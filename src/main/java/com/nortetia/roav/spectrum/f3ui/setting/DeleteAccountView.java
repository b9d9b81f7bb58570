/*
 * Contract for the screen that shows the outcome of an account deletion; a failure carries the
 * error text to show.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import com.nortetia.roav.base.ui.BaseView;

/**
 * View contract for the result of an account deletion.
 */
public interface DeleteAccountView extends BaseView {
    void showDeleteFailed(String error);

    void showDeleteSuccess();
}

/*
 * A ProgressDialog whose one addition is fixing, at construction, whether the user can cancel it;
 * the caller sets the message and shows and dismisses the dialog through the ProgressDialog
 * methods.
 */
package com.nortetia.roav.spectrum.account;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Modal spinner with a message, shown while a request or a connect runs. When not cancelable, back
 * and outside touches leave it open until the code dismisses it.
 */
public class ProcessingDialog extends ProgressDialog {

    public ProcessingDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
    }
}

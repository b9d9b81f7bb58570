/*
 * Validates a typed email, checks connectivity, then sends a password-reset request, and reports
 * problems through the view's showError. The checks run in order, format first and then network,
 * so an invalid address with no network shows only the address error. On success a confirmation
 * dialog appears whose OK button finishes the activity; on error the response's message is shown.
 * The view and activity fields come from the base presenter.
 */
package com.nortetia.roav.spectrum.account.retrieve;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.base.util.NetworkUtils;
import com.nortetia.roav.spectrum.account.AccountBasePresenter;
import com.nortetia.roav.spectrum.account.event.RetrievePasswordRequest;
import com.nortetia.roav.spectrum.account.net.AccountCallback;
import com.nortetia.roav.spectrum.account.net.ApiResponse;
import com.nortetia.roav.spectrum.account.net.AuthRequestBuilder;
import com.nortetia.roav.spectrum.account.net.ResponseError;
import com.nortetia.roav.utils.validation.EmailValidator;

public class RetrievePasswordPresenterImpl extends AccountBasePresenter<RetrievePasswordView>
        implements RetrievePasswordPresenter {

    public RetrievePasswordPresenterImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void sendResetEmail(String email) {
        // E.g. "abc" fails here and no request is made; only addresses EmailValidator accepts
        // reach the network check.
        if (!EmailValidator.isValid(email)) {
            view.showError(activity.getString(R.string.account_error_mail_invalid));
        } else if (!NetworkUtils.isNetworkAvailable(activity)) {
            view.showError(activity.getString(R.string.network_not_available));
        } else {
            requestPasswordReset(email);
        }
    }

    /**
     * Posts the email as a JSON body to the forget-password path through the base class's
     * requestWithProgress. The tag labels the request, and the callback sends the outcome either
     * to showError or to the success dialog.
     */
    public void requestPasswordReset(String email) {
        requestWithProgress(new AuthRequestBuilder()
                .withPath("users/forget_password")
                .withJsonBody(new RetrievePasswordRequest(email))
                .tag("forget-password")
                .build(), new AccountCallback() {
            @Override
            public void onError(ResponseError responseError) {
                // Shows the error text carried by the response as it is.
                view.showError(responseError.error);
            }

            @Override
            public void onSuccess(ApiResponse response) {
                showSuccessDialog();
            }
        });
    }

    private void showSuccessDialog() {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.account_retrieve_password_success))
                .setPositiveButton("OK", this::onDialogConfirmed)
                .create()
                .show();
    }

    /**
     * Closing the screen after confirmation returns the user to whatever launched it; the dialog
     * and button index are ignored.
     */
    private void onDialogConfirmed(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}

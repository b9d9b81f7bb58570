/*
 * Sends the account deletion request for DeleteAccountActivity and reports the outcome back
 * through the DeleteAccountView methods. The activity goes to the base presenter, while the
 * callbacks use the view that the activity attaches right after creating the presenter.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import android.app.Activity;

import com.nortetia.roav.spectrum.account.AccountBasePresenter;
import com.nortetia.roav.spectrum.account.event.EmptyRequest;
import com.nortetia.roav.spectrum.account.net.AccountCallback;
import com.nortetia.roav.spectrum.account.net.ApiResponse;
import com.nortetia.roav.spectrum.account.net.AuthRequestBuilder;
import com.nortetia.roav.spectrum.account.net.ResponseError;

public class DeleteAccountPresenter extends AccountBasePresenter<DeleteAccountView> {

    public DeleteAccountPresenter(Activity activity) {
        super(activity);
    }

    /**
     * Posts an empty JSON body to registrations/destroy_user, tagged delete_account. Failure calls
     * showDeleteFailed; success calls showDeleteSuccess.
     */
    public void deleteAccount() {
        String url = "registrations/destroy_user";

        // Both callbacks go through view, so attach must have run before a response arrives;
        // DeleteAccountActivity attaches in onCreate.
        requestWithProgress(new AuthRequestBuilder()
                .withPath(url)
                .withJsonBody(new EmptyRequest())
                .tag("delete_account")
                .build(), new AccountCallback() {
            @Override
            public void onError(ResponseError error) {
                view.showDeleteFailed(error.error);

            }

            @Override
            public void onSuccess(ApiResponse response) {
                view.showDeleteSuccess();
            }
        });
    }
}

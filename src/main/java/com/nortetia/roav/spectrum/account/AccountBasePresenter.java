/*
 * Shared plumbing for account screens: it keeps the activity and the attached view, sends requests
 * through a RequestDispatcher built on the AccountClient instance, and wraps each callback so a
 * detached presenter drops the result. Subclasses attach a view first, then call
 * requestWithProgress; detach dismisses the latest dialog and clears the view.
 */
package com.nortetia.roav.spectrum.account;

import android.app.Activity;

import com.nortetia.roav.base.presenter.Presenter;
import com.nortetia.roav.base.ui.BaseView;
import com.nortetia.roav.network.RequestDispatcher;
import com.nortetia.roav.spectrum.account.net.AccountCallback;
import com.nortetia.roav.spectrum.account.net.AccountClient;
import com.nortetia.roav.spectrum.account.net.ApiResponse;
import com.nortetia.roav.spectrum.account.net.ResponseError;

import okhttp3.Request;

/**
 * Base of the account presenters: holds the activity and the attached view, and sends account
 * requests behind a blocking progress dialog.
 */
public abstract class AccountBasePresenter<V extends BaseView> implements Presenter<V> {
    protected Activity activity;
    protected V view;
    /**
     * One dispatcher per presenter, created with the presenter.
     */
    private RequestDispatcher dispatcher = new RequestDispatcher(AccountClient.getInstance());
    /**
     * Dialog of the latest request, which detach dismisses if it is still showing.
     */
    private ProcessingDialog processingDialog;

    protected AccountBasePresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void attach(V view) {
        // Forwards to attachView, so a subclass overriding attachView changes both entry points.
        attachView(view);
    }

    public void attachView(V view) {
        this.view = view;
    }

    /**
     * Safe to call more than once. Results of requests still running are dropped afterwards.
     */
    @Override
    public void detach() {
        if (processingDialog != null && processingDialog.isShowing()) {
            processingDialog.dismiss();
        }
        view = null;
    }

    /**
     * The dialog cannot be cancelled, so the screen stays until the callback runs; it is
     * dismissed just before the callback, on the main thread.
     */
    protected void requestWithProgress(Request request, final AccountCallback callback) {
        final ProcessingDialog dialog = new ProcessingDialog(activity, false);
        processingDialog = dialog;
        dialog.show();
        dispatcher.send(request, new AccountCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // Dismissed before the view check, so the dialog closes even when the result is
                // dropped.
                dialog.dismiss();
                if (view != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(ResponseError error) {
                dialog.dismiss();
                // A null view means detach has run, and the caller's callback is then skipped.
                if (view != null) {
                    callback.onError(error);
                }
            }
        });
    }
}

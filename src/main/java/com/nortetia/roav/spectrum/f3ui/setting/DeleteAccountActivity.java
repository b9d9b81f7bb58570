/*
 * Lets the user delete their account: a confirmation dialog starts the request through
 * DeleteAccountPresenter, which answers by calling showDeleteFailed or showDeleteSuccess. Each
 * answer shows an icon dialog and schedules work on dismissHandler two seconds later. On success
 * that work closes the dialog, signs out, posts LoginOutEvent, forces a BLE disconnect and
 * finishes the screen. resultDialog is shared by the show methods, their delayed tasks and
 * onDestroy, so the newest result dialog is the one they close. onCreate must create the presenter
 * and handler before the delete button can be used.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.account.AccountHelper;
import com.nortetia.roav.spectrum.account.event.LoginOutEvent;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;

import org.greenrobot.eventbus.EventBus;

public class DeleteAccountActivity extends BaseRoavVivaActivity implements DeleteAccountView {
    /**
     * Created and attached in onCreate, and called from the confirm button in deleteAccount.
     */
    private DeleteAccountPresenter presenter;
    private IconTitleDialog resultDialog;
    private Handler dismissHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_delete_account;
    }

    public DeleteAccountPresenter createPresenter() {
        return new DeleteAccountPresenter(this);
    }

    @OnClick(R.id.btn_delete_account)
    void deleteAccount() {
        // Nothing is sent until the user confirms, and Back only closes the dialog. The positive
        // button closes the dialog before starting the request, then logs the confirm event.
        new MaterialDialog.Builder(this)
                .negativeText(R.string.back)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .positiveText(R.string.delete)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        presenter.deleteAccount();
                        AnalyticsTracker.trackEvent("Other", "UserCenter_Account_Delete_Comfirm");
                    }
                })
                .title(R.string.confirm_delete)
                .content(R.string.delete_out_side)
                .show();

    }

    @Override
    public void showDeleteFailed(String content) {
        resultDialog = new IconTitleDialog.Builder()
                .setIconResId(R.drawable.delete_failed)
                .setTitle(getResources().getString(R.string.delete_try))
                .setContext(this)
                .build();
        resultDialog.show();

        // After 2000 ms this reads resultDialog again, so it closes whichever dialog is current
        // then. The null and isShowing check skips a dialog that is already gone.
        dismissHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resultDialog != null && resultDialog.isShowing()) {
                    resultDialog.dismiss();
                }
            }
        }, 2000);
        AnalyticsTracker.trackEvent("Other", "UserCenter_Account_Delete_Failed");
    }

    @Override
    public void showDeleteSuccess() {
        resultDialog = new IconTitleDialog.Builder()
                .setIconResId(R.drawable.selete)
                .setTitle(getResources().getString(R.string.account_delete_forever))
                .setContext(this)
                .build();
        resultDialog.show();
        // Sign out and close once the confirmation has been shown for two seconds
        dismissHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resultDialog != null && resultDialog.isShowing()) {
                    resultDialog.dismiss();
                }
                // These steps sit outside the isShowing check, so they still run when the dialog
                // is already gone, for example after onDestroy has closed it.
                AccountHelper.signOut(DeleteAccountActivity.this);
                EventBus.getDefault().post(new LoginOutEvent());
                BleManager.getInstance().forceDisconnect();
                finish();
            }
        }, 2000);
        AnalyticsTracker.trackEvent("Other", "UserCenter_Account_Delete_Success");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // Both result callbacks post to dismissHandler, so it must exist before any request can
        // finish. It is created here, before the first click.
        presenter.attach(this);
        // Handler() binds to the looper of the calling thread, here the main thread, so both
        // delayed tasks run on the UI thread.
        dismissHandler = new Handler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A result dialog still showing closes with the screen; the pending task then skips it.
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
    }
}

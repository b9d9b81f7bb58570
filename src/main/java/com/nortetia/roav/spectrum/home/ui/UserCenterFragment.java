/*
 * User center screen: it shows the account greeting, email and login-provider icon, and routes
 * taps to feedback, about, account, Play Store rating and logout. Its view fields and click
 * handlers are wired by UserCenterFragment_ViewBinding. onResume re-reads the account preferences
 * every time the screen resumes, so changes made elsewhere appear on return. Logout asks for
 * confirmation first, and only the positive button runs onLogoutConfirm.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.account.AccountHelper;
import com.nortetia.roav.spectrum.account.event.LoginOutEvent;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.base.BaseRoavVivaFragment;
import com.nortetia.roav.spectrum.base.RoavVivaWebViewActivity;
import com.nortetia.roav.spectrum.f3ui.views.charts.ChartUtils;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;

public class UserCenterFragment extends BaseRoavVivaFragment {

    @BindView(R.id.account_username)
    TextView mUserEmail;

    @BindView(R.id.user_icon)
    ImageView iconView;
    @BindView(R.id.welcome)
    TextView welcome;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_center;
    }

    @OnClick(R.id.user_center_feedback)
    public void onFeedbackClick() {
        RoavVivaWebViewActivity.start(activity);
    }

    @OnClick(R.id.user_center_about)
    public void onAboutClick() {
        startActivity(new Intent(activity, AboutActivity.class));
    }

    @OnClick(R.id.account_layout)
    public void toAccount() {
        startActivity(new Intent(activity, AccountActivity.class));
        AnalyticsTracker.trackEvent("Other", "UserCenter_Account_Click");
    }

    @OnClick(R.id.account_logout)
    public void onLogoutClick() {
        // The negative button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.are_you_sure_logout))
                .setPositiveButton(getString(R.string.logout), (dialog, which) -> onLogoutConfirm(dialog, which))
                .setNegativeButton(getString(R.string.back), null)
                .create()
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPrefs prefs = SharedPrefs.getInstance(getContext(), "account");
        String nickName = prefs.getString("nick_name");
        String email = prefs.getString("email");

        final int type = prefs.getInt("account_type");
        // A null or empty nickname shows the plain welcome text. Otherwise the nickname is
        // appended after a comma with no space, so Ann gives the welcome text followed by ",Ann".
        if (TextUtils.isEmpty(nickName)) {
            welcome.setText(getString(R.string.welcome));
        } else {
            welcome.setText(getString(R.string.welcome) + "," + nickName);
        }
        // The cast requires welcome's parent to be a RelativeLayout; any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) welcome.getLayoutParams();
        // With an email, the greeting sits 35dp from the top to leave room for the email line and
        // the provider icon. Without one, both are hidden and the greeting moves down to 70dp.
        if (!TextUtils.isEmpty(email)) {
            mUserEmail.setText(email);
            mUserEmail.setVisibility(View.VISIBLE);
            layoutParams.topMargin = ChartUtils.dpToPx(getContext(), 35.0F);
            iconView.setVisibility(View.VISIBLE);
        } else {
            mUserEmail.setVisibility(View.GONE);
            layoutParams.topMargin = ChartUtils.dpToPx(getContext(), 70.0F);
            iconView.setVisibility(View.GONE);
        }
        int resource;
        // account_type maps 0 to the Facebook icon, 1 to Google and 2 to email; any other value,
        // including a missing one, falls back to the Google icon.
        switch (type) {
            case 0:
                resource = R.drawable.facebook;
                break;
            case 1:
                resource = R.drawable.google;
                break;
            case 2:
                resource = R.drawable.email_login;
                break;
            default:
                resource = R.drawable.google;
                break;
        }
        iconView.setImageResource(resource);
    }

    @OnClick(R.id.google_play_rate)
    public void openGooglePlay() {
        String pkName = getContext().getPackageName();
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + pkName));
            // Pinning the intent to the Play Store package makes startActivity throw when that app
            // is not installed, which sends control to the web fallback below.
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {

            try {
                // The fallback opens the same store listing over HTTPS inside the app's own web
                // view activity.
                String httpUrl = "https://play.google.com/store/apps/details?id=" + pkName;
                RoavVivaWebViewActivity.start(getActivity(), httpUrl, null);

            } catch (Exception ex) {
                // The toast appears only when both the store intent and the web view start have
                // thrown.
                Toast.makeText(getActivity(), getString(R.string.google_play_not_found),
                        Toast.LENGTH_SHORT).show();
                AppLogger.debug(tag, "start google play failed!");

            }
        }
    }

    /**
     * Steps run in this order: record the logout event, clear the stored sign-in, post
     * LoginOutEvent to subscribers, then force the BLE link to disconnect.
     */
    final void onLogoutConfirm(DialogInterface dialog, int which) {
        AnalyticsTracker.trackEvent("Other", "Other_Logout");
        AccountHelper.signOut(getContext());
        EventBus.getDefault().post(new LoginOutEvent());
        BleManager.getInstance().forceDisconnect();
    }
}

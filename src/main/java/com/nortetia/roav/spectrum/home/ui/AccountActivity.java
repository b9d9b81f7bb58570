/*
 * Shows the signed-in account read from the "account" shared preferences: the e-mail or nickname,
 * an icon chosen by account type, and rows to change the password and delete the account. onCreate
 * reads the preferences once and wires both rows. The change-password row passes the stored e-mail
 * on to the retrieval screen. A posted LoginOutEvent closes the activity.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.account.event.LoginOutEvent;
import com.nortetia.roav.spectrum.account.retrieve.RetrievePasswordActivity;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.f3ui.setting.DeleteAccountActivity;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountActivity extends BaseRoavVivaActivity {
    /**
     * Read in onCreate; null is treated below as "not stored" when picking the name to show.
     */
    private String nickName;
    private String email;

    @BindView(R.id.account_container)
    RelativeLayout accountContainer;
    @BindView(R.id.account_title)
    TextView accountTitle;
    @BindView(R.id.account_username)
    TextView accountUsername;
    @BindView(R.id.change_container)
    RelativeLayout changeContainer;
    @BindView(R.id.account_delete_container)
    RelativeLayout accountDeleteContainer;
    @BindView(R.id.manage_title)
    TextView manageTitle;
    @BindView(R.id.user_icon)
    ImageView userIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(this, "account");
        email = sharedPrefs.getString("email");
        // Type codes drive two choices below. 0 picks the facebook drawable. 2 picks email_login
        // and makes the password row visible. Any other value, such as 1, keeps the google
        // drawable.
        int account_type = sharedPrefs.getInt("account_type");
        // Only e-mail accounts (type 2) can change their password
        if (account_type == 2) {
            changeContainer.setVisibility(View.VISIBLE);
        }

        // Starts the delete-account screen and then logs the event; nothing is removed from the
        // account here.
        accountDeleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this, DeleteAccountActivity.class);
                startActivity(intent);
                AnalyticsTracker.trackEvent("Other", "UserCenter_Account_Delete");
            }
        });

        changeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this, RetrievePasswordActivity.class);
                // The stored e-mail travels under the "email" extra to the password retrieval
                // screen.
                intent.putExtra("email", email);
                startActivity(intent);
            }
        });

        nickName = sharedPrefs.getString("nick_name");
        // With neither name stored, the account title and container are hidden, though the
        // username text is still set below.
        if (email == null && nickName == null) {
            accountTitle.setVisibility(View.GONE);
            accountContainer.setVisibility(View.GONE);
        }

        // E-mail wins over nickname, so an account with both shows the e-mail.
        String account = email != null ? email : nickName;
        accountUsername.setText(account);
        int iconId = R.drawable.google;
        if (account_type == 0) {
            iconId = R.drawable.facebook;
        } else if (account_type == 2) {
            iconId = R.drawable.email_login;
        }
        userIcon.setImageResource(iconId);
    }

    /**
     * Called on the main thread when a LoginOutEvent is posted while this activity is registered,
     * and closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(LoginOutEvent loginOutEvent) {
        finish();
    }

}

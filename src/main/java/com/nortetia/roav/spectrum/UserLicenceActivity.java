/*
 * Shows the licence agreement screen. The description text gets two clickable links that open the
 * privacy policy and the terms of service in a web view activity, and its list markers are set in
 * bold. Accepting stores the hasShowEula flag in the f4-app preferences, opens HomeActivity and
 * finishes this screen. Each display and each link tap is reported to AnalyticsTracker.
 */
package com.nortetia.roav.spectrum;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.base.RoavVivaWebViewActivity;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.util2.ApiUrls;
import com.nortetia.roav.utils.prefs.SharedPrefs;
import com.nortetia.roav.widget.SpannableLinkText;

public class UserLicenceActivity extends BaseRoavVivaActivity {

    /**
     * These are the extra keys under which the web view activity is given its URL and page title.
     */
    private final String uriKey = "uri";
    private final String titleKey = "title";

    @BindView(R.id.tv_desc)
    TextView mTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_licence;
    }

    @OnClick(R.id.btn_eula_accept)
    void acceptButtonClick() {
        AnalyticsTracker.trackEvent("Other", "EULA_Accept");
        // The flag is written before leaving this screen, so the acceptance is recorded before
        // HomeActivity opens.
        SharedPrefs.getInstance(this, "f4-app").putBoolean("hasShowEula", true).apply();
        startActivity(new Intent(this, HomeActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finishing removes this screen from the back stack, so pressing Back in HomeActivity does
        // not return here.
        finish();
    }

    //隐私政策
    private ClickableSpan privacyPolicySpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            final Intent intent = new Intent(UserLicenceActivity.this, RoavVivaWebViewActivity.class);
            intent.putExtra(uriKey, ApiUrls.privacyPolicyUrl);
            intent.putExtra(titleKey, getString(R.string.privacy_policy));
            startActivity(intent);
            AnalyticsTracker.trackEvent("Other", "EULA_PP");
            AnalyticsTracker.trackEvent("Other", "PP_Display");
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Drops the default link underline and tints the link with the account_policy color.
            paint.setUnderlineText(false);
            paint.setColor(getResources().getColor(R.color.account_policy));
        }
    };

    //服务政策
    private ClickableSpan termsOfServiceSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            AnalyticsTracker.trackEvent("Other", "EULA_ToS");
            AnalyticsTracker.trackEvent("Other", "ToS_Display");
            final Intent intent = new Intent(UserLicenceActivity.this, RoavVivaWebViewActivity.class);
            intent.putExtra(uriKey, ApiUrls.termsOfServiceUrl);
            intent.putExtra(titleKey, getString(R.string.terms_of_serivce));
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setUnderlineText(false);
            paint.setColor(getResources().getColor(R.color.account_policy));
        }
    };

    @Override
    protected void onCreate(Bundle savedBunddle) {
        super.onCreate(savedBunddle);
        getSupportActionBar().hide();
        disableHomeAsUp();
        AnalyticsTracker.trackEvent("Other", "EULA_Display");
        int privacyPolicyIdx;
        int serviceIdx;
        int idx1;
        int idx2;
        String text = getString(R.string.eula_des);

        // lastIndexOf finds the final occurrence of each link title inside the description, and
        // that position is where each span starts.
        serviceIdx = text.lastIndexOf(getString(R.string.terms_of_serivce));
        privacyPolicyIdx = text.lastIndexOf(getString(R.string.privacy_policy));
        // The last "1." and "2." mark the list items whose two-character numbers are set in bold.
        idx1 = text.lastIndexOf("1.");
        idx2 = text.lastIndexOf("2.");

        // Each clickable span covers a fixed length from its match: 16 characters for the terms
        // link and 14 for the privacy link. Bold spans cover two characters, so if the last "2."
        // starts at index 120, the bold range is 120 to 122.
        new SpannableLinkText.Builder(text)
                .addClickSpan(serviceIdx, serviceIdx + 16, termsOfServiceSpan)
                .addClickSpan(privacyPolicyIdx, privacyPolicyIdx + 14, privacyPolicySpan)
                .addBoldSpan(idx1, idx1 + 2)
                .addBoldSpan(idx2, idx2 + 2)
                .build().applyTo(mTextView);
    }
}

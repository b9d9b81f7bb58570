/*
 * Shows the about screen: the app version name, a serial-number line when the stored device code
 * passes validation, and two links that open the privacy policy and the terms of service in the
 * web view activity. The two link handlers are wired by the companion binding class. onCreate
 * fills the bound views, so they must be bound before it reads them.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.base.RoavVivaWebViewActivity;
import com.nortetia.roav.spectrum.util2.ApiUrls;
import com.nortetia.roav.spectrum.util2.AppInitializer;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;
import com.nortetia.roav.spectrum.util2.VersionUtils;

public class AboutActivity extends BaseRoavVivaActivity {

    @BindView(R.id.tv_version)
    protected TextView versionView;
    @BindView(R.id.device_logo)
    ImageView deviceLogo;
    @BindView(R.id.sn_version)
    TextView snVersion;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }


    /**
     * Logs an analytics event, then starts the web view with the policy URL under the "uri" extra
     * and the localized title under "title". The terms handler below follows the same steps with
     * its own URL, title and event name.
     */
    @OnClick(R.id.tv_policy)
    void clickPolicy() {
        AnalyticsTracker.trackEvent("Other", "PP_Display");
        Intent intent = new Intent(AboutActivity.this, RoavVivaWebViewActivity.class);
        intent.putExtra("uri", ApiUrls.privacyPolicyUrl);
        intent.putExtra("title", getString(R.string.privacy_policy));
        startActivity(intent);
    }

    @OnClick(R.id.tv_terms_service)
    void clickTermsServices() {
        AnalyticsTracker.trackEvent("Other", "ToS_Display");
        Intent intent = new Intent(AboutActivity.this, RoavVivaWebViewActivity.class);
        intent.putExtra("uri", ApiUrls.termsOfServiceUrl);
        intent.putExtra("title", getString(R.string.terms_of_service));
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before the bound view fields below are touched, since they are only usable once
        // the layout is inflated and bound.
        super.onCreate(savedInstanceState);

        String sv = AppInitializer.getVersionName(this);
        // A null or empty version name leaves the version view as laid out instead of showing the
        // label with nothing after it.
        if (!TextUtils.isEmpty(sv)) {
            versionView.setText(getString(R.string.version) + " " + sv);
        }

        String roavDeviceCode = DeviceSpHelper.getDevicePrefs(getApplicationContext()).getString("f3_device_sn");
        // The serial row shows only for a code VersionUtils accepts, as the sn label, a space,
        // then the code. Any rejected code sets the row to GONE, so it takes no space.
        if (VersionUtils.isValidDeviceCode(roavDeviceCode)) {
            snVersion.setVisibility(View.VISIBLE);
            String snStr = getString(R.string.sn);
            snStr += " " + roavDeviceCode;
            snVersion.setText(snStr);
        } else {
            snVersion.setVisibility(View.GONE);
        }

        // Taps on the logo are consumed without any action.
        deviceLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



}

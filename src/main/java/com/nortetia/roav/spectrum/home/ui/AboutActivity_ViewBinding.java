/*
 * Connects AboutActivity to its inflated views. The constructor stores three views by id into the
 * activity's fields and puts click listeners on the terms and policy views that call the
 * activity's handlers. unbind reverses every step and may run only once.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    private View termsServiceView;
    private View policyView;

    @UiThread
    public AboutActivity_ViewBinding(AboutActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view has another type; the quoted text
        // names the field in that error.
        target.versionView = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'versionView'", TextView.class);
        target.deviceLogo = Utils.findRequiredViewAsType(source, R.id.device_logo, "field 'deviceLogo'", ImageView.class);
        target.snVersion = Utils.findRequiredViewAsType(source, R.id.sn_version, "field 'snVersion'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_terms_service, "method 'clickTermsServices'");
        // Kept so unbind can detach this listener later.
        termsServiceView = view;
        // The debouncing listener drops taps that follow each other too quickly, so a double tap
        // starts one web view rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickTermsServices();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_policy, "method 'clickPolicy'");
        policyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickPolicy();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AboutActivity target = this.target;
        // target is nulled just below, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.versionView = null;
        target.deviceLogo = null;
        target.snVersion = null;

        // Listeners are removed so the views no longer call back into the released activity.
        termsServiceView.setOnClickListener(null);
        termsServiceView = null;
        policyView.setOnClickListener(null);
        policyView = null;
    }
}

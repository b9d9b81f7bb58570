/*
 * Links the back button in ClearCacheActivity's layout to onBackClick, and unbind detaches it. A
 * missing button id makes the lookup throw, with the method name in the message.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class ClearCacheActivity_ViewBinding implements Unbinder {
    private ClearCacheActivity target;

    private View backButtonView;

    @UiThread
    public ClearCacheActivity_ViewBinding(ClearCacheActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.backBtn, "method 'onBackClick'");
        backButtonView = view;
        // Debouncing drops repeated taps that come too close together, so one back action runs per
        // burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ClearCacheActivity target = this.target;
        // A second unbind throws here, since target is set to null right below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        // Clearing the listener stops the button from calling the released activity.
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}

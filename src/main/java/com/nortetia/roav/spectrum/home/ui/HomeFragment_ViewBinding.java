/*
 * Binds a HomeFragment's tab layout and two notification views from a source view, and sends
 * clicks on the two notification views to the fragment's close and open methods. The constructor
 * does every lookup and sets both listeners in one pass. unbind reverses this by clearing the
 * fragment's three fields and removing both listeners. A binding can be unbound once; a second
 * call throws because target is already null.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class HomeFragment_ViewBinding implements Unbinder {
    private HomeFragment target;

    /**
     * Kept so unbind can detach the click listener after the fragment's own field has been
     * cleared.
     */
    private View closeKeepFailedNotifyView;

    private View keepFailedNotifyView;

    @UiThread
    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;

        View view;
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        // findRequiredView fails if the id is absent from source, so the fragment's layout must
        // contain both notification ids and the tab layout.
        view = Utils.findRequiredView(source, R.id.close_keep_failed_notify, "field 'closeKeepFailedNotify' and method 'closeKeepFailedNotify'");
        target.closeKeepFailedNotify = Utils.castView(view, R.id.close_keep_failed_notify, "field 'closeKeepFailedNotify'", ImageView.class);
        closeKeepFailedNotifyView = view;
        // ButterKnife's DebouncingOnClickListener passes a click on to doClick, which forwards it
        // to the fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeKeepFailedNotify();
            }
        });
        view = Utils.findRequiredView(source, R.id.keep_failed_notify, "field 'keepFailedNotify' and method 'openKeepFailedNotify'");
        target.keepFailedNotify = Utils.castView(view, R.id.keep_failed_notify, "field 'keepFailedNotify'", RelativeLayout.class);
        keepFailedNotifyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openKeepFailedNotify();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets the fragment's fields still be cleared after this.target is set to
        // null.
        HomeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabLayout = null;
        target.closeKeepFailedNotify = null;
        target.keepFailedNotify = null;

        // Listeners are removed through the views stored in this binding because the fragment's
        // fields were already nulled above.
        closeKeepFailedNotifyView.setOnClickListener(null);
        closeKeepFailedNotifyView = null;
        keepFailedNotifyView.setOnClickListener(null);
        keepFailedNotifyView = null;
    }
}

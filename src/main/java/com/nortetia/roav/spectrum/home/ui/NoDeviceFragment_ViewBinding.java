/*
 * Finds the add-device button in the fragment's view, stores it in mBtNoDeviceAdd, and sends its
 * clicks to addDevice along with the clicked view. unbind clears that field and removes the
 * listener. It can run once; a second call throws IllegalStateException because target is already
 * null.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class NoDeviceFragment_ViewBinding implements Unbinder {
    private NoDeviceFragment target;

    private View addDeviceView;

    @UiThread
    public NoDeviceFragment_ViewBinding(final NoDeviceFragment target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the field and the click method; castView then fails if the view
        // found is not a Button.
        view = Utils.findRequiredView(source, R.id.bt_no_device_add, "field 'mBtNoDeviceAdd' and method 'addDevice'");
        target.mBtNoDeviceAdd = Utils.castView(view, R.id.bt_no_device_add, "field 'mBtNoDeviceAdd'", Button.class);
        addDeviceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addDevice(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets the fragment's field still be cleared after this.target is set to
        // null.
        NoDeviceFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtNoDeviceAdd = null;

        addDeviceView.setOnClickListener(null);
        addDeviceView = null;
    }
}

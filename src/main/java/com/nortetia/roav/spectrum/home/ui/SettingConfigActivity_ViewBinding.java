/*
 * Assigns each of SettingConfigActivity's ten @BindView fields from the source view, typed as
 * EditText, Button or CheckableImageView, and nulls them all again in unbind. No click listeners
 * are set here. The activity attaches its own handlers in its init methods, and it finds
 * processStateButton itself with findViewById. So the binding keeps no views of its own to
 * release. unbind can run once; a second call throws because target is cleared first.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.f3ui.views.CheckableImageView;

public class SettingConfigActivity_ViewBinding implements Unbinder {
    private SettingConfigActivity target;

    @UiThread
    public SettingConfigActivity_ViewBinding(SettingConfigActivity target, View source) {
        this.target = target;

        // Each lookup fails, naming the quoted field in its message, if the id is missing from
        // source or the view has another type, so the source layout must hold all ten ids with
        // matching types.
        target.visibleInterval = Utils.findRequiredViewAsType(source, R.id.visible_interval, "field 'visibleInterval'", EditText.class);
        target.backInterval = Utils.findRequiredViewAsType(source, R.id.back_interval, "field 'backInterval'", EditText.class);
        target.visibleIntervalSetting = Utils.findRequiredViewAsType(source, R.id.visible_interval_setting, "field 'visibleIntervalSetting'", Button.class);
        target.backIntervalSetting = Utils.findRequiredViewAsType(source, R.id.back_interval_setting, "field 'backIntervalSetting'", Button.class);
        target.locatingTime = Utils.findRequiredViewAsType(source, R.id.locating_time, "field 'locatingTime'", EditText.class);
        target.locatingTimeSetting = Utils.findRequiredViewAsType(source, R.id.locating_time_setting, "field 'locatingTimeSetting'", Button.class);
        target.locationAccurate = Utils.findRequiredViewAsType(source, R.id.location_accurate, "field 'locationAccurate'", EditText.class);
        target.locationAccurateSetting = Utils.findRequiredViewAsType(source, R.id.location_accurate_setting, "field 'locationAccurateSetting'", Button.class);
        target.locationBackInterval = Utils.findRequiredViewAsType(source, R.id.location_back_interval, "field 'locationBackInterval'", EditText.class);
        target.backLocationReqSwitch = Utils.findRequiredViewAsType(source, R.id.back_location_req_switch, "field 'backLocationReqSwitch'", CheckableImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets all ten fields be cleared after this.target is set to null.
        SettingConfigActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.visibleInterval = null;
        target.backInterval = null;
        target.visibleIntervalSetting = null;
        target.backIntervalSetting = null;
        target.locatingTime = null;
        target.locatingTimeSetting = null;
        target.locationAccurate = null;
        target.locationAccurateSetting = null;
        target.locationBackInterval = null;
        target.backLocationReqSwitch = null;
    }
}

/*
 * Connects F3SettingFragment's annotated fields and click handlers to views in the inflated
 * layout. The constructor looks up each required view and casts it into the fragment's field. It
 * gives the five clickable views a debouncing listener that calls the matching fragment method,
 * and keeps them so unbind can remove the listeners. unbind nulls the fragment's fields and
 * listeners, and may run only once per binding.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.f3ui.views.AndroidSegmentedControlView;
import com.nortetia.roav.spectrum.f3ui.views.CheckableImageView;

public class F3SettingFragment_ViewBinding implements Unbinder {
    private F3SettingFragment target;

    private View parkingNotifySwitchView;
    private View ledSwitchView;
    private View autoRecordView;
    private View otaUpdateContainerView;
    private View alertButtonView;

    @UiThread
    public F3SettingFragment_ViewBinding(final F3SettingFragment target, View source) {
        this.target = target;

        // view is reused for each clickable lookup. The string passed to each find call names the
        // field and method, so a missing or wrongly typed view is reported by name.
        View view;
        view = Utils.findRequiredView(source, R.id.parking_notify_switch, "field 'parkingNotifySwitch' and method 'switchParkNotify'");
        target.parkingNotifySwitch = Utils.castView(view, R.id.parking_notify_switch, "field 'parkingNotifySwitch'", CheckableImageView.class);
        parkingNotifySwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.switchParkNotify();
            }
        });
        target.distanceUnitSelector = Utils.findRequiredViewAsType(source, R.id.distance_unit_selector, "field 'distanceUnitSelector'", AndroidSegmentedControlView.class);
        target.settingsFirmwareVersionText = Utils.findRequiredViewAsType(source, R.id.settings_firmware_version_text, "field 'settingsFirmwareVersionText'", TextView.class);
        target.ivUpdateDeviceRedDot = Utils.findRequiredViewAsType(source, R.id.iv_update_device_red_dot, "field 'ivUpdateDeviceRedDot'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led_switch, "field 'ledSwitch' and method 'switchLed'");
        target.ledSwitch = Utils.castView(view, R.id.led_switch, "field 'ledSwitch'", CheckableImageView.class);
        ledSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.switchLed();
            }
        });
        view = Utils.findRequiredView(source, R.id.auto_record, "field 'batterySaverSwitch' and method 'changeBatterySave'");
        target.batterySaverSwitch = Utils.castView(view, R.id.auto_record, "field 'batterySaverSwitch'", CheckableImageView.class);
        autoRecordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeBatterySave();
            }
        });

        // No click is bound on this row; onViewCreated may set KeepAliveGuideClickListener on it
        // by hand.
        target.settingsAutoConnect = Utils.findRequiredViewAsType(source, R.id.settings_auto_connect, "field 'settingsAutoConnect'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.alert_button, "field 'alertButton' and method 'switchAlertRemind'");
        target.alertButton = Utils.castView(view, R.id.alert_button, "field 'alertButton'", CheckableImageView.class);
        alertButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.switchAlertRemind();
            }
        });
        target.settingsAutoConnectText = Utils.findRequiredViewAsType(source, R.id.settings_auto_connect_text, "field 'settingsAutoConnectText'", TextView.class);
        // No click is bound on this switch either; onViewCreated sets AutoConnectClickListener on
        // it.
        target.autoConnectSwitch = Utils.findRequiredViewAsType(source, R.id.auto_connect_switch, "field 'autoConnectSwitch'", CheckableImageView.class);
        target.alertExplain = Utils.findRequiredViewAsType(source, R.id.alert_explain, "field 'alertExplain'", TextView.class);
        // The OTA container has no field and is found only to receive checkAndUpdateOta clicks.
        view = Utils.findRequiredView(source, R.id.ota_update_container, "method 'checkAndUpdateOta'");
        otaUpdateContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.checkAndUpdateOta();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is copied to a local and the field is cleared first, so a second call finds null
        // and throws instead of clearing twice.
        F3SettingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // From here on, fragment code that reads these fields gets null.
        target.parkingNotifySwitch = null;
        target.distanceUnitSelector = null;
        target.settingsFirmwareVersionText = null;
        target.ivUpdateDeviceRedDot = null;
        target.ledSwitch = null;
        target.batterySaverSwitch = null;
        target.settingsAutoConnect = null;
        target.alertButton = null;
        target.settingsAutoConnectText = null;
        target.autoConnectSwitch = null;
        target.alertExplain = null;
        // The anonymous listeners capture the fragment, so removing them from the stored views
        // stops those views from holding it.
        parkingNotifySwitchView.setOnClickListener(null);
        parkingNotifySwitchView = null;
        ledSwitchView.setOnClickListener(null);
        ledSwitchView = null;
        autoRecordView.setOnClickListener(null);
        autoRecordView = null;
        alertButtonView.setOnClickListener(null);
        alertButtonView = null;
        otaUpdateContainerView.setOnClickListener(null);
        otaUpdateContainerView = null;

    }
}

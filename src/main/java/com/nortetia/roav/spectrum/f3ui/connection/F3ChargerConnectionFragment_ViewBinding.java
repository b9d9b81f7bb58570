/*
 * Butter Knife binding that looks up the fragment's five views by id, stores them in its fields
 * and sends clicks on the connect button to connectDevice through a debouncing listener. unbind
 * clears those fields and the click listener again.
 */
package com.nortetia.roav.spectrum.f3ui.connection;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.ui.view.DeviceAnimationView;

public class F3ChargerConnectionFragment_ViewBinding implements Unbinder {
  private F3ChargerConnectionFragment target;

  /**
   * Kept so unbind can remove the click listener after the fragment's fields have been cleared.
   */
  private View connectButtonView;

  @UiThread
  public F3ChargerConnectionFragment_ViewBinding(final F3ChargerConnectionFragment target,
      View source) {
    this.target = target;

    View view;
    // A missing id makes the lookup throw, and the quoted text names the field in that error.
    target.mDeviceNameText = Utils.findRequiredViewAsType(source, R.id.charge_connection_device_name, "field 'mDeviceNameText'", TextView.class);
    // One lookup is shared by the button field and the click listener.
    view = Utils.findRequiredView(source, R.id.charge_connection_button, "field 'mConnectBtn' and method 'connectDevice'");
    target.mConnectBtn = Utils.castView(view, R.id.charge_connection_button, "field 'mConnectBtn'", Button.class);
    connectButtonView = view;
    // Debouncing suppresses rapid repeated taps, so connectDevice is not triggered twice by one
    // burst of clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.connectDevice();
      }
    });
    target.mErrorTip = Utils.findRequiredViewAsType(source, R.id.charge_connection_error_tip, "field 'mErrorTip'", TextView.class);
    target.deviceAnimationView = Utils.findRequiredViewAsType(source, R.id.deviceAnimationView, "field 'deviceAnimationView'", DeviceAnimationView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.charge_connection_scan_progress, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    F3ChargerConnectionFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceNameText = null;
    target.mConnectBtn = null;
    target.mErrorTip = null;
    target.deviceAnimationView = null;
    target.progressBar = null;

    connectButtonView.setOnClickListener(null);
    connectButtonView = null;
  }
}

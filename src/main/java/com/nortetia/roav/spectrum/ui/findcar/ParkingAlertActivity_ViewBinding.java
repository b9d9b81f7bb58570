/*
 * ButterKnife binding for ParkingAlertActivity: the constructor requires the alert_stop view and
 * routes its debounced clicks to cancelAlert, and unbind removes the listener and drops the
 * references.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class ParkingAlertActivity_ViewBinding implements Unbinder {
  private ParkingAlertActivity target;

  private View alertStopView;

  @UiThread
  public ParkingAlertActivity_ViewBinding(final ParkingAlertActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no alert_stop view; the description string names
    // the member that needed it in that error.
    view = Utils.findRequiredView(source, R.id.alert_stop, "method 'cancelAlert'");
    alertStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelAlert();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    alertStopView.setOnClickListener(null);
    alertStopView = null;
  }
}

/*
 * ButterKnife binding for TimeSettingActivity. It assigns the two NumberPickerView fields and the
 * set_up_time TextView into the activity, sends debounced clicks on set_up_time and cancel to
 * setupTime and cancelSet, and unbind clears all of it.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.ui.view.NumberPickerView;

public class TimeSettingActivity_ViewBinding implements Unbinder {
  private TimeSettingActivity target;

  private View cancelView;

  private View setUpTimeView;

  @UiThread
  public TimeSettingActivity_ViewBinding(final TimeSettingActivity target, View source) {
    this.target = target;

    View view;
    target.hourPicker = Utils.findRequiredViewAsType(source, R.id.hour_picker, "field 'hourPicker'", NumberPickerView.class);
    target.minusPicker = Utils.findRequiredViewAsType(source, R.id.minus_picker, "field 'minusPicker'", NumberPickerView.class);
    // set_up_time is looked up once and used both as the setUpTime field and as the click source;
    // castView throws if that view is not a TextView.
    view = Utils.findRequiredView(source, R.id.set_up_time, "field 'setUpTime' and method 'setupTime'");
    target.setUpTime = Utils.castView(view, R.id.set_up_time, "field 'setUpTime'", TextView.class);
    setUpTimeView = view;
    // DebouncingOnClickListener ignores clicks that follow the first too quickly, which keeps a
    // double tap from calling setupTime twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setupTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'cancelSet'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelSet();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target before the field is set to null lets the three view fields be cleared; a
    // second unbind throws.
    TimeSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hourPicker = null;
    target.minusPicker = null;
    target.setUpTime = null;

    setUpTimeView.setOnClickListener(null);
    setUpTimeView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}

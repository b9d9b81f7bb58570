/*
 * ButterKnife binding for TimeClockActivity. It assigns the time_last TextView into the activity
 * and sends debounced clicks on cancel and continue_clock to cancelTime and continueClock; unbind
 * reverses each step.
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

public class TimeClockActivity_ViewBinding implements Unbinder {
  private TimeClockActivity target;

  private View cancelView;

  private View continueClockView;

  @UiThread
  public TimeClockActivity_ViewBinding(final TimeClockActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the layout lacks the view, so any layout change must keep these ids.
    target.timeLast = Utils.findRequiredViewAsType(source, R.id.time_last, "field 'timeLast'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancel, "method 'cancelTime'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.continue_clock, "method 'continueClock'");
    continueClockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.continueClock();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local lets timeLast be cleared after the field is set to null; the null
    // check makes a second unbind throw.
    TimeClockActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeLast = null;

    // Removing the listeners stops the buttons from calling into the activity after unbinding.
    cancelView.setOnClickListener(null);
    cancelView = null;
    continueClockView.setOnClickListener(null);
    continueClockView = null;
  }
}

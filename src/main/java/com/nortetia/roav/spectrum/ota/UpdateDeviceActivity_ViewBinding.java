/*
 * Connects UpdateDeviceActivity's annotated fields to views found under a source view, and routes
 * update-button clicks to onUpdateClick through a debouncing listener; unbind undoes both.
 */
package com.nortetia.roav.spectrum.ota;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class UpdateDeviceActivity_ViewBinding implements Unbinder {
  private UpdateDeviceActivity target;

  /**
   * The button is kept here so that unbind can remove its click listener.
   */
  private View updateButtonView;

  /**
   * Each lookup fails if the id is missing from source or the view has the wrong type, naming the
   * field in the message.
   */
  @UiThread
  public UpdateDeviceActivity_ViewBinding(final UpdateDeviceActivity target, View source) {
    this.target = target;

    View view;
    target.mIvUpdateDevice = Utils.findRequiredViewAsType(source, R.id.iv_update_device, "field 'mIvUpdateDevice'", ImageView.class);
    target.mTvUpdateDeviceState = Utils.findRequiredViewAsType(source, R.id.tv_update_device_state, "field 'mTvUpdateDeviceState'", TextView.class);
    target.mTvUpdateDeviceCurrentVersion = Utils.findRequiredViewAsType(source, R.id.tv_update_device_current_version, "field 'mTvUpdateDeviceCurrentVersion'", TextView.class);
    target.mTvUpdateDeviceLastestVersion = Utils.findRequiredViewAsType(source, R.id.tv_update_device_lastest_version, "field 'mTvUpdateDeviceLastestVersion'", TextView.class);
    target.mTvUpdateDeviceRemindFirst = Utils.findRequiredViewAsType(source, R.id.tv_update_device_remind_first, "field 'mTvUpdateDeviceRemindFirst'", TextView.class);
    target.mTvUpdateDeviceRemindSecond = Utils.findRequiredViewAsType(source, R.id.tv_update_device_remind_second, "field 'mTvUpdateDeviceRemindSecond'", TextView.class);
    target.mTvUpdateDeviceUpdateQuestion = Utils.findRequiredViewAsType(source, R.id.tv_update_device_update_question, "field 'mTvUpdateDeviceUpdateQuestion'", TextView.class);
    // The button is looked up once and used both for the field and for the click listener.
    view = Utils.findRequiredView(source, R.id.bt_update_device, "field 'mBtUpdateDevice' and method 'onUpdateClick'");
    target.mBtUpdateDevice = Utils.castView(view, R.id.bt_update_device, "field 'mBtUpdateDevice'", Button.class);
    updateButtonView = view;
    // DebouncingOnClickListener filters out rapid repeat taps before calling onUpdateClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateDeviceActivity target = this.target;
    // Clearing target first means a second unbind fails here instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvUpdateDevice = null;
    target.mTvUpdateDeviceState = null;
    target.mTvUpdateDeviceCurrentVersion = null;
    target.mTvUpdateDeviceLastestVersion = null;
    target.mTvUpdateDeviceRemindFirst = null;
    target.mTvUpdateDeviceRemindSecond = null;
    target.mTvUpdateDeviceUpdateQuestion = null;
    target.mBtUpdateDevice = null;

    // The listener is removed so the button no longer refers to the activity after unbinding.
    updateButtonView.setOnClickListener(null);
    updateButtonView = null;
  }
}

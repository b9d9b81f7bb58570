/*
 * Connects the dialog's four annotated fields to views in the given layout, and clears them again
 * when it is unbound.
 */
package com.nortetia.roav.spectrum.ota;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class FirmwareUpdateDialog_ViewBinding implements Unbinder {
  private FirmwareUpdateDialog target;

  @UiThread
  public FirmwareUpdateDialog_ViewBinding(FirmwareUpdateDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type. A
    // layout mismatch therefore fails at binding time rather than at first use.
    target.mTvUpdateDialogTitle = Utils.findRequiredViewAsType(source, R.id.tv_update_dialog_title, "field 'mTvUpdateDialogTitle'", TextView.class);
    target.mTvUpdateDialogContent = Utils.findRequiredViewAsType(source, R.id.tv_update_dialog_content, "field 'mTvUpdateDialogContent'", TextView.class);
    target.mTvUpdateDialogProcess = Utils.findRequiredViewAsType(source, R.id.tv_update_dialog_process, "field 'mTvUpdateDialogProcess'", TextView.class);
    target.mPbUpdateDialog = Utils.findRequiredViewAsType(source, R.id.pb_update_dialog, "field 'mPbUpdateDialog'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FirmwareUpdateDialog target = this.target;
    // Clearing target before nulling the fields makes a second unbind fail with
    // IllegalStateException instead of quietly running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvUpdateDialogTitle = null;
    target.mTvUpdateDialogContent = null;
    target.mTvUpdateDialogProcess = null;
    target.mPbUpdateDialog = null;
  }
}

/*
 * Butter Knife binding that fills FindCarFragment's two bound view fields from the inflated view
 * and clears them again. The constructor looks up each required view by id and casts it to its
 * declared type.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class FindCarFragment_ViewBinding implements Unbinder {
  private FindCarFragment target;

  @UiThread
  public FindCarFragment_ViewBinding(FindCarFragment target, View source) {
    this.target = target;

    target.scanningViewContainer = Utils.findRequiredViewAsType(source, R.id.find_locating, "field 'scanningViewContainer'", RelativeLayout.class);
    target.scanningView = Utils.findRequiredViewAsType(source, R.id.scanning_view, "field 'scanningView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FindCarFragment target = this.target;
    // unbind nulls the target, so a second call fails here instead of touching a released
    // fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanningViewContainer = null;
    target.scanningView = null;
  }
}

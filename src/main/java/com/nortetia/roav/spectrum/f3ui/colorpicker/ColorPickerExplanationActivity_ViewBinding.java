/*
 * Butter Knife Unbinder for the explanation activity: the constructor finds the two views in
 * source and writes them into the activity's fields, and unbind clears them again.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class ColorPickerExplanationActivity_ViewBinding implements Unbinder {
  private ColorPickerExplanationActivity target;

  @UiThread
  public ColorPickerExplanationActivity_ViewBinding(ColorPickerExplanationActivity target, View source) {
    this.target = target;

    // Throws if no view with the id exists or it has another type; the quoted field name appears
    // in that error.
    target.carChargeImgBackGround = Utils.findRequiredViewAsType(source, R.id.car_charge_img, "field 'carChargeImgBackGround'", FrameLayout.class);
    target.chargerImage = Utils.findRequiredViewAsType(source, R.id.charger_image, "field 'chargerImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ColorPickerExplanationActivity target = this.target;
    // A second unbind throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.carChargeImgBackGround = null;
    target.chargerImage = null;
  }
}

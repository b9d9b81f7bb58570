/*
 * Shows an explanation screen whose framed background contrasts with the color chosen on the
 * picker: start packs the color into the intent, and onCreate reads it back and picks the
 * background from it.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;

public class ColorPickerExplanationActivity extends BaseRoavVivaActivity {
  @BindView(R.id.car_charge_img) FrameLayout carChargeImgBackGround;
  @BindView(R.id.charger_image) ImageView chargerImage;

  @Override protected int getLayoutId() {
    return R.layout.activity_colorpicker_explanation;
  }

  /**
   * The "setColor" extra key must match the one onCreate reads.
   */
  public static void start(Context context, int color) {
    Intent starter = new Intent(context, ColorPickerExplanationActivity.class);
    starter.putExtra("setColor", color);
    context.startActivity(starter);
  }

  @Override protected void onCreate(final Bundle savedInstanceStat) {
    super.onCreate(savedInstanceStat);
    Intent intent = getIntent();
    // A missing extra reads as 0.
    int color = intent.getIntExtra("setColor", 0);
    // A reddish pick is shown against light blue, anything else against red.
    if (isRedColor(color)) {
      carChargeImgBackGround.setBackgroundColor(getResources().getColor(R.color.light_blue));
    } else {
      carChargeImgBackGround.setBackgroundColor(getResources().getColor(R.color.red));
    }
  }

  /**
   * Reddish means the red channel exactly equals the red resource's red channel, green is at most
   * 50 and blue is under 100; e.g. with that red channel, green 50 and blue 99 passes, while blue
   * 100 fails.
   */
  private boolean isRedColor(int color) {
    int red = getResources().getColor(R.color.red);
    if (Color.red(color) == Color.red(red) && Color.green(color) <= 50 && Color.blue(color) < 100) {
      return true;
    }
    return false;
  }
}

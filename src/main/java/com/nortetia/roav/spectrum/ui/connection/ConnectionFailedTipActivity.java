/*
 * Shows the connection-failed tip with home-as-up disabled; the close button and back both finish
 * it using the common_activity_out_to_bottom exit animation.
 */
package com.nortetia.roav.spectrum.ui.connection;

import android.os.Bundle;

import butterknife.OnClick;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;

public class ConnectionFailedTipActivity extends BaseRoavVivaActivity {
  @Override
  protected int getLayoutId() {
    return R.layout.activity_connection_failed_tip;
  }

  @OnClick(R.id.btn_close) void finishAction() {
    finish();
    // Called right after finish so this animation replaces the default exit transition; 0 means no
    // enter animation for the screen shown next.
    overridePendingTransition(0, R.anim.common_activity_out_to_bottom);
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    finishAction();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    disableHomeAsUp();
  }
}

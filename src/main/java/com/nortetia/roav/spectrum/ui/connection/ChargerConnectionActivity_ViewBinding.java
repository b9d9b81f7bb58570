/*
 * Wires the views of ChargerConnectionActivity's layout into its fields and routes clicks on the
 * connect button and the two switch buttons to the activity's methods, following ButterKnife's
 * Unbinder contract. The constructor looks up each required view by resource id and casts it to
 * the field's type. It also keeps the three clickable views so their listeners can be removed
 * later. unbind may run only once after construction: it clears the activity's view fields and the
 * listeners, and a second call throws.
 */
package com.nortetia.roav.spectrum.ui.connection;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.home.ui.CircleIndicator;

public class ChargerConnectionActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; null means the bindings were already released.
   */
  private ChargerConnectionActivity target;

  /**
   * Kept only so unbind can detach the click listener; the same view is also stored in
   * mConnectBtn.
   */
  private View connectButtonView;

  private View switchLeftView;

  private View switchRightView;

  @UiThread
  public ChargerConnectionActivity_ViewBinding(final ChargerConnectionActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field and method so the failure says which binding is missing.
    view = Utils.findRequiredView(source, R.id.charge_select_connection_button, "field 'mConnectBtn' and method 'clickConnectDevice'");
    target.mConnectBtn = Utils.castView(view, R.id.charge_select_connection_button, "field 'mConnectBtn'", Button.class);
    connectButtonView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a rapid double tap calls clickConnectDevice once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickConnectDevice();
      }
    });
    target.mErrorTip = Utils.findRequiredViewAsType(source, R.id.charge_connection_error_tip, "field 'mErrorTip'", TextView.class);
    target.mScanProgress = Utils.findRequiredViewAsType(source, R.id.charge_connection_scan_progress, "field 'mScanProgress'", ProgressBar.class);
    target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.charge_connection_device_name, "field 'mDeviceName'", TextView.class);
    target.mDeviceIcon = Utils.findRequiredViewAsType(source, R.id.charge_device_icon, "field 'mDeviceIcon'", ImageView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.charge_connection_device_pager, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.btn_switch_left, "field 'switchLeftButton' and method 'leftSwicthAction'");
    target.switchLeftButton = Utils.castView(view, R.id.btn_switch_left, "field 'switchLeftButton'", ImageButton.class);
    switchLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.leftSwicthAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_switch_right, "field 'switchRightButton' and method 'rightSwicthAction'");
    target.switchRightButton = Utils.castView(view, R.id.btn_switch_right, "field 'switchRightButton'", ImageButton.class);
    switchRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rightSwicthAction();
      }
    });
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.charge_connection_device_indicator, "field 'mIndicator'", CircleIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChargerConnectionActivity target = this.target;
    // A repeated unbind throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConnectBtn = null;
    target.mErrorTip = null;
    target.mScanProgress = null;
    target.mDeviceName = null;
    target.mDeviceIcon = null;
    target.mViewPager = null;
    target.switchLeftButton = null;
    target.switchRightButton = null;
    target.mIndicator = null;

    // Listeners are removed before the views are dropped because each anonymous listener captures
    // the activity, and the view tree would otherwise still reach it.
    connectButtonView.setOnClickListener(null);
    connectButtonView = null;
    switchLeftView.setOnClickListener(null);
    switchLeftView = null;
    switchRightView.setOnClickListener(null);
    switchRightView = null;
  }
}

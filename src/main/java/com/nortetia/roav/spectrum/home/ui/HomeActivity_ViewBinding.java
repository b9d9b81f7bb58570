/*
 * Wires the HomeActivity views to its fields and click methods. The constructor looks up the
 * drawer, title and add button by id and sets debounced listeners that call addDevice and
 * toggleDrawer. unbind reverses this once, clearing the fields and listeners.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  private View addBtnView;
  private View indicatorView;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mHomeTitle = Utils.findRequiredView(source, R.id.home_title, "field 'mHomeTitle'");
    View view;
    // The add button is both a field and a click target, so the same view is cast to Button and
    // also gets a listener.
    view = Utils.findRequiredView(source, R.id.addBtn, "field 'addBtn' and method 'addDevice'");
    target.addBtn = Utils.castView(view, R.id.addBtn, "field 'addBtn'", Button.class);
    addBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.home_indicator, "method 'toggleDrawer'");
    indicatorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleDrawer();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // The target is cleared first, so a second unbind call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.mHomeTitle = null;
    target.addBtn = null;

    // Listeners are detached so the views no longer hold the activity after unbinding.
    addBtnView.setOnClickListener(null);
    addBtnView = null;
    indicatorView.setOnClickListener(null);
    indicatorView = null;
  }
}

/*
 * Binds the goto_connect button of PermissionInitActivity's layout to requestPermission through a
 * debounced click listener, and keeps the view so unbind can clear that listener.
 */
package com.nortetia.roav.spectrum.ui.connection;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class PermissionInitActivity_ViewBinding implements Unbinder {
  private PermissionInitActivity target;

  private View gotoConnectView;

  @UiThread
  public PermissionInitActivity_ViewBinding(final PermissionInitActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if goto_connect is missing from the layout, so the activity's layout
    // must include it.
    view = Utils.findRequiredView(source, R.id.goto_connect, "method 'requestPermission'");
    gotoConnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.requestPermission();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionInitActivity target = this.target;
    // unbind may run only once; a repeat throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    gotoConnectView.setOnClickListener(null);
    gotoConnectView = null;
  }
}

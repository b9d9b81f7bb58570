/*
 * Binds the close button of ConnectionFailedTipActivity's layout to finishAction through a
 * debounced click listener and removes that listener on unbind, which may run only once.
 */
package com.nortetia.roav.spectrum.ui.connection;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class ConnectionFailedTipActivity_ViewBinding implements Unbinder {
  private ConnectionFailedTipActivity target;

  private View closeButtonView;

  @UiThread
  public ConnectionFailedTipActivity_ViewBinding(final ConnectionFailedTipActivity target,
      View source) {
    this.target = target;

    View view;
    // No field receives this view; it is kept in closeButtonView only so unbind can clear its
    // listener, and it must exist in the layout or the lookup fails.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'finishAction'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finishAction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectionFailedTipActivity target = this.target;
    // A second unbind throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}

/*
 * Butter Knife binding that, when constructed, finds the progress bar and web view in the given
 * root view and assigns them to the activity's fields. It fails if either id is missing or has the
 * wrong type.
 */
package com.nortetia.roav.spectrum.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;

public class RoavVivaWebViewActivity_ViewBinding implements Unbinder {
  private RoavVivaWebViewActivity target;

  @UiThread
  public RoavVivaWebViewActivity_ViewBinding(RoavVivaWebViewActivity target, View source) {
    this.target = target;

    target.mWebProgressBar = Utils.findRequiredViewAsType(source, R.id.web_progress, "field 'mWebProgressBar'", ProgressBar.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Bindings clear once: a second unbind throws, and the fields are nulled so the activity stops
    // holding the views.
    RoavVivaWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebProgressBar = null;
    target.mWebView = null;
  }
}

/*
 * Copies the retrieve-password layout's three views into the activity's fields and wires the
 * submit button's click to submitEmail; unbind undoes both. Every lookup is a required one, so the
 * constructor throws if the hierarchy lacks any of the ids. unbind may run only once, and
 * afterwards the activity's view fields are null.
 */
package com.nortetia.roav.spectrum.account.retrieve;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.widget.edittext.AutoClearEditText;

public class RetrievePasswordActivity_ViewBinding implements Unbinder {
  private RetrievePasswordActivity target;

  private View submitView;

  @UiThread
  public RetrievePasswordActivity_ViewBinding(final RetrievePasswordActivity target, View source) {
    this.target = target;

    View view;
    target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.retrieve_password_email_input, "field 'mEmailInput'", AutoClearEditText.class);
    // One lookup serves both the field and the click listener; the view is kept in submitView so
    // unbind can detach the listener later.
    view = Utils.findRequiredView(source, R.id.retrieve_password_submit, "field 'mNextButton' and method 'submitEmail'");
    target.mNextButton = Utils.castView(view, R.id.retrieve_password_submit, "field 'mNextButton'", Button.class);
    submitView = view;
    // ButterKnife's debouncing listener drops a second click that arrives before the main thread
    // has run again, which limits duplicate reset requests from quick double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.submitEmail();
      }
    });
    target.mErrorTip = Utils.findRequiredViewAsType(source, R.id.retrieve_password_error_msg, "field 'mErrorTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RetrievePasswordActivity target = this.target;
    // Clearing target first makes a repeated unbind fail with this exception instead of touching
    // fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailInput = null;
    target.mNextButton = null;
    target.mErrorTip = null;

    submitView.setOnClickListener(null);
    submitView = null;
  }
}

/*
 * Binds the login screen's views to the activity's fields by id and wires three click handlers to
 * its methods. Each required lookup takes a description naming the field or method, used in the
 * error when a view is missing or of the wrong type. unbind reverses this by clearing the fields
 * and listeners. It can run only once, since a second call finds no target and throws.
 */
package com.nortetia.roav.spectrum.account.login.emailLogin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.widget.edittext.AutoClearEditText;
import com.nortetia.roav.widget.edittext.AutoPwdEditText;

public class LoginWithEmailActivity_ViewBinding implements Unbinder {
  private LoginWithEmailActivity target;

  /**
   * These views are kept only so that unbind can remove their click listeners.
   */
  private View passwordClearView;

  private View submitView;

  private View forgetPasswordView;

  @UiThread
  public LoginWithEmailActivity_ViewBinding(final LoginWithEmailActivity target, View source) {
    this.target = target;

    View view;
    target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.login_email_input, "field 'mEmailInput'", AutoClearEditText.class);
    target.mPasswordInput = Utils.findRequiredViewAsType(source, R.id.login_password_input, "field 'mPasswordInput'", AutoPwdEditText.class);
    // This view backs both a field and a click method, so it is looked up once and then cast for
    // the field.
    view = Utils.findRequiredView(source, R.id.login_password_delete, "field 'mPasswordClearIcon' and method 'clearPassword'");
    target.mPasswordClearIcon = Utils.castView(view, R.id.login_password_delete, "field 'mPasswordClearIcon'", ImageView.class);
    passwordClearView = view;
    // The debouncing listener collapses repeated taps in quick succession before calling
    // clearPassword.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_submit, "field 'mLoginButton' and method 'loginEmail'");
    target.mLoginButton = Utils.castView(view, R.id.login_submit, "field 'mLoginButton'", Button.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginEmail();
      }
    });
    target.mErrorTip = Utils.findRequiredViewAsType(source, R.id.login_error_msg, "field 'mErrorTip'", TextView.class);
    // This view has a click method but no field, so it is never cast.
    view = Utils.findRequiredView(source, R.id.login_forget_password, "method 'forgetPwd'");
    forgetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetPwd();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginWithEmailActivity target = this.target;
    // The target is cleared right after this check, so a second unbind trips it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailInput = null;
    target.mPasswordInput = null;
    target.mPasswordClearIcon = null;
    target.mLoginButton = null;
    target.mErrorTip = null;

    passwordClearView.setOnClickListener(null);
    passwordClearView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    forgetPasswordView.setOnClickListener(null);
    forgetPasswordView = null;
  }
}

/*
 * Binds the sign-up views into the activity's fields and wires the clear-password and submit
 * clicks, then undoes all of it in unbind. The constructor's Utils lookups fail at bind time if a
 * view is missing or has the wrong type. The two clickable views are kept so their listeners can
 * be removed later. unbind works once; a second call throws because the target has been cleared.
 */
package com.nortetia.roav.spectrum.account.register;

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

public class SignUpActivity_ViewBinding implements Unbinder {

    private SignUpActivity target;

    private View passwordClearView;
    private View submitView;

    @UiThread
    public SignUpActivity_ViewBinding(SignUpActivity target, View source) {
        this.target = target;

        target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.sign_up_email_input, "field 'mEmailInput'", AutoClearEditText.class);
        target.mPasswordInput = Utils.findRequiredViewAsType(source, R.id.sign_up_password_input, "field 'mPasswordInput'", AutoPwdEditText.class);

        // One lookup serves both the field and the click method, which is why the error
        // description names both.
        View view = Utils.findRequiredView(source, R.id.sign_up_password_delete, "field 'mPasswordClearIcon' and method 'clearPassword'");
        target.mPasswordClearIcon = Utils.castView(view, R.id.sign_up_password_delete, "field 'mPasswordClearIcon'", ImageView.class);

        passwordClearView = view;
        // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not run the
        // action twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearPassword();
            }
        });


        view = Utils.findRequiredView(source, R.id.sign_up_submit, "field 'mSignUpButton' and method 'signUp'");
        target.mSignUpButton = Utils.castView(view, R.id.sign_up_submit, "field 'mSignUpButton'", Button.class);

        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.signUp();
            }
        });

        target.mErrorTip = Utils.findRequiredViewAsType(source, R.id.sign_up_error_msg, "field 'mErrorTip'", TextView.class);
        target.mPolicyText = Utils.findRequiredViewAsType(source, R.id.sign_up_policy, "field 'mPolicyText'", TextView.class);
    }


    @Override
    @CallSuper
    public void unbind() {

        SignUpActivity activity = this.target;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the rest makes any later unbind call fail the check above.
        this.target = null;

        activity.mEmailInput = null;
        activity.mPasswordInput = null;
        activity.mPasswordClearIcon = null;
        activity.mSignUpButton = null;
        activity.mErrorTip = null;
        activity.mPolicyText = null;

        // Removes the listeners so the views stop holding the anonymous classes that reference the
        // activity.
        passwordClearView.setOnClickListener(null);
        passwordClearView = null;


        submitView.setOnClickListener(null);
        submitView = null;

    }
}

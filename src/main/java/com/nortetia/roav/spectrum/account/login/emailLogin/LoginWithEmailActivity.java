/*
 * Shows the email sign-in form and forwards its actions to the presenter from createPresenter. The
 * login button is enabled only while both fields hold text, and any edit to either field hides the
 * last error. The password clear icon shows only while that field has both text and focus. Errors,
 * email prefilling and the current email pass between this screen and the presenter through the
 * LoginWithEmailView methods.
 */
package com.nortetia.roav.spectrum.account.login.emailLogin;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nortetia.roav.base.presenter.Presenter;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.spectrum.base.BaseRoavVivaMVPActivity;
import com.nortetia.roav.widget.edittext.AutoClearEditText;
import com.nortetia.roav.widget.edittext.AutoPwdEditText;
import com.nortetia.roav.widget.edittext.SimpleTextWatcher;

public class LoginWithEmailActivity extends BaseRoavVivaMVPActivity implements LoginWithEmailView {

    @BindView(R.id.login_email_input)
    AutoClearEditText mEmailInput;
    @BindView(R.id.login_password_input)
    AutoPwdEditText mPasswordInput;
    @BindView(R.id.login_password_delete)
    ImageView mPasswordClearIcon;
    @BindView(R.id.login_submit)
    Button mLoginButton;
    @BindView(R.id.login_error_msg)
    TextView mErrorTip;

    private TextWatcher loginButtonWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            mLoginButton.setEnabled(!getEmailText().isEmpty() && !TextUtils.isEmpty(getPasswordText()));
            hideError();
        }
    };
    /**
     * Only afterTextChanged does work here, keeping the clear icon in step with the password text.
     */
    private TextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            super.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateClearIcon();
        }
    };

    /**
     * Called from onCreate after super.onCreate, and relies on the bound view fields being set by
     * then.
     */
    private void initViews() {
        mEmailInput.setIcon(R.drawable.delete);
        mEmailInput.addTextChangedListener(loginButtonWatcher);
        // A text password field, and asks the keyboard not to offer suggestions for it.
        mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mPasswordInput.setPlainIcon(R.drawable.no_visible);
        mPasswordInput.setCipherIcon(R.drawable.visible);
        mPasswordInput.addTextChangedListener(loginButtonWatcher);
        // The password field carries two watchers: one for the button state and one for the clear
        // icon.
        mPasswordInput.addTextChangedListener(passwordWatcher);
        // The icon rule depends on focus as well as text, so focus changes refresh it too; a
        // failure is logged rather than thrown.
        mPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    updateClearIcon();
                } catch (Exception e) {
                    AppLogger.error(tag, "failed to do focus change");
                }
            }
        });
    }

    private void hideError() {
        // INVISIBLE rather than GONE keeps the error line's space in the layout, so the form does
        // not shift when errors come and go.
        mErrorTip.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the content of email editText
     */
    private String getEmailText() {
        return mEmailInput.getText().toString();
    }

    /**
     * Returns the content of password editText
     */
    private String getPasswordText() {
        // Unlike getEmailText, this returns null when the field or its text is absent, and
        // TextUtils.isEmpty treats null as empty.
        return ((mPasswordInput != null) && (mPasswordInput.getText() != null)) ? mPasswordInput.getText().toString() : null;
    }

    private void updateClearIcon() {
        // The icon is visible only with non-empty text and focus; text present but focus moved to
        // the email field hides it.
        mPasswordClearIcon.setVisibility(TextUtils.isEmpty(getPasswordText()) || !mPasswordInput.isFocused() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_with_email;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showError(String errorText) {
        mErrorTip.setVisibility(View.VISIBLE);
        mErrorTip.setText(errorText);
    }

    @Override
    public Presenter createPresenter() {
        return createEmailPresenter();
    }

    @Override
    public void setEmail(String email) {
        mEmailInput.setText(email);
        // With a prefilled email, focus moves to the password field; an empty or null email leaves
        // focus where it is.
        if (!TextUtils.isEmpty(email)) {
            mPasswordInput.requestFocus();
        }
    }

    @Override
    public String getEmail() {
        return getEmailText();
    }

    @OnClick(R.id.login_password_delete)
    void clearPassword() {
        // Clearing fires both password watchers, which disables the login button and hides the
        // icon.
        mPasswordInput.setText(null);
    }

    /**
     * Sends the raw field texts; validation happens in the presenter's login.
     */
    @OnClick(R.id.login_submit)
    void loginEmail() {
        ((LoginWithEmailPresenter) presenter).login(getEmailText(), getPasswordText());
    }

    @OnClick(R.id.login_forget_password)
    void forgetPwd() {
        ((LoginWithEmailPresenter) presenter).forgetPassword();
    }


    /**
     * The click handlers cast the presenter to LoginWithEmailPresenter, which this factory's
     * return type satisfies.
     */
    public LoginWithEmailPresenter createEmailPresenter() {
        return new EmailLoginPresenterImpl(this);
    }
}

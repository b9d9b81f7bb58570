/*
 * Sign-up screen that collects an email and a password. The submit button stays enabled only while
 * both fields are non-empty, and the password clear icon shows only while that field has text and
 * focus. Submitting and the two policy links are handed to the SignUpPresenter, which reports
 * problems back through showError. initViews uses the @BindView fields, so it must run only once
 * they are bound.
 */
package com.nortetia.roav.spectrum.account.register;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nortetia.roav.base.presenter.Presenter;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaMVPActivity;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.widget.edittext.AutoClearEditText;
import com.nortetia.roav.widget.edittext.AutoPwdEditText;
import com.nortetia.roav.widget.edittext.SimpleTextWatcher;

public class SignUpActivity extends BaseRoavVivaMVPActivity implements SignUpView {


    @BindView(R.id.sign_up_email_input)
    AutoClearEditText mEmailInput;

    @BindView(R.id.sign_up_password_input)
    AutoPwdEditText mPasswordInput;

    @BindView(R.id.sign_up_password_delete)
    ImageView mPasswordClearIcon;


    @BindView(R.id.sign_up_submit)
    Button mSignUpButton;

    @BindView(R.id.sign_up_error_msg)
    TextView mErrorTip;

    @BindView(R.id.sign_up_policy)
    TextView mPolicyText;

    /**
     * Shared by both inputs, so any edit re-checks the button state and hides an earlier error
     * message.
     */
    private TextWatcher formWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            boolean enabled = !getEmail().isEmpty() && !getPassword().isEmpty();
            mSignUpButton.setEnabled(enabled);
            hideErrorTip();
        }
    };

    /**
     * Restores the normal input color after each edit and re-checks the clear icon, which depends
     * on both content and focus.
     */
    private TextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            mPasswordInput.setTextColor(getResources().getColor(R.color.account_input));
            updatePasswordClearIcon();
        }
    };

    /**
     * The cast depends on presenter being the SignUpPresenter that createPresenter returns.
     */
    private ClickableSpan termsSpan = new PolicyLinkSpan() {
        @Override
        public void onClick(View view) {
            ((SignUpPresenter) presenter).showTermsOfService();
        }
    };

    private ClickableSpan privacySpan = new PolicyLinkSpan() {
        @Override
        public void onClick(View view) {
            ((SignUpPresenter) presenter).showPrivacyPolicy();
        }
    };

    private void initViews() {
        mEmailInput.setIcon(R.drawable.delete);
        mEmailInput.addTextChangedListener(formWatcher);

        // The password variation masks the text, and NO_SUGGESTIONS keeps the keyboard from
        // offering or learning typed words.
        mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mPasswordInput.setPlainIcon(R.drawable.no_visible);
        mPasswordInput.setCipherIcon(R.drawable.visible);
        mPasswordInput.addTextChangedListener(formWatcher);
        mPasswordInput.addTextChangedListener(passwordWatcher);
        // Focus changes also affect the icon, since it shows only while focused. Exceptions here
        // are logged, not rethrown.
        mPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                try {
                    updatePasswordClearIcon();
                } catch (Exception e) {
                    AppLogger.debug(tag, "failed to updatePasswordClearIconState");
                }
            }
        });

        mPolicyText.setText(buildPolicyText());

    }

    private SpannableString buildPolicyText() {
        String text = getString(R.string.login_bottom_tip);
        // Offsets count back from the end, so the spans depend on the exact trailing text of the
        // string resource. For a 100-character tip, terms covers 64 to 80 and privacy covers 85 to
        // 98, since end indexes are exclusive. A tip shorter than 36 characters gives a negative
        // start, and setSpan throws.
        SpannableString result = new SpannableString(text);
        // the terms and privacy links sit at fixed offsets from the end of the tip text
        result.setSpan(termsSpan, result.length() - 36, result.length() - 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(privacySpan, result.length() - 15, result.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the ClickableSpans would not reach their onClick.
        mPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        return result;
    }

    private void hideErrorTip() {
        // INVISIBLE rather than GONE keeps the space reserved, so the form does not shift when an
        // error appears or disappears.
        mErrorTip.setVisibility(View.INVISIBLE);
    }

    private String getEmail() {
        return mEmailInput.getText().toString();
    }

    private String getPassword() {
        return mPasswordInput.getText().toString();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_up;
    }

    @SuppressWarnings("ConstantConditions")
    final void updatePasswordClearIcon() {
        String password = getPassword();
        boolean hasContent = !password.isEmpty();
        boolean focus = mPasswordInput.isFocused();
        mPasswordClearIcon.setVisibility(hasContent && focus ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showError(String msg) {
        mErrorTip.setVisibility(View.VISIBLE);
        mErrorTip.setText(msg);
    }

    public Presenter providePresenter() {
        return createPresenter();
    }

    public SignUpPresenter createPresenter() {
        return new SignUpPresenterImpl(this);
    }

    /**
     * Setting null text fires the watchers, which disable the submit button and hide the clear
     * icon.
     */
    @OnClick(R.id.sign_up_password_delete)
    void clearPassword() {
        mPasswordInput.setText(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_create_h);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The nickname is sent as null because this form has no nickname field.
     */
    @OnClick(R.id.sign_up_submit)
    void signUp() {
        ((SignUpPresenter) presenter).signUp(getEmail(), getPassword(), null);
    }

    /**
     * Drops the default underline and applies the policy color. It is an inner class so it can
     * call the activity's getResources.
     */
    abstract class PolicyLinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            int color = getResources().getColor(R.color.account_policy);
            ds.setColor(color);
        }
    }


}

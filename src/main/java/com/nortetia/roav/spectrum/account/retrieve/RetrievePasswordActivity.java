/*
 * Screen where a user types an email address to ask for a password reset. The activity owns only
 * the views and hands the typed address to the presenter when submit is tapped. The presenter
 * reports any failure back through showError. The email field is prefilled from the launching
 * intent's "email" extra. Each edit re-enables or disables the submit button depending on whether
 * the field is empty, and hides any shown error, so an error stays visible only until the text
 * changes.
 */
package com.nortetia.roav.spectrum.account.retrieve;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nortetia.roav.base.presenter.Presenter;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaMVPActivity;
import com.nortetia.roav.widget.edittext.AutoClearEditText;
import com.nortetia.roav.widget.edittext.SimpleTextWatcher;

public class RetrievePasswordActivity extends BaseRoavVivaMVPActivity
        implements RetrievePasswordView{

    @BindView(R.id.retrieve_password_email_input)
    AutoClearEditText mEmailInput;
    @BindView(R.id.retrieve_password_submit)
    Button mNextButton;
    @BindView(R.id.retrieve_password_error_msg)
    TextView mErrorTip;


    /**
     * Runs after every edit, including the setText in setupEmailInput, so the button state is
     * right from the start; clearing the field, e.g. with the delete icon, disables submit again.
     */
    private TextWatcher emailTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            mNextButton.setEnabled(!getEmailText().isEmpty());
            hideError();
        }
    };

    private void setupEmailInput() {
        mEmailInput.setIcon(R.drawable.delete);
        mEmailInput.addTextChangedListener(emailTextWatcher);
        // Done after the watcher is attached so the watcher also runs for the prefilled address
        // and enables the button when that address is non-empty.
        mEmailInput.setText(getIntent().getStringExtra("email"));
    }


    private void hideError() {
        mErrorTip.setVisibility(View.INVISIBLE);
    }

    private String getEmailText() {
        return mEmailInput.getText().toString();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_retrieve_password;
    }

    @Override
    public void showError(String msg) {
        mErrorTip.setVisibility(View.VISIBLE);
        mErrorTip.setText(msg);
    }

    @Override
    public Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * Builds the presenter with this activity as both view and Activity; createPresenter returns
     * it, and submitEmail later casts the inherited presenter field back to this interface.
     */
    public RetrievePasswordPresenter newPresenter() {
        return new RetrievePasswordPresenterImpl(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_title_retrieve_password_h);
        setupEmailInput();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the raw field text; checking the address format is left to the presenter.
     */
    @OnClick(R.id.retrieve_password_submit)
    void submitEmail() {
        ((RetrievePasswordPresenter) presenter).sendResetEmail(getEmailText());
    }
}

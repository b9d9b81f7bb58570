/*
 * Login screen that passes each of its four buttons to the presenter and hands every activity
 * result back to it. The presenter holds all the logic: it starts the social sign-ins, opens the
 * e-mail screens for a result and finishes this activity once a session is stored.
 */
package com.nortetia.roav.spectrum.account.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaMVPActivity;

/**
 * Login screen with four ways in: Facebook, Google, e-mail login and sign-up. LoginPresenterImpl
 * finishes it with RESULT_OK once a session is stored.
 */
public class LoginActivity extends BaseRoavVivaMVPActivity<LoginPresenter> implements LoginView {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public LoginPresenter createPresenter() {
        // Built with this activity, which the presenter uses to show toasts, start screens and
        // finish.
        return new LoginPresenterImpl(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first screen of the app: there is nothing to go up to.
        disableHomeAsUp();
        // Each button only calls the presenter; the network and installed-app checks happen there.
        findViewById(R.id.login_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loginFacebook();
            }
        });
        findViewById(R.id.login_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loginGoogle();
            }
        });
        findViewById(R.id.login_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openEmailLogin();
            }
        });
        findViewById(R.id.login_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openSignUp();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is passed on; the presenter acts only on 16, the code used by both
        // the sign-up and the e-mail login screens.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }
}

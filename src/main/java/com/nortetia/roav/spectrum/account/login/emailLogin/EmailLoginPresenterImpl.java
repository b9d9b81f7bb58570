/*
 * Runs the email sign-in for the login screen. login checks the email and password locally and,
 * only if every check passes, posts a session request. The request's callback either shows an
 * error on the view or stores the returned account data and closes the activity with RESULT_OK.
 * attachView reads the last email saved in the "account" preferences back into the view, and
 * forgetPassword opens the retrieval screen with the email currently typed.
 */
package com.nortetia.roav.spectrum.account.login.emailLogin;

import android.app.Activity;
import android.content.Intent;

import com.nortetia.roav.auth.AuthManager;
import com.nortetia.roav.base.util.NetworkUtils;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.account.AccountBasePresenter;
import com.nortetia.roav.spectrum.account.event.LoginRequest;
import com.nortetia.roav.spectrum.account.event.LoginResponse;
import com.nortetia.roav.spectrum.account.net.AccountCallback;
import com.nortetia.roav.spectrum.account.net.ApiResponse;
import com.nortetia.roav.spectrum.account.net.AuthRequestBuilder;
import com.nortetia.roav.spectrum.account.net.ResponseError;
import com.nortetia.roav.spectrum.account.retrieve.RetrievePasswordActivity;
import com.nortetia.roav.utils.prefs.SharedPrefs;
import com.nortetia.roav.utils.validation.EmailValidator;

public class EmailLoginPresenterImpl extends AccountBasePresenter<LoginWithEmailView> implements LoginWithEmailPresenter {

    private AuthManager authManager;

    private SharedPrefs preferences;

    public EmailLoginPresenterImpl(Activity activity) {
        super(activity);
        // attachView and saveLoginResponse share this one store, so the email saved after one
        // sign-in prefills the form the next time.
        preferences = SharedPrefs.getInstance(activity, "account");
    }

    private void finishWithResult(int result) {
        activity.setResult(result);
        activity.finish();
    }

    private void saveLoginResponse(LoginResponse response) {
        // The email is written under two keys, and recent_login_email is the one attachView reads
        // back.
        preferences.putString("recent_login_email", response.email);
        preferences.putString("email", response.email);
        preferences.putString("auth_token", response.auth_token);
        preferences.putString("token_expires_at", response.token_expires_at);
        preferences.putString("nick_name", response.nick_name);
        preferences.putString("user_id", response.user_id);
        // The writes above are committed by this single apply before the screen finishes.
        preferences.apply();
        finishWithResult(Activity.RESULT_OK);
    }

    private void requestEmailLogin(String email, String pwd) {
        // Posts a LoginRequest body to the sessions/ path with the auth token removed and the tag
        // email-login.
        requestWithProgress(new AuthRequestBuilder().withPath("sessions/").withJsonBody(new LoginRequest(email,pwd)).removeAuthToken().tag("email-login").build(), new AccountCallback() {
            @Override
            public void onError(ResponseError error) {
                // An http_code of -2 shows the localized network-unavailable text; any other
                // failure shows the server's error text as is.
                if (error.http_code == -2) {
                    view.showError(activity.getString(R.string.network_not_available));
                } else {
                    view.showError(error.error);
                }
            }

            @Override
            public void onSuccess(ApiResponse response) {
                // There are three outcomes: data that cannot be parsed, data that fails isValid,
                // or valid data, and only valid data is saved and closes the screen.
                LoginResponse parsedResponse = response.parseData(LoginResponse.class);
                if (parsedResponse == null) {
                    view.showError("Unknown response format");
                } else if (!parsedResponse.isValid()) {
                    view.showError("Invalid sign in data.");
                } else {
                    saveLoginResponse(parsedResponse);
                }
            }
        });
    }

    @Override
    public void detach() {
        super.detach();
        if (authManager != null) {
            authManager.clear();
        }
    }

    @Override
    public void attachView(LoginWithEmailView view) {
        super.attachView(view);
        view.setEmail(preferences.getString("recent_login_email"));
    }

    @Override
    public void login(String email, String pwd) {
        // The checks run in order and stop at the first failure, so only one error shows; a bad
        // email with a 3-character password reports only the email error. The password must be 8
        // to 20 characters inclusive: 7 or 21 is rejected, while 8 and 20 pass.
        if (!EmailValidator.isValid(email)) {
            view.showError(activity.getString(R.string.account_error_mail_invalid));
        } else if (pwd.length() < 8 || pwd.length() > 20) {
            view.showError(activity.getString(R.string.account_error_password_invalid));
        } else if (!NetworkUtils.isNetworkAvailable(activity)) {
            view.showError(activity.getString(R.string.network_not_available));
        } else {
            requestEmailLogin(email, pwd);
        }
    }

    @Override
    public void forgetPassword() {
        Intent intent = new Intent(activity, RetrievePasswordActivity.class);
        // Passes the email typed now, not the saved one.
        intent.putExtra("email", view.getEmail());
        activity.startActivity(intent);
    }
}

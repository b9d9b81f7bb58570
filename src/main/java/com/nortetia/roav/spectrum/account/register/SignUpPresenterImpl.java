/*
 * Checks sign-up input and sends the registration request. On success it stores the returned
 * session in the "account" preferences and finishes the activity with RESULT_OK. Checks run in a
 * fixed order (email, password length, network), so only the first rule that fails is shown. The
 * request callback runs on the main thread through AccountCallback, so it updates the view
 * directly. The policy methods open a web view activity with a URL and a title.
 */
package com.nortetia.roav.spectrum.account.register;

import android.app.Activity;
import android.content.Intent;

import com.nortetia.roav.base.util.NetworkUtils;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.account.AccountBasePresenter;
import com.nortetia.roav.spectrum.account.event.SignUpRequest;
import com.nortetia.roav.spectrum.account.event.SignUpResponse;
import com.nortetia.roav.spectrum.account.net.ApiResponse;
import com.nortetia.roav.spectrum.account.net.AccountCallback;
import com.nortetia.roav.spectrum.account.net.AuthRequestBuilder;
import com.nortetia.roav.spectrum.account.net.ResponseError;
import com.nortetia.roav.spectrum.base.RoavVivaWebViewActivity;
import com.nortetia.roav.spectrum.util2.ApiUrls;
import com.nortetia.roav.utils.prefs.SharedPrefs;
import com.nortetia.roav.utils.validation.EmailValidator;

import okhttp3.Request;

public class SignUpPresenterImpl extends AccountBasePresenter<SignUpView> implements SignUpPresenter {
    private SharedPrefs authStorage;
    /**
     * Extra key for the page address passed to RoavVivaWebViewActivity.
     */
    private final String uriKey = "uri";

    public SignUpPresenterImpl(Activity activity) {
        super(activity);
        authStorage = SharedPrefs.getInstance(activity, "account");
    }

    private void finishWithResult(int resultCode) {
        activity.setResult(resultCode);
        activity.finish();
    }

    /**
     * The stored "auth_token" is the value AuthRequestBuilder later sends as a header. The screen
     * is closed only after all fields have been written.
     */
    private void saveSession(SignUpResponse signUpResponse) {
        authStorage.putString("recent_login_email", signUpResponse.email);
        authStorage.putString("email", signUpResponse.email);
        authStorage.putString("auth_token", signUpResponse.auth_token);
        authStorage.putString("token_expires_at", signUpResponse.token_expires_at);
        authStorage.putString("nick_name", signUpResponse.nick_name);
        authStorage.putString("user_id", signUpResponse.user_id);
        authStorage.apply();
        finishWithResult(Activity.RESULT_OK);
    }

    private void requestSignUp(String email, String password, String nickName) {
        SignUpRequest request = new SignUpRequest(email, password, nickName);
        // Registration must not carry a token left from an earlier session, so the header added by
        // the constructor is removed. The tag appears in AccountCallback's log line.
        Request call = new AuthRequestBuilder()
                .withPath("registrations/")
                .withJsonBody(request)
                .removeAuthToken()
                .tag("sign-up").build();
        requestWithProgress(call, new AccountCallback() {
            @Override
            public void onError(ResponseError error) {
                view.showError(error.error);
            }

            @Override
            public void onSuccess(ApiResponse response) {
                // parseData returns null for an unreadable body or a missing "data" member, which
                // is reported as an unknown format; isValid decides whether the decoded fields can
                // be saved.
                SignUpResponse signUpResponse = response.parseData(SignUpResponse.class);
                if (signUpResponse == null) {
                    view.showError("Unknown response format");
                } else if (!signUpResponse.isValid()) {
                    view.showError("Invalid sign up data.");
                } else {
                    saveSession(signUpResponse);
                }

            }
        });
    }

    @Override
    public void attach(SignUpView view) {
        super.attach(view);
    }


    @Override
    public void signUp(String email, String password, String nickName) {
        if (!EmailValidator.isValid(email)) {
            view.showError(activity.getString(R.string.account_error_mail_invalid));
        } else if (password.length() < 8 || password.length() > 20) {
            view.showError(activity.getString(R.string.account_password_tip));
        } else if (!NetworkUtils.isNetworkAvailable(activity)) {
            view.showError(activity.getString(R.string.network_not_available));
        } else {
            requestSignUp(email, password, nickName);
        }
    }

    @Override
    public void showTermsOfService() {
        Intent intent = new Intent(activity, RoavVivaWebViewActivity.class);
        intent.putExtra(uriKey, ApiUrls.termsOfServiceUrl);
        intent.putExtra("title", activity.getString(R.string.terms_of_serivce));
        activity.startActivity(intent);
    }

    @Override
    public void showPrivacyPolicy() {
        Intent intent = new Intent(activity, RoavVivaWebViewActivity.class);
        intent.putExtra(uriKey, ApiUrls.privacyPolicyUrl);
        intent.putExtra("title", activity.getString(R.string.privacy_policy));
        activity.startActivity(intent);
    }

}

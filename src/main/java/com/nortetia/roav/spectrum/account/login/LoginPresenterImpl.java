/*
 * Runs every way into an account and stores the resulting session in the "account" prefs. Facebook
 * goes straight from the SDK token to the backend's third_party_sessions call. Google first trades
 * its server auth code at Google's token endpoint and then takes the same backend path. Sign-up
 * and e-mail login are separate screens started for request code 16. accountType is set when a
 * flow starts and is written next to the session, and the AuthManager is made on the first social
 * login and cleared in detach.
 */
package com.nortetia.roav.spectrum.account.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.nortetia.roav.auth.AuthManager;
import com.nortetia.roav.auth.facebook.FacebookAuthCallback;
import com.nortetia.roav.auth.google.GoogleAuthCallback;
import com.nortetia.roav.base.util.NetworkUtils;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.account.AccountBasePresenter;
import com.nortetia.roav.spectrum.account.event.GoogleAccessToken;
import com.nortetia.roav.spectrum.account.event.LoginResponse;
import com.nortetia.roav.spectrum.account.event.ThirdLoginRequest;
import com.nortetia.roav.spectrum.account.login.emailLogin.LoginWithEmailActivity;
import com.nortetia.roav.spectrum.account.net.AccountCallback;
import com.nortetia.roav.spectrum.account.net.ApiResponse;
import com.nortetia.roav.spectrum.account.net.AuthRequestBuilder;
import com.nortetia.roav.spectrum.account.net.ResponseError;
import com.nortetia.roav.spectrum.account.register.SignUpActivity;
import com.nortetia.roav.spectrum.util.AppConfig;
import com.nortetia.roav.utils.prefs.SharedPrefs;
import com.nortetia.roav.utils.toast.ToastUtils;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Presenter for the login screen. It runs Facebook and Google sign-in and opens sign-up or e-mail
 * login for a result. Every successful path ends by finishing the activity with RESULT_OK.
 */
public class LoginPresenterImpl extends AccountBasePresenter<LoginView> implements LoginPresenter {

    /**
     * Set when a login flow starts and saved to prefs on success: 0 Facebook, 1 Google, 2 e-mail
     * or sign-up. It holds the last flow started, so a late result records the type of whichever
     * button was tapped last.
     */
    private int accountType;
    /**
     * Opened on the same "account" prefs AccountHelper reads, so a saved session is what
     * isSignedIn sees.
     */
    private SharedPrefs preferences;
    /**
     * Null until ensureAuthManager runs; both social logins call it first.
     */
    private AuthManager authManager;

    public LoginPresenterImpl(Activity activity) {
        super(activity);
        preferences = SharedPrefs.getInstance(activity, "account");
    }

    /**
     * The result is set before finish so it goes back with the closing activity; both callers pass
     * RESULT_OK.
     */
    private void finishWithResult(int result) {
        activity.setResult(result);
        activity.finish();
    }

    /**
     * Writes all session fields and the account type in one apply, then closes the screen. The
     * e-mail is stored twice because "recent_login_email" pre-fills the e-mail login field next
     * time.
     */
    private void saveLoginResponse(LoginResponse response) {
        preferences.putString("recent_login_email", response.email);
        preferences.putString("email", response.email);
        preferences.putString("auth_token", response.auth_token);
        preferences.putString("token_expires_at", response.token_expires_at);
        // A null nick_name or user_id from the server removes that key rather than keeping an
        // older value, because putString with null removes.
        preferences.putString("nick_name", response.nick_name);
        preferences.putString("user_id", response.user_id);
        preferences.putInt("account_type", accountType);
        // The apply comes before finishWithResult, so the writes are queued before the screen
        // closes.
        preferences.apply();
        finishWithResult(Activity.RESULT_OK);
    }

    /**
     * Trades the Google server auth code for an access token at Google's token endpoint, then
     * hands that token to the backend.
     */
    private void exchangeGoogleCode(String code) {
        // Form-encoded OAuth 2.0 authorization_code grant; client_id is the one LoginAuthFactory
        // gives the Google launcher.
        FormBody body = new FormBody.Builder().add("grant_type", "authorization_code")
                .add("client_id", "YOUR_GOOGLE_CLIENT_ID")
                .add("client_secret", "YOUR_GOOGLE_CLIENT_SECRET")
                .add("redirect_uri", "https://localhost/roav_signin")
                .add("code", code)
                .build();
        // Built as a plain Request posted to AppConfig.GOOGLE_TOKEN_URL rather than through
        // AuthRequestBuilder, so no backend path or auth token header is added.
        requestWithProgress(new Request.Builder().url(AppConfig.GOOGLE_TOKEN_URL).post(body).tag("google-access-token").build(), new AccountCallback() {
            @Override
            public void onError(ResponseError error) {
                // Any error reported for the token request shows the Google auth message, not the
                // generic login failure.
                ToastUtils.showToast(activity, R.string.account_google_auth_failed);
            }

            @Override
            public void onSuccess(ApiResponse response) {
                super.onSuccess(response);
                // parseBody reads the whole reply, because Google's token reply is not wrapped in
                // "data" like the backend's.
                GoogleAccessToken token = response.parseBody(GoogleAccessToken.class);
                // A success reply without an access token is treated as an auth failure.
                if (token == null || token.access_token == null) {
                    ToastUtils.showToast(activity, R.string.account_google_auth_failed);
                } else {
                    // The provider name "google" goes into ThirdLoginRequest and into the request
                    // tag "auth-google".
                    loginWithThirdParty("google", token.access_token);
                }
            }
        });
    }

    /**
     * Opens a backend session from a provider token. The auth token header is removed because no
     * session exists yet. Only a parsed, valid response is saved; otherwise the screen stays open
     * and shows that sign-in failed.
     */
    private void loginWithThirdParty(String provider, String accessToken) {
        // The tag becomes "auth-facebook" or "auth-google", naming the request after its provider.
        requestWithProgress(new AuthRequestBuilder().withPath("third_party_sessions/").withJsonBody(new ThirdLoginRequest(provider, accessToken)).removeAuthToken().tag("auth-" + provider).build(), new AccountCallback() {
            @Override
            public void onError(ResponseError error) {
                ToastUtils.showToast(activity, activity.getString(R.string.login_failed));
            }

            @Override
            public void onSuccess(ApiResponse response) {
                // The check below covers both a null parse result and a session with an empty
                // token.
                LoginResponse loginResponse = response.parseData(LoginResponse.class);
                if (loginResponse != null && loginResponse.isValid()) {
                    // saveLoginResponse also finishes the screen, so nothing should run after it
                    // here.
                    saveLoginResponse(loginResponse);
                } else {
                    // A reply that parses but has no auth token ends here, with the same message
                    // as a request error.
                    ToastUtils.showToast(activity, activity.getString(R.string.login_failed));
                }
            }
        });
    }

    /**
     * True only if the Facebook app package is installed; one uninstalled with its data kept does not
     * count.
     */
    private boolean isFacebookInstalled() {
        try {
            // Flag 0 asks for no extra data; only whether the lookup succeeds matters.
            activity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Created on the first social login and reused after that. detach clears it only if one was
     * made.
     */
    private void ensureAuthManager() {
        if (authManager == null) {
            authManager = new AuthManager(new LoginAuthFactory());
        }
    }

    @Override
    public void detach() {
        super.detach();
        if (authManager != null) {
            authManager.clear();
        }
    }

    /**
     * Sign-up and e-mail login both return under code 16. The e-mail screen stores the session
     * fields itself, so only the account type is added here. Any result but RESULT_OK keeps this
     * screen open.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // 16 is the request code used for both sign-up and e-mail login
        if (requestCode == 16) {
            if (resultCode == Activity.RESULT_OK) {
                // Written with its own apply because the e-mail screen has already stored the
                // session keys; accountType is 2 from openSignUp or openEmailLogin.
                preferences.putInt("account_type", accountType).apply();
                finishWithResult(Activity.RESULT_OK);
            }
        }
    }

    @Override
    public void attachView(LoginView view) {
        super.attachView(view);
    }

    @Override
    public void loginFacebook() {
        // Network is checked before the Facebook app, so an offline user sees the network message.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToast(activity, R.string.no_net);
        } else if (!isFacebookInstalled()) {
            // Without the app, login stops here with a message and no sign-in attempt.
            ToastUtils.showToast(activity, activity.getString(R.string.has_install_face_book));
        } else {
            // Set only after both checks pass, so a rejected attempt leaves the previous type in
            // place.
            accountType = 0;
            ensureAuthManager();
            // The "facebook" identity makes LoginAuthFactory build the Facebook launcher; the
            // callback receives the SDK's LoginResult.
            authManager.authenticate(activity, "facebook", new FacebookAuthCallback() {
                @Override
                protected void onSuccess(LoginResult result) {
                    super.onSuccess(result);
                    // A null anywhere in this chain counts as an auth failure.
                    if (result == null || result.getAccessToken() == null || result.getAccessToken().getToken() == null) {
                        ToastUtils.showToast(activity, R.string.account_error_auth_failed);
                    } else {
                        // The Facebook access token is sent as it is; the backend reply carries
                        // the session.
                        loginWithThirdParty("facebook", result.getAccessToken().getToken());
                    }
                }

                @Override
                protected void onError(Exception error) {
                    super.onError(error);
                    // SDK errors get the generic login_failed message, while a result missing its
                    // token gets account_error_auth_failed.
                    ToastUtils.showToast(activity, activity.getString(R.string.login_failed));
                }
            });

        }
    }

    @Override
    public void loginGoogle() {
        // Google login has only the network check, no installed-app check.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToast(activity, R.string.no_net);
        } else {
            // Set after the network check, so an offline tap keeps the previous type.
            accountType = 1;
            ensureAuthManager();
            // The "google" identity selects the GoogleAuthLauncher with the client id from
            // LoginAuthFactory.
            authManager.authenticate(activity, "google", new GoogleAuthCallback() {
                @Override
                protected void onSuccess(GoogleSignInAccount result) {
                    super.onSuccess(result);
                    // Without a server auth code there is nothing to exchange, so this counts as
                    // an auth failure.
                    if (result == null || result.getServerAuthCode() == null) {
                        ToastUtils.showToast(activity, R.string.account_error_auth_failed);
                    } else {
                        // Two requests follow, each under progress: the code exchange at Google,
                        // then the backend session.
                        exchangeGoogleCode(result.getServerAuthCode());
                    }
                }

                @Override
                protected void onError(Exception error) {
                    super.onError(error);
                    ToastUtils.showToast(activity, activity.getString(R.string.login_failed));
                }
            });
        }
    }

    @Override
    public void openSignUp() {
        // Uses the same request code 16 as e-mail login, and handleActivityResult treats both
        // alike.
        accountType = 2;
        Intent intent = new Intent(activity,SignUpActivity.class);
        activity.startActivityForResult(intent,16);
    }

    @Override
    public void openEmailLogin() {
        accountType = 2;
        Intent intent = new Intent(activity,LoginWithEmailActivity.class);
        activity.startActivityForResult(intent,16);
    }

}

/*
 * Runs Google sign-in. The constructor builds a sign-in API client, auto-managed by the host
 * activity, and registers a local broadcast receiver. Setting a callback copies the API's sign-in
 * intent into extras for the translucent launch activity, which starts sign-in for a result and
 * rebroadcasts the returned data under AUTH_RESULT_ACTION. The receiver decodes that broadcast
 * into a sign-in result and reports either the account or a generic error. The client exists only
 * when a client id is present and the host is a FragmentActivity, and isReady reflects just that.
 */
package com.nortetia.roav.auth.google;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.nortetia.roav.auth.AuthCallback;
import com.nortetia.roav.auth.AuthLauncher;

public class GoogleAuthLauncher extends AuthLauncher<GoogleSignInAccount>
        implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * The launch activity sends its result under this action, and the receiver acts only on
     * broadcasts carrying it.
     */
    static final String AUTH_RESULT_ACTION = "com.nortetia.roav.auth.google.ACTION_RESULT";
    private GoogleApiClient apiClient;

    public GoogleAuthLauncher(Activity activity, GoogleAuthOptions options) {
        super(activity);
        String clientId = options.getClientId();
        // With an empty or null client id, neither the client nor the receiver is set up, so
        // isReady stays false.
        if (TextUtils.isEmpty(clientId)) {
            Log.e("GoogleAuthLauncher", "Google auth must have a clientId!");
        } else {
            if (activity instanceof FragmentActivity) {
                // The client id is passed both for the ID token and for the server auth code,
                // alongside the email, profile and app-data scope requests.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                        .requestIdToken(clientId)
                        .requestEmail()
                        .requestProfile()
                        .requestServerAuthCode(clientId)
                        .build();
                apiClient = new GoogleApiClient.Builder(this.activity)
                        .enableAutoManage((FragmentActivity) this.activity, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            } else {
                Log.e("GoogleAuthLauncher", "Google auth must attach a FragmentActivity");
            }
            // The receiver is registered whenever a client id exists, even if the activity check
            // failed and no client was built.
            LocalBroadcastManager.getInstance(this.activity)
                    .registerReceiver(resultReceiver, new IntentFilter(AUTH_RESULT_ACTION));
        }
    }

    private void handleResult(GoogleSignInResult result) {
        // A null result, a failed result, or a result without an account all become the same
        // generic exception, and the API status is not passed on.
        if (result != null && result.isSuccess() && result.getSignInAccount() != null) {
            notifySuccess(result.getSignInAccount());
        } else {
            notifyError(new Exception("Auth Error!"));
        }
    }

    @Override
    protected void setCallback(AuthCallback<GoogleSignInAccount> callback) {
        super.setCallback(callback);
        // The sign-in intent itself is not sent. Its extras, action and component are copied under
        // the keys "action" and "componentName" so the launch activity can rebuild it.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        Intent launchIntent = new Intent(activity, TranslucentGoogleLaunchActivity.class);
        launchIntent.putExtras(signInIntent.getExtras());
        launchIntent.putExtra("action", signInIntent.getAction());
        launchIntent.putExtra("componentName", signInIntent.getComponent());
        activity.startActivity(launchIntent);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    protected boolean isReady() {
        return apiClient != null;
    }

    @Override
    protected void release() {
        // Unregistering comes before super.release, because the broadcast manager is looked up
        // from the activity that release then nulls.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(resultReceiver);
        super.release();
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AUTH_RESULT_ACTION.equals(intent.getAction())) {
                handleResult(Auth.GoogleSignInApi.getSignInResultFromIntent(intent));
            }
        }
    };
}

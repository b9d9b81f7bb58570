/*
 * Drives Facebook login through the SDK login manager and relays the outcome to the attached
 * callback. The constructor sets the app id, initialises the SDK, stores the permissions and a new
 * callback manager in static fields, and registers this object for login results. Setting a
 * callback opens the translucent launch activity, which calls launchLogin and feeds its activity
 * result to handleActivityResult. The static manager then invokes onSuccess, onCancel or onError
 * here.
 */
package com.nortetia.roav.auth.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nortetia.roav.auth.AuthCallback;
import com.nortetia.roav.auth.AuthLauncher;

import java.util.Collection;

public class FacebookAuthLauncher extends AuthLauncher<LoginResult> implements FacebookCallback<LoginResult> {
    /**
     * This field is static so the launch activity can reach it without a launcher reference; each
     * new launcher replaces it and release nulls it.
     */
    private static CallbackManager callbackManager;
    private static Collection<String> permissions;
    private LoginManager loginManager;

    public FacebookAuthLauncher(Activity activity, FacebookAuthOptions options) {
        super(activity);
        FacebookSdk.setApplicationId(options.getAppId());
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        permissions = options.getPermissions();
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, this);
    }

    /**
     * Results that arrive after release are dropped, because the manager is null by then.
     */
    static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if(callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    static void launchLogin(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    @Override
    public void onCancel() {
        notifyMessage("Auth cancelled.");
    }

    @Override
    public void onError(FacebookException facebookException) {
        // For this exception type, when a current access token exists, the login manager logs out
        // and the login screen is relaunched; every other failure goes to notifyError.
        if(facebookException instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
            activity.startActivity(new Intent(activity, TranslucentFacebookLaunchActivity.class));
        } else {
            notifyError(facebookException);
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        notifySuccess(loginResult);
    }

    @Override
    protected void setCallback(AuthCallback<LoginResult> callback) {
        super.setCallback(callback);
        activity.startActivity(new Intent(activity, TranslucentFacebookLaunchActivity.class));
    }

    @Override
    protected boolean isReady() {
        // Because permissions and the manager are shared statics, this turns false for every
        // instance once any launcher is released.
        return activity != null && callbackManager != null && permissions != null;
    }

    @Override
    protected void release() {
        super.release();
        // Unregistering happens before the static manager is nulled, since the call needs that
        // manager reference.
        loginManager.unregisterCallback(callbackManager);
        callbackManager = null;
        permissions = null;
    }
}

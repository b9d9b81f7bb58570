package com.nortetia.roav.auth.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.f;
import com.facebook.g;
import com.facebook.h;
import com.facebook.j;
import com.facebook.login.l;
import com.facebook.login.n;
import com.nortetia.roav.auth.AuthCallback;
import com.nortetia.roav.auth.AuthLauncher;

import java.util.Collection;

/**
 * callbackManager and permissions are static so the translucent activity can reach them without an
 * instance; a newer launcher overwrites them for all.
 */
public class FacebookAuthLauncher extends AuthLauncher<n> implements h<n> {
    private static f callbackManager;
    private static Collection<String> permissions;
    private l loginManager;

    public FacebookAuthLauncher(Activity activity, FacebookAuthOptions options) {
        super(activity);
        com.facebook.n.a(options.getAppId());
        com.facebook.n.a(activity.getApplicationContext());
        permissions = options.getPermissions();
        callbackManager = f.a_2.a();
        loginManager = l.c();
        loginManager.a(callbackManager, this);
    }

    static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Null after release(), so late results are ignored.
        if(callbackManager != null) {
            callbackManager.a(requestCode, resultCode, data);
        }
    }

    static void launchLogin(Activity activity) {
        l.c().a(activity, permissions);
    }

    @Override
    public void a() {
        // Reported as a message, not an error.
        notifyMessage("Auth cancelled.");
    }

    @Override
    public void a(j facebookException) {
        // For this exception type, when a_2.a() is non-null, d() is called on the login manager
        // and the login screen is relaunched; every other failure goes to notifyError.
        if(facebookException instanceof g && com.facebook.a_2.a() != null) {
            l.c().d();
            activity.startActivity(new Intent(activity, TranslucentFacebookLaunchActivity.class));
        } else {
            notifyError(facebookException);
        }
    }

    @Override
    public void a(n loginResult) {
        notifySuccess(loginResult);
    }

    @Override
    protected void setCallback(AuthCallback<n> callback) {
        super.setCallback(callback);
        // The callback is stored first so results from the launched screen reach it.
        activity.startActivity(new Intent(activity, TranslucentFacebookLaunchActivity.class));
    }

    @Override
    protected boolean isReady() {
        // Checks the shared statics too, so releasing any instance makes every instance not ready.
        return activity != null && callbackManager != null && permissions != null;
    }

    @Override
    protected void release() {
        super.release();
        // Must run before callbackManager is nulled, since it takes that value.
        loginManager.a(callbackManager);
        callbackManager = null;
        permissions = null;
    }
}

// Stand-in for the Facebook SDK's LoginManager. Facebook login is a service not rebuilt here: the login
// screen is started for a result under the SDK's login request code with an action nothing on this
// machine handles; when that result comes back through the callback manager, RESULT_OK signs in the
// one stand-in user (token AccessToken.STAND_IN_USER_TOKEN), RESULT_CANCELED cancels, anything else is
// an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /**
     * The SDK's login request code (0xface).
     */
    public static final int LOGIN_REQUEST_CODE = 0xface;
    static final String LOGIN_ACTION = "com.facebook.LOGIN";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    // Every OK result signs in the same fixed token, whereas the SDK reads the
                    // token from the returned login data.
                    AccessToken accessToken = new AccessToken(AccessToken.STAND_IN_USER_TOKEN);
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Unexpected login result " + resultCode));
                }
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        if (callbackManager != null) {
            callbackManager.unregisterCallback(LOGIN_REQUEST_CODE);
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION)
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        // Only the token is cleared here; the SDK also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }
}

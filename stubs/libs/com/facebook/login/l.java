// Stand-in for the Facebook SDK's LoginManager (kept under its obfuscated name l): c() is getInstance,
// a(f, h) registerCallback, a(f) unregisterCallback, a(Activity, Collection) logInWithReadPermissions,
// d() logOut. Facebook login is a service not rebuilt here: the login screen is started for a result
// under the SDK's login request code with an action nothing on this machine handles; when that result
// comes back through the callback manager, RESULT_OK signs in the one stand-in user (token
// a_2.STAND_IN_USER_TOKEN), RESULT_CANCELED cancels, anything else is an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.a_2;
import com.facebook.f;
import com.facebook.h;
import com.facebook.j;

import java.util.ArrayList;
import java.util.Collection;

public class l {
    /**
     * The SDK's login request code (0xface).
     */
    public static final int LOGIN_REQUEST_CODE = 0xface;
    static final String LOGIN_ACTION = "com.facebook.LOGIN";
    private static final l INSTANCE = new l();

    public static l c() {
        return INSTANCE;
    }

    public void a(f callbackManager, final h<n> callback) {
        callbackManager.register(LOGIN_REQUEST_CODE, new f.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    a_2 accessToken = new a_2(a_2.STAND_IN_USER_TOKEN);
                    a_2.a(accessToken);
                    callback.a(new n(accessToken));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.a();
                } else {
                    callback.a(new j("Unexpected login result " + resultCode));
                }
            }
        });
    }

    public void a(f callbackManager) {
        if (callbackManager != null) {
            callbackManager.unregister(LOGIN_REQUEST_CODE);
        }
    }

    public void a(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION)
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void d() {
        a_2.a((a_2) null);
    }
}

/*
 * Gives the AuthSessionCache a sign-in launcher for each provider name, used when
 * LoginPresenterImpl calls AuthManager.authenticate with "facebook" or "google". The Facebook
 * launcher asks for profile and e-mail permissions under an app id. The Google launcher gets a
 * client id, the same string LoginPresenterImpl sends when it exchanges the server auth code.
 */
package com.nortetia.roav.spectrum.account.login;

import android.app.Activity;

import com.nortetia.roav.auth.AuthLauncher;
import com.nortetia.roav.auth.AuthSessionCache;
import com.nortetia.roav.auth.facebook.FacebookAuthLauncher;
import com.nortetia.roav.auth.facebook.FacebookAuthOptions;
import com.nortetia.roav.auth.google.GoogleAuthLauncher;
import com.nortetia.roav.auth.google.GoogleAuthOptions;

import java.util.Arrays;
import java.util.Collection;

/**
 * Creates the "facebook" and "google" launchers. The app id and client id are placeholders; the
 * client id is the one LoginPresenterImpl sends to Google's token endpoint.
 */
public class LoginAuthFactory extends AuthSessionCache {

    @Override
    protected AuthLauncher createLauncher(String identity, Activity activity) {
        if ("facebook".equals(identity)) {
            return new FacebookAuthLauncher(activity, new FacebookAuthOptions() {
                @Override
                public Collection<String> getPermissions() {
                    // The session keeps the user's e-mail and name.
                    return Arrays.asList("public_profile", "email");
                }

                @Override
                public String getAppId() {
                    return "YOUR_FACEBOOK_APP_ID";
                }
            });
        } else if ("google".equals(identity)) {
            return new GoogleAuthLauncher(activity, new GoogleAuthOptions() {
                @Override
                public String getClientId() {
                    return "YOUR_GOOGLE_CLIENT_ID";
                }
            });
        }
        // Any other name yields null; the presenter only ever passes these two.
        return null;
    }
}

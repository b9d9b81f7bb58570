// Stand-in for Google Play services' GoogleSignInApi. Google sign-in is a service not rebuilt here: the
// sign-in intent names Google's sign-in action, which nothing on this machine handles, and any result
// handed back from it is the one stand-in user with the server auth code this stand-in issues, unless
// the result carries another code ("serverAuthCode"). The app trades the code at the token endpoint
// (AppConfig.GOOGLE_TOKEN_URL), which the tests point at AppServer; it accepts only the issued code.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String STAND_IN_SERVER_AUTH_CODE = "stand-in-google-server-auth-code";

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getSignInOptions();
        return new Intent(SIGN_IN_ACTION).putExtra("serverClientId", options == null ? null : options.serverClientId);
    }

    /**
     * Null for no data, as in the real API; otherwise the stand-in user's account, with the code the
     * data carries if any.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String code = data.getStringExtra("serverAuthCode");
        // Any non-null data succeeds here, whereas Play services read a status from it and may
        // report failure.
        return new GoogleSignInResult(new GoogleSignInAccount(code == null ? STAND_IN_SERVER_AUTH_CODE : code));
    }
}

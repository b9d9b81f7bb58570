// Stand-in for the Facebook SDK's AccessToken. Facebook login is a service not rebuilt here: its one
// stand-in user signs in with the fixed token STAND_IN_USER_TOKEN.
package com.facebook;

public final class AccessToken {
    /**
     * Stand-in only: the access token of the one stand-in Facebook user.
     */
    public static final String STAND_IN_USER_TOKEN = "stand-in-facebook-user-token";
    /**
     * Held only in memory here; the SDK also caches the current token across app restarts.
     */
    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}

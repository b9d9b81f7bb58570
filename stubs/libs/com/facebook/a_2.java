// Stand-in for the Facebook SDK's AccessToken (kept under its obfuscated name a_2): a() is
// getCurrentAccessToken, b() getToken. Facebook login is a service not rebuilt here: its one stand-in
// user signs in with the fixed token STAND_IN_USER_TOKEN.
package com.facebook;

public final class a_2 {
    /**
     * Stand-in only: the access token of the one stand-in Facebook user.
     */
    public static final String STAND_IN_USER_TOKEN = "stand-in-facebook-user-token";
    private static a_2 current;
    private final String token;

    public a_2(String token) {
        this.token = token;
    }

    public static a_2 a() {
        return current;
    }

    /**
     * Stand-in only: setCurrentAccessToken, used by the login manager.
     */
    public static void a(a_2 accessToken) {
        current = accessToken;
    }

    public String b() {
        return token;
    }
}

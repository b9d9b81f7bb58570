// Stand-in for the Facebook SDK's LoginResult (kept under its obfuscated name n): a() is
// getAccessToken.
package com.facebook.login;

import com.facebook.a_2;

public class n {
    private final a_2 accessToken;

    public n(a_2 accessToken) {
        this.accessToken = accessToken;
    }

    public a_2 a() {
        return accessToken;
    }
}

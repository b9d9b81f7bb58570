// Stand-in for the Facebook SDK's FacebookAuthorizationException (kept under its obfuscated name g):
// the FacebookException subtype for an authorization failure.
package com.facebook;

public class g extends j {

    public g(String message) {
        super(message);
    }
}

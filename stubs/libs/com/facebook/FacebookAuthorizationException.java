// Stand-in for the Facebook SDK's FacebookAuthorizationException: the FacebookException subtype for an
// authorization failure.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}

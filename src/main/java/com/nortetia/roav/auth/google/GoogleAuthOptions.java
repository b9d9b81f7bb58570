/*
 * Supplies the OAuth client id used for both the ID token and the server auth code.
 */
package com.nortetia.roav.auth.google;

public interface GoogleAuthOptions {
    String getClientId();
}

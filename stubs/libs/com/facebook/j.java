// Stand-in for the Facebook SDK's FacebookException (kept under its obfuscated name j).
package com.facebook;

public class j extends RuntimeException {

    public j(String message) {
        super(message);
    }
}

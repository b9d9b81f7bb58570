/*
 * The error value given to onError. It is either decoded by Gson from a 4xx body or built locally
 * with one of the CODE_* constants as err_code.
 */
package com.nortetia.roav.spectrum.account.net;

import android.support.annotation.Keep;

@SuppressWarnings({"unused", "WeakerAccess"})
@Keep
public class ResponseError {
    public static final String CODE_IO = "io";
    public static final String CODE_REQUEST = "request";
    public static final String CODE_PARSE = "parse";
    public static final String CODE_SERVER_ERROR = "server_error";
    // Field names double as the JSON keys Gson matches, so renaming them breaks decoding of server
    // errors.
    public int http_code;
    public String err_code;
    public String error;

    public ResponseError(int http_code, String err_code, String error) {
        this.http_code = http_code;
        this.err_code = err_code;
        this.error = error;
    }
}

/*
 * Main-thread task for a 4xx response whose body could not be decoded as a ResponseError; run
 * passes the HTTP status to dispatchParseError.
 */
package com.nortetia.roav.spectrum.account.net;

final class ParseErrorTask implements Runnable {
    private final AccountCallback callback;
    private final int code;

    private ParseErrorTask(AccountCallback callback, int code) {
        this.callback = callback;
        this.code = code;
    }

    public static Runnable create(AccountCallback callback, int code) {
        return new ParseErrorTask(callback, code);
    }

    @Override
    public void run() {
        callback.dispatchParseError(code);
    }
}

/*
 * Main-thread task for a 2xx response; run passes the status and the body string read earlier to
 * dispatchResponse, which wraps them in an ApiResponse for onSuccess.
 */
package com.nortetia.roav.spectrum.account.net;

final class SuccessTask implements Runnable {
    private final AccountCallback callback;
    private final int code;
    private final String body;

    private SuccessTask(AccountCallback callback, int code, String body) {
        this.callback = callback;
        this.code = code;
        this.body = body;
    }

    public static Runnable create(AccountCallback callback, int code, String body) {
        return new SuccessTask(callback, code, body);
    }

    @Override
    public void run() {
        callback.dispatchResponse(code, body);
    }
}

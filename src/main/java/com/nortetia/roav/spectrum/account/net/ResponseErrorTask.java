/*
 * Main-thread task that passes a ResponseError, decoded from a 4xx body, to the callback unchanged
 * through dispatchError.
 */
package com.nortetia.roav.spectrum.account.net;

final class ResponseErrorTask implements Runnable {
    private final AccountCallback callback;
    private final ResponseError error;

    private ResponseErrorTask(AccountCallback callback, ResponseError error) {
        this.callback = callback;
        this.error = error;
    }

    public static Runnable create(AccountCallback callback, ResponseError error) {
        return new ResponseErrorTask(callback, error);
    }

    @Override
    public void run() {
        callback.dispatchError(error);
    }
}

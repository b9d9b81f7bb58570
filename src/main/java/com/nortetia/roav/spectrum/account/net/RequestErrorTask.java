/*
 * Main-thread task for a request that failed before any response arrived; run forwards the
 * throwable to dispatchRequestError, which maps it to a code and message.
 */
package com.nortetia.roav.spectrum.account.net;

final class RequestErrorTask implements Runnable {
    private final AccountCallback callback;
    private final Throwable throwable;

    private RequestErrorTask(AccountCallback callback, Throwable throwable) {
        this.callback = callback;
        this.throwable = throwable;
    }

    public static Runnable create(AccountCallback callback, Throwable throwable) {
        return new RequestErrorTask(callback, throwable);
    }

    @Override
    public void run() {
        callback.dispatchRequestError(throwable);
    }
}

/*
 * Main-thread task for any status outside 2xx and 4xx; run has the callback build a server_error
 * ResponseError that carries that status.
 */
package com.nortetia.roav.spectrum.account.net;

final class ServerErrorTask implements Runnable {
    private final AccountCallback callback;
    private final int code;

    private ServerErrorTask(AccountCallback callback, int code) {
        this.callback = callback;
        this.code = code;
    }

    public static Runnable create(AccountCallback callback, int code) {
        return new ServerErrorTask(callback, code);
    }

    @Override
    public void run() {
        callback.dispatchServerError(code);
    }
}

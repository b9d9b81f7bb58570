/*
 * Receives one launcher's outcome: a success value, a failure, or a text message.
 */
package com.nortetia.roav.auth;

public abstract class AuthCallback<T> {
    protected abstract void onSuccess(T data);

    protected abstract void onError(Exception e);

    protected abstract void onMessage(String m);
}

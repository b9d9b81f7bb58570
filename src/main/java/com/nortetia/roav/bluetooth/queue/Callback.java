/*
 * Generic consumer interface; implementers decide what each received value triggers.
 */
package com.nortetia.roav.bluetooth.queue;

/**
 * Single-method callback that is handed one received value of type T.
 */
public interface Callback<T> {
    void accept(T received);
}

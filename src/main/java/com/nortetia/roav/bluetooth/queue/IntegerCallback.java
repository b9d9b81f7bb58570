package com.nortetia.roav.bluetooth.queue;

/**
 * Callback fixed to Integer so callers can subclass without naming the generic.
 */
public abstract class IntegerCallback implements Callback<Integer> {
}

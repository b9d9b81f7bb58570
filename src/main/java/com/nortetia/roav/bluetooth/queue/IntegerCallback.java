package com.nortetia.roav.bluetooth.queue;

/**
 * Callback2 fixed to Integer so callers can subclass without naming the generic.
 */
public abstract class IntegerCallback implements Callback2<Integer> {
}

package com.nortetia.roav.bluetooth.queue;

/**
 * Callback2 fixed to String so callers can subclass without naming the generic.
 */
public abstract class StringCallback implements  Callback2<String>{
}

package com.nortetia.roav.bluetooth.queue;

/**
 * Callback fixed to String so callers can subclass without naming the generic.
 */
public abstract class StringCallback implements  Callback<String>{
}

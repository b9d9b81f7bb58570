package com.nortetia.roav.bluetooth.queue;

/**
 * Callback2 fixed to byte[] so callers can subclass without naming the generic.
 */
public abstract class ByteArrayCallback implements  Callback2<byte[]>{
}

package com.nortetia.roav.bluetooth.queue;

/**
 * Callback fixed to byte[] so callers can subclass without naming the generic. Subclasses
 * override accept, onReceive or onDataReceived; each passes the value on to the next.
 */
public abstract class ByteArrayCallback implements  Callback<byte[]>{

    @Override
    public void accept(byte[] received) {
        onReceive(received);
    }

    public void onReceive(byte[] received) {
        onDataReceived(received);
    }

    public void onDataReceived(byte[] received) {
    }
}

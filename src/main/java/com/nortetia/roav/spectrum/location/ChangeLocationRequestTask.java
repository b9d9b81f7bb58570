/*
 * Holds a strong reference to its LocationRecorder until the task runs. The private constructor
 * makes create the only way to get an instance.
 */
package com.nortetia.roav.spectrum.location;

/**
 * Posted by LocationRecorder so changeLocationRequest() runs after a delay.
 */
final class ChangeLocationRequestTask implements Runnable {
    private final LocationRecorder owner;

    private ChangeLocationRequestTask(LocationRecorder owner) {
        this.owner = owner;
    }

    public static Runnable create(LocationRecorder owner) {

        return new ChangeLocationRequestTask(owner);
    }

    @Override
    public void run() {
        owner.changeLocationRequest();
    }
}

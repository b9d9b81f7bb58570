package com.nortetia.roav.spectrum.location;

/**
 * Posted by LocationRecorder so changeLocationRequest() runs after a delay.
 */
final class StopLocatingTask implements Runnable {
    private final LocationRecorder owner;

    private StopLocatingTask(LocationRecorder owner) {
        this.owner = owner;
    }

    public static Runnable create(LocationRecorder owner) {

        return new StopLocatingTask(owner);
    }

    @Override
    public void run() {
        owner.changeLocationRequest();
    }
}

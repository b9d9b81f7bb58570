/*
 * A package-private runnable built only through create. run forwards the same stored message each
 * time it runs, on whichever thread runs it.
 */
package com.nortetia.roav.spectrum.ui.findcar;

final class TimeTextRunnable implements Runnable
{
    private final TimeClockActivity activity;
    private final String message;

    private TimeTextRunnable(TimeClockActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    /**
     * Runnable that hands a fixed message to the activity's setTimeText when run; it holds the
     * activity until then.
     */
    public static Runnable create(TimeClockActivity activity, String message) {
        return new TimeTextRunnable(activity, message);
    }


    @Override public void run() {
        activity.setTimeText(message);
    }
}

/*
 * Wraps FindCarMapFragment.IconAnimator.advanceIcon as a Runnable. Each run calls it once on the
 * running thread, and the wrapper holds the animator strongly.
 */
package com.nortetia.roav.spectrum.ui.findcar;

final class MapFragmentRunnable implements Runnable {
    private final FindCarMapFragment.IconAnimator holder;

    private MapFragmentRunnable(FindCarMapFragment.IconAnimator holder) {
        this.holder = holder;
    }

    public static Runnable create(FindCarMapFragment.IconAnimator holder) {
        return new MapFragmentRunnable(holder);
    }

    @Override
    public void run() {
        holder.advanceIcon();
    }
}

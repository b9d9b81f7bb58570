/*
 * Wraps FindCarMapFragment.refreshPositionAnimation as a Runnable. Each run calls it once, and the
 * wrapper keeps a strong reference to the fragment.
 */
package com.nortetia.roav.spectrum.ui.findcar;

final class MapUpdateRunnable implements Runnable {
    private final FindCarMapFragment fragment;

    private MapUpdateRunnable(FindCarMapFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(FindCarMapFragment fragment) {
        return new MapUpdateRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.refreshPositionAnimation();
    }
}

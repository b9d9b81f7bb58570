/*
 * Wraps FindCarMapFragment.initNearbyIcons as a Runnable. Each run calls it once, and the wrapper
 * keeps a strong reference to the fragment.
 */
package com.nortetia.roav.spectrum.ui.findcar;

final class MapRefreshRunnable implements Runnable {
    private final FindCarMapFragment fragment;

    private MapRefreshRunnable(FindCarMapFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(FindCarMapFragment fragment) {
        return new MapRefreshRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.initNearbyIcons();
    }
}

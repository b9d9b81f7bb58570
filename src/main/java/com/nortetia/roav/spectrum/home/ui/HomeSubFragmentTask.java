/*
 * Wraps a HomeSubFragment in a Runnable that, when run, passes it to
 * HomeFragmentStatusListener.refreshSubFragment, so a refresh can be queued and run later.
 */
package com.nortetia.roav.spectrum.home.ui;

final class HomeSubFragmentTask implements Runnable {
    private final HomeSubFragment fragment;

    private HomeSubFragmentTask(HomeSubFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HomeSubFragment fragment) {
        return new HomeSubFragmentTask(fragment);
    }

    @Override
    public void run() {
        HomeFragmentStatusListener.refreshSubFragment(fragment);
    }
}

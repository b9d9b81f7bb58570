/*
 * A stateless static helper. A page that is skipped here gets onShowPage only if this method is
 * called again.
 */
package com.nortetia.roav.spectrum.home.ui;

/**
 * Tells a home page it is shown, once it is attached. A page that is not added yet is skipped.
 */
public class HomeFragmentStatusListener {

    public static void refreshSubFragment(HomeSubFragment fragment) {
        if (fragment.isAdded()) {
            fragment.onShowPage();
        }
    }
}

/*
 * Forwards clicks on the map-location button to NormalFindView.dispatchLocateClick, which does
 * nothing while no locate listener is set.
 */
package com.nortetia.roav.spectrum.ui.view;

import android.view.View;

final class LocateListener implements View.OnClickListener {
    private final NormalFindView owner;

    private LocateListener(NormalFindView owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(NormalFindView owner) {
        return new LocateListener(owner);
    }

    @Override
    public void onClick(View v) {
        owner.dispatchLocateClick(v);
    }
}

package com.nortetia.roav.spectrum.ui.view;

import android.view.View;

/**
 * Forwards the picture button's click to the owner, which ignores it when no listener is set.
 */
final class TakePictureListener implements View.OnClickListener {
    private final NormalFindView owner;

    private TakePictureListener(NormalFindView owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(NormalFindView owner) {
        return new TakePictureListener(owner);
    }

    @Override
    public void onClick(View v) {
        owner.dispatchTakePictureClick(v);
    }
}

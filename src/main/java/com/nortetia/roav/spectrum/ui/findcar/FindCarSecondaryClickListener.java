package com.nortetia.roav.spectrum.ui.findcar;

import android.view.View;

/**
 * Forwards every click to the fragment's onTakePictureClick and keeps a strong reference to the
 * fragment.
 */
final class FindCarSecondaryClickListener implements View.OnClickListener {
    private final FindCarFragment fragment;

    private FindCarSecondaryClickListener(FindCarFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FindCarFragment fragment) {
        return new FindCarSecondaryClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onTakePictureClick(view);
    }
}

package com.nortetia.roav.spectrum.ui.findcar;

import android.view.View;

/**
 * Forwards every click to the fragment's onLocateClick and keeps a strong reference to the
 * fragment.
 */
final class FindCarTertiaryClickListener implements View.OnClickListener {
    private final FindCarFragment fragment;

    private FindCarTertiaryClickListener(FindCarFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FindCarFragment fragment) {
        return new FindCarTertiaryClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onLocateClick(view);
    }
}

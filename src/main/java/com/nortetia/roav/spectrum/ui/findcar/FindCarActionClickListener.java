/*
 * Adapts FindCarFragment.onAlertClick to View.OnClickListener, forwarding each click together with
 * its view. The listener keeps a strong reference to the fragment for as long as the view holds
 * it.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.view.View;

final class FindCarActionClickListener implements View.OnClickListener {
    private final FindCarFragment fragment;

    private FindCarActionClickListener(FindCarFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FindCarFragment fragment) {
        return new FindCarActionClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onAlertClick(view);
    }
}

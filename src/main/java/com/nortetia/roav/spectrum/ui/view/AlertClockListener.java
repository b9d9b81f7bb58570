/*
 * Forwards clicks on the clock-alert view to NormalFindView.dispatchAlertClockClick, which passes
 * them on only when a listener has been set.
 */
package com.nortetia.roav.spectrum.ui.view;

import android.view.View;

final class AlertClockListener implements View.OnClickListener {
    private final NormalFindView owner;

    private AlertClockListener(NormalFindView owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(NormalFindView owner) {
        return new AlertClockListener(owner);
    }

    @Override
    public void onClick(View v) {
        owner.dispatchAlertClockClick(v);
    }
}

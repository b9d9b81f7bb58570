/*
 * Click listener that hands every clicked view to the activity's toggleProcessState. The private
 * constructor leaves create as the only way to build one, and the activity is held strongly for as
 * long as the listener lives.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.view.View;

final class SettingConfigClickListener implements View.OnClickListener {
    private final SettingConfigActivity activity;

    private SettingConfigClickListener(SettingConfigActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingConfigActivity activity) {
        return new SettingConfigClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.toggleProcessState(view);
    }
}

package com.nortetia.roav.spectrum.ui.findcar;

import android.view.View;

/**
 * Forwards every click to the activity's closeScreen and keeps a strong reference to the
 * activity.
 */
final class MapRecordSecondaryClickListener implements View.OnClickListener {
    private final MapRecordLocationActivity activity;

    private MapRecordSecondaryClickListener(MapRecordLocationActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MapRecordLocationActivity activity) {
        return new MapRecordSecondaryClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.closeScreen(view);
    }
}

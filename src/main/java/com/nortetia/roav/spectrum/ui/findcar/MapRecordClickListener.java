/*
 * Adapts MapRecordLocationActivity.confirmLocation to View.OnClickListener, passing the clicked
 * view through. It keeps a strong reference to the activity while the view holds the listener.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.view.View;

final class MapRecordClickListener implements View.OnClickListener {
    private final MapRecordLocationActivity activity;

    private MapRecordClickListener(MapRecordLocationActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MapRecordLocationActivity activity) {
        return new MapRecordClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.confirmLocation(view);
    }
}

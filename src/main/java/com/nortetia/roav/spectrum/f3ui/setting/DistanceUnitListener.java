/*
 * Adapts the segmented control's selection callback to F3SettingFragment: each change forwards the
 * old and new label to onDistanceUnitChanged, which stores the matching unit.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import com.nortetia.roav.spectrum.f3ui.views.AndroidSegmentedControlView;

final class DistanceUnitListener implements AndroidSegmentedControlView.OnSelectionChangedListener {
    private final F3SettingFragment fragment;

    private DistanceUnitListener(F3SettingFragment fragment) {
        this.fragment = fragment;
    }

    public static AndroidSegmentedControlView.OnSelectionChangedListener of(F3SettingFragment fragment) {
        return new DistanceUnitListener(fragment);
    }

    @Override
    public void onSelectionChanged(String oldValue, String newValue) {
        fragment.onDistanceUnitChanged(oldValue, newValue);
    }
}

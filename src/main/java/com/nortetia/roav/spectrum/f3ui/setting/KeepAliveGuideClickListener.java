/*
 * Forwards clicks on the auto-connect row to F3SettingFragment.openKeepAliveGuide. The fragment
 * sets this listener only when auto-connect is on and keep-alive has already been triggered with a
 * primary task.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import android.view.View;

final class KeepAliveGuideClickListener implements View.OnClickListener {
    private final F3SettingFragment fragment;

    private KeepAliveGuideClickListener(F3SettingFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener of(F3SettingFragment fragment) {
        return new KeepAliveGuideClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.openKeepAliveGuide(v);
    }
}

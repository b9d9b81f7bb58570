/*
 * Forwards clicks on the auto-connect switch to F3SettingFragment.toggleAutoConnect, passing the
 * clicked view; the private constructor means instances come only from the static of factory.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import android.view.View;

final class AutoConnectClickListener implements View.OnClickListener {
    private final F3SettingFragment fragment;

    private AutoConnectClickListener(F3SettingFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener of(F3SettingFragment fragment) {
        return new AutoConnectClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.toggleAutoConnect(v);
    }
}

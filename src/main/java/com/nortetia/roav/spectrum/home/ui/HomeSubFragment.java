/*
 * Base for pages shown inside the home screen. Subclasses get two empty hooks, onShowPage and
 * onHidePage, to override. The lifecycle overrides only log the callback name under tag and pass
 * through to the base fragment. onStart and onStop are final, so a subclass cannot override them
 * and has to react to page visibility through the hooks.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortetia.roav.spectrum.base.BaseRoavVivaFragment;
import com.nortetia.roav.spectrum.util.AppLogger;

public abstract class HomeSubFragment extends BaseRoavVivaFragment {

    /**
     * Empty default hook that a subclass overrides to act when its page is shown.
     */
    public void onShowPage() {
    }

    public void onHidePage() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppLogger.debug(tag, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.debug(tag, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        AppLogger.debug(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        AppLogger.debug(tag, "onDestroyView");
        super.onDestroyView();
    }

    /**
     * Deprecated and only delegating; unlike onStart and onStop it is neither final nor logged, so
     * a subclass can still override it.
     */
    @Deprecated
    @Override
    public void onResume() {
        super.onResume();
    }

    @Deprecated
    @Override
    public final void onStart() {
        AppLogger.debug(tag, "onStart");
        super.onStart();
    }

    @Deprecated
    @Override
    public final void onStop() {
        AppLogger.debug(tag, "onStop");
        super.onStop();
    }
}

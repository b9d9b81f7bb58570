/*
 * Exposes FindCarFragment's static linearInterpolation as an Android Interpolator, so that
 * animations can take it wherever an Interpolator is expected.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.view.animation.Interpolator;

/**
 * Stateless shared instance; each animation fraction is passed through
 * FindCarFragment.linearInterpolation.
 */
final class FindCarInterpolator implements Interpolator {
    /**
     * Created eagerly when the class loads. Having no fields, one instance serves every animation.
     */
    private static final FindCarInterpolator instance = new FindCarInterpolator();

    private FindCarInterpolator() {
    }

    public static Interpolator getInstance() {
        return instance;
    }

    @Override
    public float getInterpolation(float input) {
        return FindCarFragment.linearInterpolation(input);
    }
}

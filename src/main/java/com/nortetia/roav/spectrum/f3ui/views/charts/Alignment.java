/*
 * Nine anchor positions that TextRenderer.layoutText turns into text offsets from a point.
 */
package com.nortetia.roav.spectrum.f3ui.views.charts;

public enum Alignment {
    LEFT_TOP,
    LEFT_CENTER,
    LEFT_BOTTOM,
    RIGHT_TOP,
    RIGHT_CENTER,
    RIGHT_BOTTOM,
    CENTER_TOP,
    CENTER_BOTTOM,
    CENTER
}

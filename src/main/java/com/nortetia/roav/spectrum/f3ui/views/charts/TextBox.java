/*
 * Result of a text layout: baseline draw point, text size and bounds; offsetBy moves point and
 * bounds together and returns this.
 */
package com.nortetia.roav.spectrum.f3ui.views.charts;

import android.graphics.RectF;

public class TextBox {
    public float offsetX;
    public float offsetY;
    public float textWidth;
    public float textHeight;
    public RectF bounds = new RectF();

    public TextBox offsetBy(float dx, float dy) {
        this.offsetX += dx;
        this.offsetY += dy;
        this.bounds.offset(dx, dy);
        return this;
    }
}

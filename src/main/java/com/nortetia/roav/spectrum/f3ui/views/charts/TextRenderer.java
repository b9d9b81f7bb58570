/*
 * Positions a string around an anchor point. measureBox centers it horizontally and vertically on
 * the point, layoutText shifts it by half its size plus padding according to an Alignment, and
 * drawText draws it at the resulting baseline. One TextBox instance serves every call, so a
 * returned box is overwritten by the next layout.
 */
package com.nortetia.roav.spectrum.f3ui.views.charts;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextRenderer {
    private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private TextBox tmpBox = new TextBox();

    private TextBox measureBox(Paint paint, String text, float x, float y) {
        TextBox box = this.tmpBox;
        // Changes the caller's paint to centered alignment, which the horizontal offsets and
        // drawText depend on.
        paint.setTextAlign(Paint.Align.CENTER);
        float textWidth = paint.measureText(text);
        float textHeight = paint.getTextSize();
        box.textHeight = textHeight;
        box.textWidth = textWidth;
        paint.getFontMetrics(this.fontMetrics);
        // Ascent is negative, so this centers the glyphs on y; with ascent -20 and descent 5 the
        // baseline sits 7.5 px below y.
        float baselineOffset = -(this.fontMetrics.ascent + this.fontMetrics.descent) / 2.0F;
        box.offsetX = x;
        box.offsetY = y + baselineOffset;
        box.bounds.set(x - textWidth / 2.0F, y - textHeight / 2.0F, x + textWidth / 2.0F, y + textHeight / 2.0F);
        return box;
    }

    public TextBox layoutText(Paint paint, String text, float x, float y, float padding, Alignment alignment) {
        float dy = 0.0F;
        TextBox box = this.measureBox(paint, text, x, y);
        // Defaults serve LEFT_*: a positive dx puts the text's left edge padding px right of x, a
        // positive dy puts its top padding px below y; e.g. width 40 and padding 4 give dx 24.
        float dx = box.textWidth / 2.0F + padding;
        float halfHeight = box.textHeight / 2.0F + padding;
        switch (alignment) {
            case LEFT_CENTER:
                break;
            case LEFT_BOTTOM:
                dy = -halfHeight;
                break;
            case RIGHT_TOP:
                dx = -dx;
                dy = halfHeight;
                break;
            case RIGHT_CENTER:
                dx = -dx;
                break;
            case RIGHT_BOTTOM:
                dy = -halfHeight;
                dx = -dx;
                break;
            case CENTER_TOP:
                dx = 0.0F;
                dy = halfHeight;
                break;
            case CENTER_BOTTOM:
                dx = 0.0F;
                dy = -halfHeight;
                break;
            case CENTER:
                dx = 0.0F;
                break;
            case LEFT_TOP:
            default:
                dy = halfHeight;
                break;
        }

        return box.offsetBy(dx, dy);
    }

    public void drawText(Canvas canvas, Paint paint, String text, float x, float y, float padding, Alignment alignment) {
        TextBox box = this.layoutText(paint, text, x, y, padding, alignment);
        canvas.drawText(text, box.offsetX, box.offsetY, paint);
    }
}

/*
 * Reads the range and the hint from styled attributes in the constructor. onDraw paints the hint
 * on top of the standard NumberPicker drawing. The override of setOnValueChangedListener wraps a
 * listener that receives this class instead of a plain NumberPicker.
 */
package com.nortetia.roav.spectrum.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.NumberPicker;

import com.nortetia.roav.charger.spectrum.R;

/**
 * Number wheel whose range (npv_minValue..npv_maxValue) comes from the layout. A hint, such as a
 * unit, is drawn to the right of the selected number.
 */
public class NumberPickerView extends NumberPicker {
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String hintText;

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerView);
        setMinValue(array.getInt(R.styleable.NumberPickerView_npv_minValue, 0));
        // Both ends default to 0, so a layout without these attributes gives the range 0..0.
        setMaxValue(array.getInt(R.styleable.NumberPickerView_npv_maxValue, 0));
        hintText = array.getString(R.styleable.NumberPickerView_npv_hintText);
        // Recycling returns the TypedArray, so it must come after the last read.
        array.recycle();
        hintPaint.setColor(Color.parseColor("#555555"));
        // Converts 14 sp to pixels. For example, at a scaled density of 3.0 the text is 42 px.
        hintPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        // Without this flag the view may skip onDraw, and the hint would never appear.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hintText != null) {
            // The hint starts one and a half text sizes right of the centre, and its baseline sits
            // a third of a text size below the centre. At 300 × 200 px with 42 px text, it is
            // drawn at x = 213, y = 114.
            float x = getWidth() / 2 + hintPaint.getTextSize() * 1.5f;
            float y = getHeight() / 2 + hintPaint.getTextSize() / 3;
            canvas.drawText(hintText, x, y, hintPaint);
        }
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        invalidate();
    }

    /**
     * false leaves 0 out of the values, so the wheel starts at 1.
     */
    public void setAllZero(boolean allZero) {
        // When 0 is left out, the wheel starts at 1.
        setMinValue(allZero ? 0 : 1);
    }

    public String getContentByCurrValue() {
        // Gives the plain decimal value with no padding, for example 5 gives "5".
        return String.valueOf(getValue());
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Passes this view rather than the picker argument, so the listener gets the
                // NumberPickerView type.
                listener.onValueChange(NumberPickerView.this, oldVal, newVal);
            }
        });
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }
}

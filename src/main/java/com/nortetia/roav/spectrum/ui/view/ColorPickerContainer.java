/*
 * Keeps touches inside the color picker: each event stops ancestors from intercepting, passes to
 * the children, and is reported as consumed whatever the children return.
 */
package com.nortetia.roav.spectrum.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ColorPickerContainer extends RelativeLayout {

    private final static String TAG = ColorPickerContainer.class.getSimpleName();
    public ColorPickerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        getParent().requestDisallowInterceptTouchEvent(true);
        super.dispatchTouchEvent(event);
        // Returning true even when no child handled the down event keeps the rest of the gesture
        // coming here.
        return true;
    }


}

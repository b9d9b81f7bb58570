/*
 * ScrollView whose touch interception can be switched off with setScrollable. While it is false,
 * onInterceptTouchEvent returns false without asking ScrollView, so the view never takes touches
 * away from its children.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * a trick ScrollView that can lock the scroll action by the given switch
 */
public class TrickScrollView extends ScrollView {
    /**
     * Starts true, so the view acts as a plain ScrollView until it is switched off.
     */
    private boolean scrollable = true;

    public TrickScrollView(Context context) {
        super(context);
    }

    public TrickScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);

    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}

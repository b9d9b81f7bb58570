/*
 * ViewPager with the same switchable interception: while scrollable is false,
 * onInterceptTouchEvent returns false and the children keep their touches.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TrickViewPager extends ViewPager {
    private boolean scrollable = true;

    public TrickViewPager(Context context) {
        super(context);
    }

    public TrickViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An exception from ViewPager's interception is swallowed and treated as not intercepting,
        // so it never escapes the touch dispatch.
        try {
            return scrollable && super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            //ignore
        }
        return false;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}

package com.nortetia.roav.spectrum.home.ui;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * A DrawerLayout that listens to its own drawer so the drawer stays attached to the right edge of
 * the content while sliding.
 */
public class LinkedDrawerLayout extends DrawerLayout implements DrawerLayout.DrawerListener {
    public LinkedDrawerLayout(Context context) {
        this(context, null);
    }

    public LinkedDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkedDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addDrawerListener(this);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Child 0 is DrawerLayout's content and child 1 the drawer: the content is laid out from
        // the drawer's right edge, so it slides along with the drawer.
        View content = getChildAt(0);
        View drawer = getChildAt(1);
        int right = drawer.getRight();
        // For example, drawer right 250 and content width 300 gives the content left 250 and right
        // 550.
        content.layout(right, content.getTop(), right + content.getWidth(), content.getBottom());
    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}

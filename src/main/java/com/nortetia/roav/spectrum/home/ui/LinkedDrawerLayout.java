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
        // Assumes child 0 is the drawer and child 1 the content. Reordering the children in the
        // layout breaks this.
        View drawer = getChildAt(0);
        View content = getChildAt(1);
        int right = content.getRight();
        // Puts the drawer's left edge on the content's right edge and keeps its width. For
        // example, content right 300 and drawer width 250 gives left 300 and right 550.
        drawer.layout(right, drawer.getTop(), right + drawer.getWidth(), drawer.getBottom());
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

/*
 * Builds one small circle view per adapter page and marks the current page by alpha alone.
 * createDots rebuilds every dot whenever setViewPager is called or the adapter reports a change,
 * and a page-change listener re-highlights on each selection. setViewPager must run before the
 * adapter notifies the observer, because createDots reads viewPager.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.nortetia.roav.charger.spectrum.R;

/**
 * Page dots under a ViewPager: one dot per page, the current page's dot solid and the others
 * faded. The adapter must register getDataSetObserver() so the dots follow its page count.
 */
public class CircleIndicator extends LinearLayout {

    private ViewPager viewPager;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            createDots();
        }
    };

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
        createDots();
    }

    public DataSetObserver getDataSetObserver() {
        return dataSetObserver;
    }

    private void createDots() {
        // Removing every view first keeps the dot count equal to the page count after the adapter
        // grows or shrinks.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gets zero dots instead of an exception.
        int count = adapter == null ? 0 : adapter.getCount();
        // Converts 6 dp to pixels. At density 2.0 that gives 12 px dots with 6 px side margins, so
        // adjacent dots sit 12 px apart.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(ContextCompat.getColor(getContext(), R.color.bg_main));
            View dot = new View(getContext());
            dot.setBackground(circle);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        // New dots start at full alpha, so the selection is applied again after every rebuild.
        selectDot(viewPager.getCurrentItem());
    }

    private void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position outside the dot range, such as -1, leaves every dot faded.
            getChildAt(i).setAlpha(i == position ? 1f : 0.3f);
        }
    }
}

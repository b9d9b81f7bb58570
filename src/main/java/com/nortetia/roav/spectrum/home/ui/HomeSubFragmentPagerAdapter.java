/*
 * Serves a fixed list of HomeSubFragment pages to a ViewPager through FragmentPagerAdapter, which
 * looks up cached fragments by the id from getItemId. Ids are offset by the adapter's creation
 * time, and getItemPosition always returns POSITION_NONE. As a result, each data-set change makes
 * the pager drop its pages, and a newer adapter does not pick up fragments cached under an older
 * one's ids.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class HomeSubFragmentPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = HomeSubFragmentPagerAdapter.class.getSimpleName();

    private FragmentManager fragmentManager;
    private List<HomeSubFragment> fragments;
    private long creationTime;

    public HomeSubFragmentPagerAdapter(FragmentManager fm, List<HomeSubFragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
        this.creationTime = System.currentTimeMillis();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    @Override
    public long getItemId(int position) {
        // For example, an adapter created at time 1000 ms gives positions 0 to 2 the ids 1000 to
        // 1002.
        return creationTime + position;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

/*
 * Presenter-backed version of the list base: it binds the common_list ListView, sets the subclass
 * adapter once in onCreate after the parent's setup, and passes item clicks by position to
 * onItemSelected. It has no header or footer hooks.
 */
package com.nortetia.roav.spectrum.base;

import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.nortetia.roav.base.presenter.Presenter;
import com.nortetia.roav.charger.spectrum.R;

public abstract class BaseRoavVivaMVPListActivity<X extends Presenter> extends BaseRoavVivaMVPActivity<X> {

    @BindView(R.id.common_list)
    ListView mListView;


    protected abstract void onItemSelected(int position);

    protected abstract ListAdapter createAdapter();


    @OnItemClick(R.id.common_list)
    void itemClick(int position) {
        onItemSelected(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListView.setAdapter(createAdapter());
    }
}

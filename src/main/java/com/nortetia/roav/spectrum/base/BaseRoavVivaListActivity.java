/*
 * Base for screens built around one ListView with id common_list. Subclasses supply the adapter
 * and handle taps by position, and may add one header and one footer view by returning non-null
 * from the hooks.
 */
package com.nortetia.roav.spectrum.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.nortetia.roav.charger.spectrum.R;

public abstract class BaseRoavVivaListActivity extends BaseRoavVivaActivity {
    @BindView(R.id.common_list)
    ListView mListView;

    protected abstract void onItemSelected(int position);

    protected abstract ListAdapter createAdapter();

    protected View createHeaderView() {
        return null;
    }

    protected View createFooterView() {
        return null;
    }

    @OnItemClick(R.id.common_list)
    void itemClick(int position) {
        // The position includes any header view, so with a header the first adapter row arrives as
        // 1, not 0.
        onItemSelected(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Header and footer are added before setAdapter, which older ListView versions require; a
        // null from either hook skips it.
        View header = createHeaderView();
        if (header != null) {
            mListView.addHeaderView(header);
        }
        View footer = createFooterView();
        if (footer != null) {
            mListView.addFooterView(footer);
        }
        mListView.setAdapter(createAdapter());


    }
}

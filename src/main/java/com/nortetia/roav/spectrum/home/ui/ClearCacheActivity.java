/*
 * Static cache screen whose only behavior is a back button that acts like the system back key.
 */
package com.nortetia.roav.spectrum.home.ui;

import butterknife.OnClick;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;

public class ClearCacheActivity extends BaseRoavVivaActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_clear_cache;
    }

    @OnClick(R.id.backBtn)
    public void onBackClick() {
        onBackPressed();
    }
}

/*
 * Screen using activity_logout whose back button, bound through ButterKnife's @OnClick, does the
 * same as the system back action.
 */
package com.nortetia.roav.spectrum.home.ui;

import butterknife.OnClick;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;

public class LogoutActivity extends BaseRoavVivaActivity {


    @OnClick(R.id.backBtn)
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logout;
    }
}

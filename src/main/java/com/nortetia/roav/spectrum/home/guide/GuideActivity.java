/*
 * Shows the guide layout without an action bar and wires the start button to startClick, which
 * saves a flag, opens the licence screen and closes this screen.
 */
package com.nortetia.roav.spectrum.home.guide;

import android.content.Intent;
import android.os.Bundle;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.UserLicenceActivity;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.utils.prefs.SharedPrefs;

/**
 * First-run guide. Its start button marks the guide as shown, so LoadingActivity skips it from now
 * on, and continues to the licence screen, the next step in LoadingActivity's order.
 */
public class GuideActivity extends BaseRoavVivaActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        findViewById(R.id.guide_start).setOnClickListener(v -> startClick());
    }

    void startClick() {
        // apply writes the flag asynchronously. The key is has_show_guide in the f4-app
        // preferences.
        SharedPrefs.getInstance(this, "f4-app").putBoolean("has_show_guide", true).apply();
        startActivity(new Intent(this, UserLicenceActivity.class));
        // Must follow startActivity to apply to that transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // finish removes the guide from the back stack, so pressing Back on the licence screen
        // does not return here.
        finish();
    }
}

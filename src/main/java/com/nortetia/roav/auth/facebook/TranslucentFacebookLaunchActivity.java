package com.nortetia.roav.auth.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Hosts the login so its result returns here and is forwarded before the activity closes.
 */
public class TranslucentFacebookLaunchActivity extends Activity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookAuthLauncher.handleActivityResult(requestCode, resultCode, data);
        // Finishes after forwarding the result, whatever the request code.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance still receives the result of the login the first one launched.
        if (savedInstanceState == null) {
            FacebookAuthLauncher.launchLogin(this);
        }
    }
}

package com.nortetia.roav.auth.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

public class TranslucentGoogleLaunchActivity extends Activity {

    /**
     * Request code used to match the sign-in result in onActivityResult.
     */
    static final int GOOGLE_SIGN_IN_RC = 9001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle = null;
        // The result is only forwarded when data is non-null and the code matches; the activity
        // finishes on every result, a cancel without data included.
        if (data != null && requestCode == GOOGLE_SIGN_IN_RC) {
            bundle = data.getExtras();
            Intent resultIntent = new Intent(GoogleAuthLauncher.AUTH_RESULT_ACTION);
            if (bundle != null) {
                resultIntent.putExtras(bundle);
            }
            // Delivered in-process to the receiver registered by GoogleAuthLauncher.
            LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
        }
        this.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance still receives the result of the sign-in the first one started.
        if (savedInstanceState != null) {
            return;
        }
        // Rebuilds the sign-in intent from the action, componentName and extras put in by
        // GoogleAuthLauncher.setCallback; those keys must stay in step.
        Intent intent = this.getIntent();
        Intent signInIntent = new Intent();
        signInIntent.setAction(intent.getStringExtra("action"));
        signInIntent.setComponent(intent.getParcelableExtra("componentName"));
        signInIntent.putExtras(intent.getExtras());
        this.startActivityForResult(signInIntent, TranslucentGoogleLaunchActivity.GOOGLE_SIGN_IN_RC);
    }
}

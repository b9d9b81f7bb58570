/*
 * Splash screen that sends the user on to the guide, the licence screen or home, depending on two
 * flags in the f4-app preferences. onCreate finishes at once when the task is only being brought
 * to the front or when AppConfig.debug is set. Otherwise it requires a Bluetooth adapter: with
 * none it shows a blocking dialog that closes the app, and with one it waits 1.5 seconds before
 * navigating. onDestroy clears the handler so a pending navigation never fires after the activity
 * is gone.
 */
package com.nortetia.roav.spectrum.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.nortetia.roav.bluetooth.BleSupport;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.UserLicenceActivity;
import com.nortetia.roav.spectrum.home.guide.GuideActivity;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.util.AppConfig;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.utils.prefs.SharedPrefs;

public class LoadingActivity extends AppCompatActivity {
    private static final String TAG =
        LoadingActivity.class.getSimpleName();

    /**
     * Main-thread handler that holds the single delayed navigation, so onDestroy can cancel it
     * with one call.
     */
    private final Handler handler = new Handler();

    /**
     * The dialog cannot be cancelled by back or an outside touch, so its OK button, which finishes
     * the activity, is the only way out.
     */
    private void showBluetoothUnavailableDialog() {
        // Show message
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setMessage(R.string.bluetooth_unavailable)
            .setPositiveButton("OK", (dialog, which) -> onBluetoothDialogDismissed(dialog, which));

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @SuppressWarnings("unused") final void onBluetoothDialogDismissed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * The guide comes first; once has_show_guide is set, hasShowEula decides between home and the
     * licence screen. Both missing flags count as false, so a fresh install opens the guide.
     */
    private void navigateNext() {
        SharedPrefs f4prefs = SharedPrefs.getInstance(this,
            "f4-app");
        if (f4prefs.getBoolean("has_show_guide", false)) {
            SharedPrefs sharedPrefs = SharedPrefs.getInstance(this,
                "f4-app");
            if (sharedPrefs.getBoolean("hasShowEula",
                false)) {
                startActivity(new Intent(this, HomeActivity.class));
            } else {
                startActivity(new Intent(this, UserLicenceActivity.class));
            }
        } else {
            startActivity(new Intent(this, GuideActivity.class));
        }

        AppLogger.warn(TAG, "startTravel");
        // Finishes so the splash is not left in the back stack, then replaces the default
        // transition with a fade.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @SuppressWarnings("unused") final void onDelayFinished() {
        navigateNext();
    }

    /**
     * Back is ignored so the user cannot leave during the delay or while the Bluetooth dialog is
     * up.
     */
    @Override public void onBackPressed() {
        // do nothing.
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // A launch that only brings an existing task forward finishes right away instead of
        // showing the splash again over running screens.
        if ((getIntent().getFlags()&Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0) {
            finish();
        } else if (AppConfig.debug) {
            finish();
        } else {

            BleSupport bleSupport = BleSupport.getInstance(this);
            // check bluetooth adapter is available
            if (!bleSupport.isAdapterAvailable()) {
                showBluetoothUnavailableDialog();
                return;
            }

            // Navigation runs 1500 ms later on the main thread unless onDestroy removes it first.
            handler.postDelayed(() -> onDelayFinished(), 1500L);

        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // A splash destroyed before the delay (rotated or closed) must not navigate.
        handler.removeCallbacksAndMessages(null);
    }
}

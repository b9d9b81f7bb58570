/*
 * First-run permission screen shown ahead of the charger connection screen. On the first launch it
 * records that it has been shown and works out which PERMISSIONS entries are still denied. If none
 * are denied it moves straight on; otherwise it waits for the goto_connect button, which requests
 * them. When the permission result arrives, or on any later launch, goToConnection sends analytics
 * for the file, location and camera permissions that were requested, opens
 * ChargerConnectionActivity and finishes.
 */
package com.nortetia.roav.spectrum.ui.connection;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.OnClick;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.util2.PermissionHelper;
import com.nortetia.roav.utils.prefs.SharedPrefs;

public class PermissionInitActivity extends BaseRoavVivaActivity {
  /**
   * reportPermissionStatus reads this array by index, so reordering it changes which event each
   * permission feeds: 0 and 1 are storage, 4 is camera, 5 and 6 are location, and 2 and 3 feed no
   * event.
   */
  public static final String[] PERMISSIONS = new String[] {
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.BLUETOOTH,
      Manifest.permission.BLUETOOTH_ADMIN,
      Manifest.permission.CAMERA,
      Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.ACCESS_FINE_LOCATION,
  };

  /**
   * Stays null on launches after the first, because onCreate skips computing it there;
   * isPermissionRequested then returns false for every permission.
   */
  private String[] requestedPermissions;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SharedPrefs prefs = SharedPrefs.getInstance(getApplicationContext(), "f4-app");
    if (prefs.getBoolean("hasShowPermissionInit", false)) {
      goToConnection();
    } else {
      // The flag is saved before anything is requested, so if the user leaves without answering,
      // the next launch skips this screen.
      prefs.putBoolean("hasShowPermissionInit", true).commit();

      requestedPermissions = getMissingPermissions();
      // With nothing missing there is nothing to ask, so the screen moves on without waiting for a
      // click.
      if (requestedPermissions == null || requestedPermissions.length == 0) {
        goToConnection();
      }
    }
  }

  @OnClick(R.id.goto_connect)
  public void requestPermission() {
    // Request code 201 is matched in onRequestPermissionsResult; the array comes from onCreate.
    ActivityCompat.requestPermissions(this, requestedPermissions, 201);
    AnalyticsTracker.trackEvent("Get_Started", "Permission_Start");
  }

  /**
   * True only for permissions in the set asked for on this launch.
   */
  private boolean isPermissionRequested(String permission) {
    if (requestedPermissions == null || permission == null) return false;
    for (String p : requestedPermissions) {
      if (p.equals(permission)) return true;
    }
    return false;
  }

  /**
   * Shared by onCreate and the permission result, so reporting, navigation and finishing happen in
   * one place.
   */
  private void goToConnection() {
    reportPermissionStatus();
    startActivity(new Intent(this, ChargerConnectionActivity.class));
    finish();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_permission_init;
  }

  // permissions from PERMISSIONS that still have to be requested.
  public String[] getMissingPermissions() {
    return PermissionHelper.getDeniedPermissions(this, PERMISSIONS);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.jump, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 201) {
      // The grant results are not inspected; the screen moves on whether permissions were granted
      // or denied, and the outcome is reported from the current permission state instead.
      goToConnection();
    }
  }

  // analytics report for permission status.
  private void reportPermissionStatus() {
    // Storage and location each count as allowed only when both of their permissions are granted:
    // with READ granted and WRITE denied, Permission_File_Deny is sent.
    if (isPermissionRequested(PERMISSIONS[0]) || isPermissionRequested(PERMISSIONS[1])) {
      if (ContextCompat.checkSelfPermission(this, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED
          && ContextCompat.checkSelfPermission(this, PERMISSIONS[1])
          == PackageManager.PERMISSION_GRANTED) {
        AnalyticsTracker.trackEvent("Permission", "Permission_File_Allow");
      } else {
        AnalyticsTracker.trackEvent("Permission", "Permission_File_Deny");
      }
    }

    if (isPermissionRequested(PERMISSIONS[5]) || isPermissionRequested(PERMISSIONS[6])) {
      if (ContextCompat.checkSelfPermission(this, PERMISSIONS[5]) == PackageManager.PERMISSION_GRANTED
          && ContextCompat.checkSelfPermission(this, PERMISSIONS[6])
          == PackageManager.PERMISSION_GRANTED) {
        AnalyticsTracker.trackEvent("Permission", "Permission_Location_Allow");
      } else {
        AnalyticsTracker.trackEvent("Permission", "Permission_Location_Deny");
      }
    }

    // Camera has a single permission, so its event follows that one check.
    if (isPermissionRequested(PERMISSIONS[4])) {
      if (ContextCompat.checkSelfPermission(this, PERMISSIONS[4])
          != PackageManager.PERMISSION_GRANTED) {
        AnalyticsTracker.trackEvent("Permission", "Permission_Camera_Deny");
      } else {
        AnalyticsTracker.trackEvent("Permission", "Permission_Camera_Allow");
      }
    }
  }
}

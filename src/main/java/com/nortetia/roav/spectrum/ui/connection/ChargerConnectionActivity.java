/*
 * Screen that scans for chargers over Bluetooth LE, shows them as pages of a ViewPager and
 * connects to the one on screen. The connect button drives the flow: with Bluetooth off it asks to
 * enable it (request 101); with no devices listed it checks location permission (1000), then
 * whether location is on, and only then starts a scan through the presenter. The presenter reports
 * back through the ChargerConnectionView callbacks (device found, none found, connect success or
 * failure, reset), which switch the views between scanning, device list, no-device and connecting
 * states. Results from the Bluetooth prompt, location settings and app settings screens each
 * re-enter the same chain.
 */
package com.nortetia.roav.spectrum.ui.connection;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;
import com.nortetia.roav.bluetooth.BleSupport;
import com.nortetia.roav.base.presenter.Presenter;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.location.LocationWrapper;
import com.nortetia.roav.spectrum.account.ProcessingDialog;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.base.BaseRoavVivaMVPActivity;
import com.nortetia.roav.spectrum.home.ui.CircleIndicator;
import com.nortetia.roav.spectrum.home.ui.DevicePagerAdapter;
import com.nortetia.roav.spectrum.util.AppConfig;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.spectrum.util2.UiHelper;
import com.nortetia.roav.utils.app.PermissionUtils;
import com.nortetia.roav.utils.toast.ToastUtils;

/**
 * @desc charge connection scan devices
 */
public class ChargerConnectionActivity extends BaseRoavVivaMVPActivity implements
    ChargerConnectionView {

    @BindView(R.id.charge_connection_device_pager)         ViewPager       mViewPager;
    @BindView(R.id.charge_connection_device_indicator)     CircleIndicator mIndicator;
    @BindView(R.id.charge_connection_scan_progress)        ProgressBar     mScanProgress;
    @BindView(R.id.charge_connection_error_tip)            TextView        mErrorTip;
    @BindView(R.id.charge_select_connection_button)        Button          mConnectBtn;
    @BindView(R.id.charge_connection_device_name)          TextView        mDeviceName;
    @BindView(R.id.charge_device_icon)                     ImageView       mDeviceIcon;
    @BindView(R.id.btn_switch_left)                        ImageButton     switchLeftButton;
    @BindView(R.id.btn_switch_right)                       ImageButton     switchRightButton;
    /**
     * Holds the devices shown in the pager; created in onCreate and cleared on every new scan or
     * connection reset.
     */
    private DevicePagerAdapter pagerAdapter;
    /**
     * Time of the last device added; starts at 0 so the first device found always passes the 300
     * ms gate.
     */
    private long               lastScanTime   = 0;
    private ProcessingDialog   connectingDialog;
    /**
     * True from startConnecting until a success or failure callback; while set, the back button
     * does nothing.
     */
    private boolean            connecting;

    @Override protected int getLayoutId() {
        return R.layout.activity_charge_connection;
    }

    private void showErrorTip(int resId) {
        mErrorTip.setVisibility(View.VISIBLE);
        mErrorTip.setText(getString(resId));
    }

    /**
     * Shows the connecting state; the dialog is created once and reused on retries, and the button
     * is disabled so repeated taps cannot start a second connection.
     */
    private void startConnecting() {//连接时候后调用

        connecting = true;
        hideErrorTip();
        if (connectingDialog == null) {
            connectingDialog = new ProcessingDialog(this, false);
            connectingDialog.setMessage(getString(R.string.connecting));
        }
        connectingDialog.show();
        mConnectBtn.setText(R.string.connecting);
        mConnectBtn.setEnabled(false);
    }


    @Override public void onDeviceFound(BluetoothDevice device) {

        AppLogger.debug(tag, "device = " + device.getName());

        // Reports that arrive within 300 ms of the last added device are dropped, not queued: with
        // one device added at t=1000, another reported at t=1200 is ignored unless the scan
        // reports it again later.
        if (System.currentTimeMillis() - lastScanTime < 300)
            return; // delay display, not so fast

        // addDevice returning false means nothing changed, so the timer and views are left alone.
        if (pagerAdapter.addDevice(device)) {
            lastScanTime = System.currentTimeMillis();
            // device not exist, set visible
            if (pagerAdapter.getCount()>1&&switchRightButton.getVisibility()==View.GONE){

                switchRightButton.setVisibility(View.VISIBLE);

            }
            mScanProgress.setVisibility(View.INVISIBLE);
            pagerAdapter.notifyDataSetChanged();
            // With the first device, page 0 is selected so the pager and the connect target start
            // at that device.
            if (pagerAdapter.getCount() == 1) {
                mViewPager.setCurrentItem(0);
            }
            updateConnectButton();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        disableHomeAsUp();
        setupViewPager();

    }

    /**
     * The indicator is registered as an observer of the adapter so its dots follow every
     * notifyDataSetChanged.
     */
    private void setupViewPager() {
        pagerAdapter = new DevicePagerAdapter(this);
        mViewPager.setAdapter(pagerAdapter);
        mIndicator.setViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(pageChangeListener);
        pagerAdapter.registerDataSetObserver(mIndicator.getDataSetObserver());
    }

    @Override public Presenter createPresenter() {
        return createConnectionPresenter();
    }

    /**
     * The presenter gets the application context, so it does not hold a reference to this
     * activity's context.
     */
    public ChargerConnectionPresenter createConnectionPresenter() {
        return new ChargerConnectionPresenter(getApplicationContext());
    }


    private void hideErrorTip() {
        mErrorTip.setVisibility(View.INVISIBLE);
    }

    /**
     * Without the permission, the request (code 1000) is answered in onRequestPermissionsResult,
     * which continues with checkLocationEnabled once it is granted.
     */
    private void checkLocationPermission() {

        if (!PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1000);

            return;
        } else {
            checkLocationEnabled();
        }
    }


    /**
     * BLE scans need location turned on; if it is off, the dialog's listener finishes the screen.
     */
    private void checkLocationEnabled() {

        if (LocationWrapper.isLocationEnabled(getApplicationContext())) {
            startScan();
        } else {
            UiHelper.showLocationDialog(this, getString(R.string.enable_location_to_find_ble), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    finish();
                }
            });
        }
    }

    /**
     * Clears the previous results before each scan so devices from an earlier attempt do not stay
     * listed.
     */
    private void startScan() {
        resetScan();
        ((ConnectionPresenter)presenter).startScan();
    }

    /**
     * Shown after a scan that found nothing; the button is re-enabled as try again, and a tap goes
     * back through clickConnectDevice, where an empty list starts a new scan.
     */
    private void showNoDeviceFound() {   //扫描不到
        mDeviceName.setVisibility(View.VISIBLE);
        mDeviceName.setText(R.string.no_charge_device_name);
        mErrorTip.setText(R.string.no_charge_found);
        mErrorTip.setVisibility(View.VISIBLE);
        mDeviceIcon.setVisibility(View.VISIBLE);
        mConnectBtn.setEnabled(true);
        mConnectBtn.setText(R.string.try_again);
    }

    /**
     * Unlike showNoDeviceFound this hides the pager, indicator and device name; the callers that
     * need it set their own button label afterwards.
     */
    private void showNoDeviceState() {
        mDeviceName.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        mIndicator.setVisibility(View.GONE);
        mDeviceIcon.setVisibility(View.VISIBLE);
        mConnectBtn.setEnabled(true);
        mConnectBtn.setText(R.string.try_again);
    }

    /**
     * With an empty adapter, updateConnectButton disables the button, so it shows scanning but
     * cannot be pressed until a device arrives.
     */
    private void resetScan() {
        if (pagerAdapter != null) {
            pagerAdapter.clear();
            pagerAdapter.notifyDataSetChanged();
            mViewPager.setVisibility(View.INVISIBLE);
            switchLeftButton.setVisibility(View.GONE);
            switchRightButton.setVisibility(View.GONE);
            updateConnectButton();
        }
        mDeviceName.setVisibility(View.VISIBLE);
        mDeviceIcon.setVisibility(View.VISIBLE);
        mScanProgress.setVisibility(View.VISIBLE);
        mConnectBtn.setText(getString(R.string.scanning));
        hideErrorTip();
    }

    private void showDevicesFound() {
        mDeviceName.setVisibility(View.INVISIBLE);
        mDeviceIcon.setVisibility(View.INVISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
    }

    /**
     * An empty list only disables the button and leaves its label as the caller set it; any device
     * switches to the list view and a connect label.
     */
    private void updateConnectButton() {
        if (pagerAdapter.getCount() == 0) {
            mConnectBtn.setEnabled(false);
        } else {
            showDevicesFound();
            mConnectBtn.setEnabled(true);
            mConnectBtn.setText(R.string.connect);
            mIndicator.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.charge_select_connection_button)  //连接按钮
    void clickConnectDevice() {

        // Bluetooth is checked first so a scan or connection is never attempted with the adapter
        // off.
        if (!BleSupport.getInstance(this).isEnabled()) {
            requestBluetoothEnable();
        } else {

            // An empty list turns the button into a rescan, going through the permission and
            // location checks again.
            if (pagerAdapter.getCount() == 0) {
                checkLocationPermission();
                return;
            }
            // The scan is stopped before connecting, and the device is the one on the visible
            // page.
            startConnecting();
            ((ConnectionPresenter)presenter).stopScan();
            BluetoothDevice currentDevice
                = pagerAdapter.getDevice(mViewPager.getCurrentItem());

            ((ConnectionPresenter)presenter).connectDevice(currentDevice);

        }
    }

    /**
     * Leaves the list empty and shows the rescan state, so the next button tap starts over.
     */
    @Override public void onConnectionReset() {
        if (pagerAdapter != null) {
            pagerAdapter.clear();
            pagerAdapter.notifyDataSetChanged();
            switchLeftButton.setVisibility(View.GONE);
            switchRightButton.setVisibility(View.GONE);
        }
        showNoDeviceState();
    }

    @Override public void hideErrorTipView() {
        hideErrorTip();
    }

    @Override public void showConnectionFailedTip() {
        startActivity(new Intent(this, ConnectionFailedTipActivity.class));
    }

    @Override public void requestBluetoothEnable() {

        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, 101);
        AnalyticsTracker.trackEvent("undetermined",
            "BluetoothSetting");
    }

    @Override public void onRequestLocationPermission() {

        checkLocationPermission();
    }

    @Override public void onNoDeviceFound() { //扫描不到就进来
        mScanProgress.setVisibility(View.INVISIBLE);
        if (pagerAdapter.getCount() == 0) {
            showNoDeviceFound();
            AnalyticsTracker.trackEvent("Get_Started",
                "Connect_No_Device");
        }
    }

    @Override public void onConnectFailed() {
        AnalyticsTracker.trackEvent("Get_Started",
            "Connect_Failed");
        // Clears the connecting state so back works again, and re-enables the button as try again;
        // the list is kept, so the retry uses the same device.
        connecting = false;
        showErrorTip(R.string.connect_fail);
        mConnectBtn.setEnabled(true);
        if (connectingDialog != null && connectingDialog.isShowing())
            connectingDialog.dismiss();
        mConnectBtn.setText(R.string.try_again);
    }

    @Override public void onConnectSuccess() {

        if (connectingDialog != null && connectingDialog.isShowing())
            connectingDialog.dismiss();
        // Sets AppConfig.ready and closes the screen once connected.
        AppConfig.ready = true;
        connecting = false;
        finish();
    }

    private ViewPager.OnPageChangeListener pageChangeListener
        = new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

        }

        // The arrows follow the page: the left one hides on the first page and the right one on
        // the last. With three devices, page 1 shows both and page 2 shows only the left.
        @Override public void onPageSelected(int position) {


            if (position==0){

                switchLeftButton.setVisibility(View.GONE);
            }else  {

                switchLeftButton.setVisibility(View.VISIBLE);
            }

            if (position==pagerAdapter.getCount()-1){

                switchRightButton.setVisibility(View.GONE);
            }else if (pagerAdapter.getCount()>1){

                switchRightButton.setVisibility(View.VISIBLE);
            }





        }

        @Override public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Steps one page back; the arrow is hidden on the first page, so it is not shown at index 0.
     */
    @OnClick(R.id.btn_switch_left)
    void leftSwicthAction() {

        mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);

    }
    @OnClick(R.id.btn_switch_right)
    void rightSwicthAction() {

        mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);

    }

    /**
     * 101 is the Bluetooth enable prompt, 100 the return from the location settings screen, and
     * 1003 the app settings page opened from the permission dialog. Result codes other than OK or
     * cancelled from the Bluetooth prompt are ignored.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {//打开了
                ToastUtils.showToast(this, R.string.bluetooth_open_success);
                hideErrorTip();

                // With Bluetooth now on, the permission and location checks run before a scan
                // starts.
                checkLocationPermission();
            } else if (resultCode == RESULT_CANCELED) {
                ToastUtils.showToast(this, R.string.bluetooth_open_fail);
                showNoDeviceState();
                mConnectBtn.setText(R.string.try_scan);
                mConnectBtn.setEnabled(true);
            }
        } else if (requestCode == 100) {


            // Location is checked again on return because the user may have left it off.
            if (LocationWrapper.isLocationEnabled(getApplicationContext())) {
                startScan();
            } else {
                hideErrorTip();
                showNoDeviceState();
                mConnectBtn.setText(getString(R.string.try_scan));
                mConnectBtn.setEnabled(true);
            }

        } else if (requestCode == 1003) {

            // The permission is checked again because the user may have left the settings page
            // without granting it.
            if (PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                checkLocationEnabled();
            } else {
                hideErrorTip();
                showNoDeviceState();
                mConnectBtn.setText(getString(R.string.try_scan));
                mConnectBtn.setEnabled(true);
            }
        }
    }

    @Override public void onBackPressed() {
        // if in connecting state, disallow to go
        // previous
        if (connecting) {
            return;
        }
        super.onBackPressed();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops any scan still running and dismisses the dialog as the activity is torn down.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        ((ConnectionPresenter)presenter).stopScan();
        if (connectingDialog != null && connectingDialog.isShowing())
            connectingDialog.dismiss();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.btn_close) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty permissions array carries no grant result, so the method returns without
        // reading grantResults.
        if (permissions.length == 0) {
            return;
        }

        if (requestCode == 1000) {
            // Only the first result is read because request 1000 asks for one permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                checkLocationEnabled();
            } else {
                //拒绝

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    hideErrorTip();
                    showNoDeviceState();
                    mConnectBtn.setText(getString(R.string.try_scan));
                    mConnectBtn.setEnabled(true);
                } else {

                    //点击以后不再询问
                    new MaterialDialog.Builder(this).title(
                        getString(R.string.location_permission_need))
                        .content(R.string.this_app_need_location_permission_scan)
                        .positiveText(getText(R.string.grant_permission))
                        .onPositive(new SingleButtonCallback() {
                            @Override public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                                dialog.dismiss();
                                // open the app's settings page
                                Intent intent = new Intent();
                                intent.setAction(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri =
                                    Uri.fromParts("package", getPackageName(),
                                        null);
                                intent.setData(uri);
                                // Coming back from settings lands in onActivityResult with 1003,
                                // where the permission is checked again.
                                startActivityForResult(intent,
                                    1003);
                            }
                        })
                        .negativeText(getText(R.string.later))
                        .cancelable(false)
                        .onNegative(new SingleButtonCallback() {
                            @Override public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                                //exit.
                                finish();
                            }
                        })
                        .cancelable(false)
                        .build()
                        .show();
                }
            }
        }
    }


}

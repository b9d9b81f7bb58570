/*
 * Hosts the main screen: a drawer with a user-center fragment, and a content frame that switches
 * between a home fragment and a no-device fragment. onResume picks which one to show by whether a
 * remote device is saved, and both fragment references are carried through the saved-state bundle.
 * On a fresh start it goes to login, then permission setup, Bluetooth enabling and auto-connect,
 * all driven from onActivityResult. Notification extras in the launch or new intent trigger
 * analytics, a delayed parked-car photo capture, or a delayed preference write. EventBus
 * subscribers react to logout and charger-state changes.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.bluetooth.BleSupport;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.keepalive.KeepAliveManager;
import com.nortetia.roav.spectrum.AppOpenShowDialogManager;
import com.nortetia.roav.spectrum.account.AccountHelper;
import com.nortetia.roav.spectrum.account.event.LoginOutEvent;
import com.nortetia.roav.spectrum.account.login.LoginActivity;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.ui.LoadingActivity;
import com.nortetia.roav.spectrum.ui.connection.ConnectionState;
import com.nortetia.roav.spectrum.ui.connection.PermissionInitActivity;
import com.nortetia.roav.spectrum.ui.findcar.ParkingLocationStore;
import com.nortetia.roav.spectrum.ui.findcar.RecordPictureActivity;
import com.nortetia.roav.spectrum.ui.findcar.monitor.ChargingMonitor;
import com.nortetia.roav.spectrum.ui.findcar.event.ChargerStateEvent;
import com.nortetia.roav.spectrum.ui.findcar.event.PhotoExistEvent;
import com.nortetia.roav.spectrum.ui.view.SavedPhotoDialog;
import com.nortetia.roav.spectrum.util.AppConfig;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.spectrum.util2.UiHelper;
import com.nortetia.roav.utils.prefs.SharedPrefs;
import com.nortetia.roav.utils.toast.ToastUtils;
import com.nortetia.roav.base.util.FileUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseRoavVivaActivity {

    /**
     * Written in onCreate from the "pageIndex" extra, which defaults to 1 when absent.
     */
    public static int pageIndex = 1;

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @BindView(R.id.addBtn)
    Button addBtn;
    @BindView(R.id.home_title)
    View mHomeTitle;

    public Fragment homeFragment;
    private Fragment noDeviceFragment;
    /**
     * Index of the fragment now shown in the content frame. It starts at -1, so the first
     * showFragment call always runs a transaction.
     */
    private int currentIndex = -1;

    /**
     * Kept so onChargeStateChange can dismiss the dialog once the find-car condition no longer
     * holds.
     */
    private SavedPhotoDialog findCarDialog;
    /**
     * Makes the two analytics reports in onStart run only on the first start of this activity
     * instance.
     */
    private boolean started = false;
    private boolean isFromWeakGps = false;
    private boolean isFromSuccessNotification = false;
    private boolean isFromBadVoltage = false;

    /**
     * The three request codes are matched in onActivityResult. The camera permission request uses
     * the literal 101, which onRequestPermissionsResult checks instead.
     */
    private static final int REQ_CODE_ENABLE_BT = 2;
    private static final int REQ_CODE_LOGIN = 1;
    private static final int REQ_CODE_CAPTURE_PHOTO = 3;

    /**
     * 动态展示 Fragment
     * @param index Fragment 索引
     */
    private void showFragment(int index) {
        // Repeat calls with the current index do nothing, so onResume can call this on every
        // resume without extra transactions.
        if (currentIndex != index) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment;
            // hide others
            hideFragments(ft);
            switch (index) {
                case 0:
                    // The fragment is created lazily on first show. After recreation,
                    // onRestoreInstanceState may already have filled this field.
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                        ft.add(R.id.home_content_frame, homeFragment);
                        ft.show(homeFragment);
                        AppLogger.warn(simpleName, "add HomeFragment");
                    } else {
                        // show has created
                        ft.show(homeFragment);
                    }
                    mHomeTitle.setBackgroundResource(R.color.white_FFFFFFFF);
                    break;
                case 1:
                    if (noDeviceFragment == null) {
                        noDeviceFragment = new NoDeviceFragment();
                        ft.add(R.id.home_content_frame, noDeviceFragment);
                        fragment = noDeviceFragment;
                        AppLogger.warn(simpleName, "NoDeviceFragment");
                    } else {
                        fragment = noDeviceFragment;
                    }
                    ft.show(fragment);
                    // Tracked every time the view switches to the no-device page, not only the
                    // first time.
                    AnalyticsTracker.trackEvent("Connect Device", "Connect_No_Device");
                    mHomeTitle.setBackgroundResource(R.drawable.negetive_bg);
                    break;
                default:
                    // An unknown index returns before the commit and before updating currentIndex,
                    // so the hides already queued are never applied.
                    return;

            }
            currentIndex = index;

            // Allowing state loss lets a switch from onResume go through even after the state has
            // been saved.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * hide all fragment
     */
    private void hideFragments(FragmentTransaction ft) {
        if (homeFragment != null) {
            ft.hide(homeFragment);
        }

        if (noDeviceFragment != null) {
            ft.hide(noDeviceFragment);
        }
    }

    /**
     * 上报自动连接失败
     */
    private void reportAutoConnectFailure() {
        String manufacture = android.os.Build.MANUFACTURER;
        String model = Build.MODEL;
        int release = Build.VERSION.SDK_INT;
        // Reports only when keep-alive did not fail but auto-connect did. A keep-alive failure is
        // reported by reportAutoAliveResult instead.
        if (!hasKeepAliveFailed() && BleManager.getInstance().isAutoConnectFailed()) {
            AppLogger.debug(simpleName, "reportAutoConnectFailed");
            Bundle bundle = new Bundle();
            // The device string joins maker, model and SDK level with "__d__", for example maker
            // M, model X1 and SDK 28 give "M__d__X1__d__28".
            bundle.putString("AutoAlive_Make_Phone",
                    manufacture + "__d__" + model + "__d__" + release);
            AnalyticsTracker.trackEventWithBundle("autoConnect",
                    "autoConnectFailed",
                    bundle);
        }
    }

    /**
     * 上报保活结果
     */
    private void reportAutoAliveResult() {
        // On success a plain launch event is sent with no bundle. Only the failure path collects
        // device details.
        if (!hasKeepAliveFailed()) {
            AnalyticsTracker.trackEvent("Auto_alive", "AutoAlive_Launch");
            return;
        }
        String manufacture = android.os.Build.MANUFACTURER;
        String model = Build.MODEL;
        int release = Build.VERSION.SDK_INT;

        Bundle bundle = new Bundle();
        bundle.putString("AutoAlive_Make_Phone",
                manufacture + "__d__" + model + "__d__" + release);
        // The failure reason repeats the model and then appends the keep-alive manager's debug
        // text.
        bundle.putString("keepFailedReason",
                Build.MODEL + "__d__" + KeepAliveManager.getInstance().getDebugInfo());
        AnalyticsTracker.trackEventWithBundle("Auto_alive",
                "AutoAlive_Failed", bundle);
    }

    /**
     * 保活是否失败
     */
    private boolean hasKeepAliveFailed() {
        return KeepAliveManager.getInstance().isKeepAliveFailed();
    }

    private void showFindCarDialog() {
        File file = ParkingLocationStore.getInstance().getPictureFile();
        // Nothing is shown if there is no picture file on disk or the app-open dialog was already
        // shown. The flag is set before the dialog is built, so a second call returns early.
        if (file == null || !file.exists() ||
                AppOpenShowDialogManager.getInstance().isDialogShown()) {
            return;
        } else {
            AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
        }
        findCarDialog = new SavedPhotoDialog(this);
        findCarDialog.show();
    }

    private boolean isFindCarActive() {
        // Find-car is active only when the charging monitor reports state 2 and a parking picture
        // is stored.
        if (ChargingMonitor.getInstance().getChargerState() != 2) {
            return false;
        }
        return ParkingLocationStore.getInstance().hasPicture();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 101 is the one used by checkCameraPermissionAndTakePicture.
        if (requestCode == 101) {
            for (int i = 0; i < permissions.length; i++) {
                // Each returned permission is checked separately. A grant launches the camera. A
                // denial for which no rationale is due gets the app's own settings dialog. A
                // denial for which a rationale is due is silently dropped.
                if (Manifest.permission.CAMERA.equals(permissions[i]) && (grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                    launchCamera();
                } else if (Manifest.permission.CAMERA.equals(permissions[i]) && !ActivityCompat.shouldShowRequestPermissionRationale(this
                        , Manifest.permission.CAMERA)) {
                    UiHelper.showPermissionDialog(this,
                            getString(R.string.camer_permision_need),
                            getString(R.string.open_camera_permission_tip));
                }
            }
        }
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = null;
        // The camera writes straight into the parking-location picture file, so without a target
        // file no capture is started.
        File file = ParkingLocationStore.getInstance().getPictureFile();
        if (file == null) {
            return;
        }
        // Below Android N a plain file URI is passed to the camera. From N on, a content URI is
        // built instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            URI uri_temp = null;
            try {
                // The absolute path is parsed as a URI only to check its scheme. A parse failure
                // ends the capture without any user feedback.
                uri_temp = new URI(file.getAbsolutePath());
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            if (uri_temp == null) {
                return;
            } else {
                if ("content".equals(uri_temp.getScheme())) {
                    uri = new Uri.Builder().path(uri_temp.getPath()).authority(uri_temp.getAuthority())
                            .scheme("content").build();
                } else {
                    try {
                        // The FileProvider authority is the package name, so it must match the
                        // provider declared for the app. Any failure here quietly cancels the
                        // capture.
                        uri = FileProvider.getUriForFile(getApplicationContext(),
                                getApplicationContext().getPackageName(), file);
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }

        if (uri != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, REQ_CODE_CAPTURE_PHOTO);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // On N and above the grant flags give the camera app read and write access to the
                // content URI for this one request.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQ_CODE_CAPTURE_PHOTO);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.warn("HomeActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // When the system recreates the activity from saved state, it sends the user back through
        // LoadingActivity and finishes, instead of rebuilding this screen.
        if (savedInstanceState != null) {
            startActivity(new Intent(this, LoadingActivity.class));
            finish();
        } else {
            initLayout();
            // Turned on for the life of this activity and reset in onDestroy.
            AppConfig.debug = true;
            // 判断是否登录过，如果登录过，进行自动登录，否则
            // 启动登录页面
            if (!AccountHelper.isSignedIn(this)) {
                openLoginActivity();
            } else {
                // 自动登录
                AccountHelper.autoSignIn(this);

                // The saved-photo dialog is offered only to users who were already signed in. A
                // new sign-in continues through onActivityResult instead.
                if (isFindCarActive()) {
                    showFindCarDialog();
                }
            }
            isFromWeakGps = getIntent().getBooleanExtra("isFromWeakGps", false);
            if (isFromWeakGps) {
                // Marks the app-open dialog as shown, so any later showFindCarDialog call returns
                // early. The camera check is delayed 2000 ms through the base class handler.
                AppOpenShowDialogManager.getInstance().setHasShowDialog(true);
                AnalyticsTracker.trackEvent("CarFinder",
                        "CarFinder_FindCar_WeakGPSNotification");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkCameraPermissionAndTakePicture();
                    }
                }, 2000);
            }
            isFromSuccessNotification = getIntent().getBooleanExtra("isFromSuccessNotification", false);
            if (isFromSuccessNotification) {
                AnalyticsTracker.trackEvent("CarFinder",
                        "CarFinder_FindCar_ParkMarkedNotification");
            }
            isFromBadVoltage = getIntent().getBooleanExtra("isFromBadVoltage", false);
            // 从 notification 跳转后，直接将标志设置为已使用
            if (isFromSuccessNotification || isFromBadVoltage) {
                // Either notification marks the feature as used by writing "hasUseFunction" to the
                // "f4-app" preferences 1000 ms later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SharedPrefs
                                .getInstance(getApplicationContext(), "f4-app")
                                .putBoolean("hasUseFunction", true)
                                .apply();
                        AppLogger.debug(simpleName, "has set has_user_function");
                    }
                }, 1000);
            }

            pageIndex = getIntent().getIntExtra("pageIndex", 1);
        }
    }

    private void initLayout() {
        AppLogger.debug(simpleName, "initLayout");

        // Sets the dim color behind the open drawer and the shadow along its start edge.
        mDrawerLayout.setScrimColor(getResources().getColor(R.color.black_33000000));
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // The user-center fragment is added once here and is never hidden, unlike the two content
        // fragments.
        Fragment fragment = new UserCenterFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.user_center_content_frame, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @OnClick(R.id.home_indicator)
    public void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }
    @OnClick(R.id.addBtn)
    public void addDevice() {
        startActivity(new Intent(HomeActivity.this, PermissionInitActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the debug flag that onCreate set.
        AppConfig.debug = false;
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // Back with the drawer closed sends the task to the background instead of finishing,
            // so the activity and its fragments stay alive.
            moveTaskToBack(false);
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(LoginOutEvent event) {
        // This toggles rather than closes, so it closes the drawer only when the drawer is open at
        // logout.
        toggleDrawer();
        openLoginActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargeStateChange(ChargerStateEvent event) {
        // When the charger state or picture no longer meets the find-car condition, an open
        // saved-photo dialog is dismissed.
        if (!isFindCarActive()) {
            if (findCarDialog != null && findCarDialog.isShowing()) {
                findCarDialog.dismiss();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppLogger.warn(simpleName, "onRestoreInstanceState");
        // Uses the same keys that onSaveInstanceState writes, so showFragment reuses the restored
        // fragments instead of adding duplicates.
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().getFragment(savedInstanceState,
                    "home_fragment");
            if (fragment != null) {
                homeFragment = fragment;
            }
            fragment = getSupportFragmentManager().getFragment(savedInstanceState, "no_device_fragment");
            if (fragment != null) {
                noDeviceFragment = fragment;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!started) {
            started = true;
            reportAutoAliveResult();
            reportAutoConnectFailure();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.warn(simpleName, "onNewIntent");
        if (intent == null) {
            return;
        }
        // Without a home fragment the whole intent is ignored, including the weak-GPS photo
        // request.
        if(homeFragment==null){
            return;
        }
        // This local value shadows the static pageIndex. The default of -1 means the tab is left
        // unchanged, and any other value is passed to the home fragment's selectTab.
        int pageIndex = intent.getIntExtra("pageIndex",-1);
        if(pageIndex!=-1){
            ((HomeFragment)homeFragment).selectTab(pageIndex);
        }
        boolean isNewIntentFromWeakGps = intent.getBooleanExtra("isFromWeakGps", false);
        // Unlike onCreate, this path does not mark the app-open dialog as shown and does not write
        // the used-function preference.
        if (isNewIntentFromWeakGps) {
            AnalyticsTracker.trackEvent("CarFinder",
                    "CarFinder_FindCar_WeakGPSNotification");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkCameraPermissionAndTakePicture();
                }
            }, 2000);
        }
        boolean isNewIntentFromSuccessNotification = intent.getBooleanExtra("isFromSuccessNotification", false);
        if (isNewIntentFromSuccessNotification) {
            AnalyticsTracker.trackEvent("CarFinder",
                    "CarFinder_FindCar_ParkMarkedNotification");
        }
        AppLogger.warn(simpleName,"pageIndex:"+pageIndex + "isNewIntentFromWeakGPS:"+isNewIntentFromWeakGps + "isNewIntentFromSuccessNotification"+isNewIntentFromSuccessNotification);

    }
    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.warn(simpleName, "onResume");
        // 如果用户没有连接设备，则展示添加设备页面，否则展示主页
        if (!ConnectionState.isRemoteDeviceSaved()) {
            showFragment(1);
            addBtn.setBackground(getResources().getDrawable(R.drawable.add_btn_selector));
        } else {
            showFragment(0);
            addBtn.setBackground(getResources().getDrawable(R.drawable.switch_device_selector));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLogger.warn(simpleName, "onSaveInstanceState");
        if (noDeviceFragment != null) {
            getSupportFragmentManager().putFragment(outState, "no_device_fragment", noDeviceFragment);
        }
        if (homeFragment != null) {
            getSupportFragmentManager().putFragment(outState, "home_fragment", homeFragment);
        }
    }

    /**
     * 检查相机权限，并且拍照
     */
    public void checkCameraPermissionAndTakePicture() {
        AppLogger.debug(simpleName, "checkPermissionAndTakePicture");
        // Nothing happens without mounted external storage, since the photo is written to a file.
        if (!FileUtils.isSdCardMounted()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext()
                , Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The system prompt is used; a refusal with no rationale due (the prompt no longer
            // shows) gets the app's own dialog in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    101);
        } else {
            launchCamera();
        }
    }
    /**
     * 打开登录页面
     */
    public void openLoginActivity() {
        // The result arrives in onActivityResult under REQ_CODE_LOGIN.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, REQ_CODE_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.debug(simpleName, "onActivityResult requestCode" + requestCode + ":rc:" + resultCode);
        // A login result: RESULT_OK goes on to connect, and any other result finishes the
        // activity.
        if (requestCode == REQ_CODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                tryConnectDevice();
            } else {
                finish();
            }
        } else if (requestCode == REQ_CODE_ENABLE_BT && resultCode == RESULT_OK) {
            tryConnectDevice();
        } else if (requestCode == REQ_CODE_CAPTURE_PHOTO && resultCode == RESULT_OK) {
            ToastUtils.showToast(this, getString(R.string.success_record_photo));
            // Subscribers learn that a parking photo now exists before the record screen opens.
            EventBus.getDefault().post(new PhotoExistEvent(true));
            this.startActivity(new Intent(this, RecordPictureActivity.class));
            AnalyticsTracker.trackEvent("CarFinder",
                    "CarFinder_FindCar_WeakGPSNotification_Take Photo");
        }

    }

    private void tryConnectDevice() {
        AppLogger.debug("tryConnectDevice");
        // 如果没有完成权限初始化，则进入权限初始化界面
        boolean installFinished = SharedPrefs
                .getInstance(this, "f4-app")
                .getBoolean("init_finish");
        if (installFinished) {
            enableBluetoothAndConnect();
        } else {
            startActivity(new Intent(this, PermissionInitActivity.class));
        }

    }

    private void enableBluetoothAndConnect() {
        BleSupport bleSupport = BleSupport.getInstance(this);
        // When Bluetooth is off, the system enable prompt is launched but auto-connect still
        // starts right away. If the user accepts, onActivityResult calls tryConnectDevice, which
        // starts auto-connect again.
        if (!bleSupport.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(
                    intent, REQ_CODE_ENABLE_BT);
            AnalyticsTracker.trackEvent("undetermined",
                    "BluetoothSetting");
        }
        BleManager.getInstance().startAutoConnect();
    }
}

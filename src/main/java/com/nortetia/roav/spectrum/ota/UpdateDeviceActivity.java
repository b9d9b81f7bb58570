/*
 * Runs the firmware update screen for a BLE device. The intent extras choose between an up-to-date
 * view and an update-available view; the latter also starts a DownloadService fetch of the package
 * right away. An update tap, or a forced one from the extras, checks the connection and storage
 * permission. If the downloaded file's MD5 matches, it is unzipped into otaDir and handed to
 * FirmwareUpdater. Otherwise the screen shows a download dialog and waits for DownloadService
 * events from EventBus. Failures and a 10-second download timeout close the progress dialogs and
 * reuse one retry alert, while isDownloading and isUpgrading stop repeated starts.
 */
package com.nortetia.roav.spectrum.ota;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.base.RoavVivaWebViewActivity;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.firmware.FirmwareUpdater;
import com.nortetia.roav.spectrum.firmware.callback.FirmwareUpdateListener;
import com.nortetia.roav.spectrum.ui.findcar.event.ChargingStateEvent;
import com.nortetia.roav.spectrum.util.AppConfig;
import com.nortetia.roav.spectrum.util.AppLogger;
import com.nortetia.roav.spectrum.util2.UiHelper;
import com.nortetia.roav.spectrum.util2.VersionUtils;
import com.nortetia.roav.utils.digest.FileMd5;
import com.nortetia.roav.utils.zip.ZipUtils;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateDeviceActivity extends BaseRoavVivaActivity {

    /**
     * These view fields are filled by UpdateDeviceActivity_ViewBinding's constructor and set back
     * to null by its unbind, so they are usable only between those two calls.
     */
    @BindView(R.id.iv_update_device)
    ImageView mIvUpdateDevice;
    @BindView(R.id.tv_update_device_state)
    TextView mTvUpdateDeviceState;
    @BindView(R.id.tv_update_device_current_version)
    TextView mTvUpdateDeviceCurrentVersion;
    @BindView(R.id.tv_update_device_lastest_version)
    TextView mTvUpdateDeviceLastestVersion;
    @BindView(R.id.tv_update_device_remind_first)
    TextView mTvUpdateDeviceRemindFirst;
    @BindView(R.id.tv_update_device_remind_second)
    TextView mTvUpdateDeviceRemindSecond;
    @BindView(R.id.tv_update_device_update_question)
    TextView mTvUpdateDeviceUpdateQuestion;
    @BindView(R.id.bt_update_device)
    Button mBtUpdateDevice;

    /**
     * The same keys are written by startFromUpdateInfo and startWithParams and read back by
     * readIntentExtras, so a renamed key must change in all three places.
     */
    private static final String EXTRA_NEEDUPDATE = "extra_needupdate";
    private static final String EXTRA_CURRENTVERSION = "extra_currentversion";
    private static final String EXTRA_LATESTVERSION = "extra_latestversion";
    private static final String EXTRA_FILEMD5 = "extra_filemd5";
    private static final String EXTRA_FILENAME = "extra_filename";
    private static final String EXTRA_FILEPATH = "extra_filepath";
    private static final String EXTRA_FILESIZE = "extra_filesize";
    private static final String EXTRA_WITH_UPDATE = "extra_with_update";

    /**
     * These are read once from the extras; fileUrl comes from EXTRA_FILEPATH and is both the URL
     * sent to DownloadService and the value that incoming download events must match.
     */
    public boolean needUpdate;
    public int currentVersion;
    public int latestVersion;
    private String fileMd5;
    public String fileName;
    public String fileUrl;
    public int fileSize;
    /**
     * This is set to otaDir/fileName only when needUpdate is true, and it is the file that
     * onUpdateClick and onDownloadComplete hash and unzip.
     */
    private File downloadFile;

    /**
     * When true, startUpdateFlow calls onUpdateClick at once without waiting for a tap.
     */
    private boolean withUpdate;
    /**
     * This is true while a download is in flight; onDownloadComplete and exitDownloadError act
     * only while it is set, and each clears it on its own path.
     */
    private boolean isDownloading;
    /**
     * onUpdateClick sets this before checking the package, and it stays set until a dialog button
     * or onUpgradeSuccess clears it, so repeated taps do nothing meanwhile.
     */
    private boolean isUpgrading;
    private FirmwareUpdateDialog downloadDialog;
    private FirmwareUpdateDialog upgradeDialog;
    /**
     * One alert serves both download and upgrade failures; showAlertDialog swaps its texts and
     * buttons before each show.
     */
    private AlertDialog alertDialog;
    /**
     * This is created in startUpdateFlow during onCreate, so its callbacks run on the thread that
     * created it; it only carries the download timeout.
     */
    private Handler timeoutHandler;
    private FirmwareUpdater firmwareUpdater;
    private final String otaDirPath = "Roav/Spectrum/ota/";
    /**
     * Both the download target and the unzip destination live under the external storage root in
     * Roav/Spectrum/ota/.
     */
    private File otaDir = new File(Environment.getExternalStorageDirectory(), otaDirPath);
    /**
     * Tapping this span opens the in-app web view on the live-chat URL from AppConfig;
     * updateDrawState draws it bold in the bg_main color with no underline.
     */
    private ClickableSpan linkSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(UpdateDeviceActivity.this, RoavVivaWebViewActivity.class);
            intent.putExtra("title", getString(R.string.chat_with_roav));
            intent.putExtra("uri", AppConfig.buildLiveChatUrl(getApplicationContext()));
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.linkColor = UiHelper.getColor(R.color.bg_main);
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        }
    };

    /**
     * Maps UpdateInfo onto the extras: fullPackage becomes needUpdate, versionCode the current
     * version, appVersion the latest version, and forceUpdate withUpdate.
     */
    public static void startFromUpdateInfo(Activity context, UpdateInfo updateInfo) {
        Intent intent = new Intent(context, UpdateDeviceActivity.class);
        intent.putExtra(EXTRA_NEEDUPDATE, updateInfo.fullPackage);
        intent.putExtra(EXTRA_CURRENTVERSION, updateInfo.versionCode);
        intent.putExtra(EXTRA_LATESTVERSION, updateInfo.appVersion);
        intent.putExtra(EXTRA_FILENAME, updateInfo.fileName);
        intent.putExtra(EXTRA_FILEMD5, updateInfo.md5);
        intent.putExtra(EXTRA_FILEPATH, updateInfo.filePath);
        intent.putExtra(EXTRA_FILESIZE, updateInfo.fileSize);
        intent.putExtra(EXTRA_WITH_UPDATE, updateInfo.forceUpdate);
        context.startActivity(intent);
    }

    /**
     * Each call steps OtaUpdateManager.testIndex through 0, 1, 2, 3 and back to 0, then starts the
     * screen with the values given directly.
     */
    public static void startWithParams(Context context, boolean withUpdate, boolean needUpdate, int currentVersion, int latestVersion,
                                       String fileMd5, String fileName, String filePath, int fileSize) {
        // cycles through four test states
        OtaUpdateManager.testIndex = (OtaUpdateManager.testIndex + 1) % 4;
        Intent intent = new Intent(context, UpdateDeviceActivity.class);
        intent.putExtra(EXTRA_NEEDUPDATE, needUpdate);
        intent.putExtra(EXTRA_CURRENTVERSION, currentVersion);
        intent.putExtra(EXTRA_LATESTVERSION, latestVersion);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_FILEMD5, fileMd5);
        intent.putExtra(EXTRA_FILEPATH, filePath);
        intent.putExtra(EXTRA_FILESIZE, fileSize);
        intent.putExtra(EXTRA_WITH_UPDATE, withUpdate);
        context.startActivity(intent);
    }

    /**
     * Uses the default positive and negative texts, unlike exitWithUpgradeError, which passes its
     * own.
     */
    private void showAlert(String title, String message) {
        showAlertDialog(title, message, getString(R.string.update_device_alert_positive), getString(R.string.update_device_alert_negative));
    }

    /**
     * The retry button discards the old dialog and builds a fresh one, then clears isUpgrading so
     * that onUpdateClick gets past its guard and starts over.
     */
    private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            alertDialog.dismiss();
            alertDialog = createAlertDialog();
            isUpgrading = false;
            onUpdateClick();
        }
    };

    /**
     * Declining only clears isUpgrading, so a later tap on the update button can try again.
     */
    private DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            isUpgrading = false;
        }
    };

    /**
     * The body is posted to the UI thread so callers on any thread can use it. If the alert is
     * already showing or the activity is finishing, the request is dropped, so a second failure
     * during an open alert shows nothing. Buttons are set on every call because the texts differ
     * between callers.
     */
    private void showAlertDialog(final String title, final String message, final String positiveText, final String negativeText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!alertDialog.isShowing() && !isFinishing()) {
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
                    alertDialog.setTitle(title);
                    alertDialog.setMessage(message);
                    alertDialog.show();
                    AppLogger.debug(simpleName, "FailAlertDialog.show()");
                }
            }
        });
    }

    /**
     * Missing extras default to false, 0 or null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        needUpdate = intent.getBooleanExtra(EXTRA_NEEDUPDATE, false);
        currentVersion = intent.getIntExtra(EXTRA_CURRENTVERSION, 0);
        latestVersion = intent.getIntExtra(EXTRA_LATESTVERSION, 0);
        fileMd5 = intent.getStringExtra(EXTRA_FILEMD5);
        fileName = intent.getStringExtra(EXTRA_FILENAME);
        fileUrl = intent.getStringExtra(EXTRA_FILEPATH);
        fileSize = intent.getIntExtra(EXTRA_FILESIZE, 0);
        withUpdate = intent.getBooleanExtra(EXTRA_WITH_UPDATE, false);
    }

    private void initViews() {
        mIvUpdateDevice.setImageResource(R.drawable.f3_updating);
        // This must exist before startUpdateFlow runs, because a forced update can reach
        // showAlertDialog, which reads alertDialog.
        alertDialog = createAlertDialog();

        String chartWithRoav = getString(R.string.chart_with_roav_for_help);
        SpannableString sp = new SpannableString(chartWithRoav);
        // Characters 0 to 13 of the string become the link; the movement method on the next lines
        // is what lets the TextView deliver taps to the span.
        sp.setSpan(linkSpan, 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvUpdateDeviceUpdateQuestion.setText(sp);
        mTvUpdateDeviceUpdateQuestion.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The Handler is made here, before any call to startDownload, because startTimeoutTimer posts
     * to it.
     */
    private void startUpdateFlow() {
        timeoutHandler = new Handler();
        if (needUpdate) {
            downloadFile = new File(otaDir, fileName);
            AppLogger.debug(simpleName, "mNeedUpdate: " + needUpdate);
            showUpdateAvailable();
            if (withUpdate) {
                // With a forced update this runs before the background download below is started,
                // so it may find an earlier matching package or begin its own download.
                onUpdateClick();
            }
            // Starts the download on open whether or not the user taps. Its events are ignored
            // until startDownload sets downloadStarted, so a download that finishes untapped is
            // picked up by the MD5 check on the next tap.
            startDownloadService();
        } else {
            showLatestState();
            AppLogger.debug(simpleName, "mNeedUpdate: " + needUpdate);
        }
    }

    /**
     * Shows only the current version and the help link, and hides the latest version, the
     * reminders and the update button.
     */
    private void showLatestState() {
        mTvUpdateDeviceState.setText(UiHelper.getString(R.string.update_device_state_latest));
        mTvUpdateDeviceCurrentVersion.setText(UiHelper.getString(R.string.update_device_current_version) + " " + VersionUtils.formatVersionCode(currentVersion));
        mTvUpdateDeviceUpdateQuestion.setVisibility(View.VISIBLE);
        mTvUpdateDeviceLastestVersion.setVisibility(View.INVISIBLE);
        mTvUpdateDeviceRemindFirst.setVisibility(View.INVISIBLE);
        mTvUpdateDeviceRemindSecond.setVisibility(View.INVISIBLE);
        mBtUpdateDevice.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills in the current and latest versions plus the two reminders and shows the update button;
     * the help link keeps whatever visibility the layout gives it.
     */
    private void showUpdateAvailable() {
        mTvUpdateDeviceState.setText(UiHelper.getString(R.string.update_device_state_available));
        mTvUpdateDeviceCurrentVersion.setText(getString(R.string.update_device_current_version) + " " + VersionUtils.formatVersionCode(currentVersion));
        mTvUpdateDeviceLastestVersion.setText(getString(R.string.update_device_latest_version) + " " + VersionUtils.formatVersionCode(latestVersion));
        mTvUpdateDeviceRemindFirst.setText(getString(R.string.update_device_remind_first));
        mTvUpdateDeviceRemindSecond.setText(getString(R.string.update_device_remind_second));
        mBtUpdateDevice.setVisibility(View.VISIBLE);
        mTvUpdateDeviceRemindFirst.setVisibility(View.VISIBLE);
        mTvUpdateDeviceRemindSecond.setVisibility(View.VISIBLE);

    }

    /**
     * Shows latestVersion as the current version, since the device now runs it, and hides the
     * update button and the latest-version line.
     */
    private void showUpgradeSuccess() {
        mTvUpdateDeviceCurrentVersion.setText(getString(R.string.update_device_current_version) + " " + VersionUtils.formatVersionCode(latestVersion));
        mTvUpdateDeviceState.setText(UiHelper.getString(R.string.update_device_state_suc));
        mTvUpdateDeviceRemindFirst.setText(getString(R.string.update_device_remind_suc_first));
        mTvUpdateDeviceRemindSecond.setText(getString(R.string.update_device_remind_suc_second));
        mTvUpdateDeviceUpdateQuestion.setVisibility(View.VISIBLE);
        mBtUpdateDevice.setVisibility(View.INVISIBLE);
        mTvUpdateDeviceLastestVersion.setVisibility(View.INVISIBLE);
    }

    /**
     * Steps run in order: connection check, then permission check, then the isUpgrading guard,
     * then the package check. Each failed step returns without changing state, except that the
     * permission request's answer arrives in onRequestPermissionsResult.
     */
    @OnClick(R.id.bt_update_device)
    public void onUpdateClick() {
        AnalyticsTracker.trackEvent("Settings", "Settings_Update_Device");
        if (!BleManager.getInstance().isConnected()) {
            showDeviceNotConnectedDialog();
            return;
        }
        // Once the permission is granted, the user must tap again; the grant does not resume the
        // update.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The system prompt asks for the storage permission; a refusal with no rationale due
            // leads to the settings dialog in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    0);
        } else {
            // While isUpgrading is true the tap is only logged.
            if (isUpgrading) {
                AppLogger.warn(simpleName, "is isUpdate");
            } else {
                AppLogger.warn(simpleName, "is not isUpdate");
                isUpgrading = true;
                try {
                    // If the file already on disk has the expected MD5, the download is skipped
                    // and flashing starts. Otherwise, or if hashing or unzipping throws
                    // IOException, a fresh download begins.
                    if (FileMd5.md5Hex(downloadFile).equals(fileMd5)) {
                        ZipUtils.unzip(downloadFile.getAbsolutePath(), otaDir.getPath());
                        startUpgrade();
                    } else {
                        startDownload();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    startDownload();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestCode is not checked; READ_EXTERNAL_STORAGE is the only permission this screen
        // requests.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Refused with no rationale due: the system prompt will not show again, so only the
        // settings dialog is left.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showSdCardPermissionAlert();
        }
    }

    /**
     * Sends action 1 for fileUrl to DownloadService, the same service and URL that startDownload
     * uses with action 0; it does nothing when no URL was passed in.
     */
    private void cancelDownload() {
        if (!TextUtils.isEmpty(fileUrl)) {
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("extra_action", 1);
            intent.putExtra("extra_url", fileUrl);
            startService(intent);
        }
    }

    private void showSdCardPermissionAlert() {
        UiHelper.showPermissionDialog(this, getString(R.string.sd_card_permission_need), getString(R.string.update_device_setting_alert_content));
    }

    private void showDeviceNotConnectedDialog() {
        new AlertDialog.Builder(this).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .setTitle(getString(R.string.device_not_connect))
                .setMessage(getString(R.string.please_connect_and_try_again))
                .show();
    }


    /**
     * The dialog can't be dismissed by back or an outside touch, so the user must pick one of the
     * two shared listeners.
     */
    @NonNull
    public AlertDialog createAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.update_device_alert_positive), positiveListener);
        builder.setNegativeButton(getString(R.string.update_device_alert_negative), negativeListener);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }


    /**
     * Shared teardown for both timeouts closes any progress dialog, which also clears pending
     * handler callbacks, and asks DownloadService to cancel.
     */
    class TimeoutTask implements Runnable {
        @Override
        public void run() {
            dismissProgressDialogs();
            cancelDownload();
        }
    }

    /**
     * Fires 10 seconds after startDownload and reports failure through exitDownloadError, which
     * does nothing once isDownloading is already false.
     */
    private TimeoutTask downloadTimeoutTask = new TimeoutTask() {
        @Override
        public void run() {
            super.run();
            AppLogger.warn(simpleName, "downloadToUpgrade time out");
            exitDownloadError();
        }
    };

    private void startTimeoutTimer() {
        // 10 * 1000 ms is 10 seconds; each startDownload call posts a new one.
        timeoutHandler.postDelayed(downloadTimeoutTask, 10 * 1000);
    }

    /**
     * Called from dismissProgressDialogs and onDownloadComplete.
     */
    private void cancelTimeoutTimer() {
        // Removes every pending callback on timeoutHandler, not only the download timeout.
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs the shared teardown, then reports failure through exitWithUpgradeError instead of the
     * download error path.
     */
    private TimeoutTask upgradeTimeoutTask = new TimeoutTask() {
        @Override
        public void run() {
            super.run();
            AppLogger.warn(simpleName, "update time out");
            exitWithUpgradeError();
        }
    };

    private void startUpgrade() {
        startFirmwareUpdate();
    }

    /**
     * The device address comes from the "f4-app" SharedPrefs under "remote_device_address". The
     * path given is the downloaded file itself, not the unzipped contents.
     */
    private void startFirmwareUpdate() {
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(UpdateDeviceActivity.this, "f4-app");
        String deviceAddress = sharedPrefs.getString("remote_device_address");
        String path = downloadFile.getAbsolutePath();
        firmwareUpdater = new FirmwareUpdater(UpdateDeviceActivity.this, deviceAddress, path, new FirmwareUpdateListener() {
            @Override
            public void onProgress(int stage, int progress) {
                // The stage value is ignored; only progress reaches the dialog.
                upgradeDialog.updateProgress(progress);
            }

            @Override
            public void onStatus(int status) {
                // Status 0 counts as success; any other value goes to the upgrade failure alert.
                switch (status) {
                    case 0:
                        onUpgradeSuccess();
                        break;
                    default:
                        exitWithUpgradeError();
                        break;
                }
            }
        });
        firmwareUpdater.start();
        upgradeDialog = new FirmwareUpdateDialog(this, UiHelper.getString(R.string.update_device_update_dialog_title), UiHelper.getString(R.string.update_device_update_dialog_content));
        upgradeDialog.show();
    }

    /**
     * This is set only by startDownload and stays true afterwards; downloadEvent ignores every
     * event until it is set.
     */
    private boolean downloadStarted;

    /**
     * Each call shows a download dialog and arms a 10-second timeout. The service is asked to
     * download only if isDownloading is false. After startDownloadService has run, for example, a
     * tap only attaches the dialog and timer to the download already running.
     */
    private void startDownload() {
        downloadStarted = true;
        startTimeoutTimer();
        downloadDialog = new FirmwareUpdateDialog(this, UiHelper.getString(R.string.update_device_download_dialog_title), UiHelper.getString(R.string.update_device_download_dialog_content));
        downloadDialog.show();
        if (!isDownloading) {
            isDownloading = true;
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("extra_action", 0);
            intent.putExtra("extra_url", fileUrl);
            intent.putExtra("extra_file_path", otaDir.getPath());
            intent.putExtra("extra_file_name", fileName);
            startService(intent);
        }
    }

    /**
     * Unlike startDownload, this shows no dialog, arms no timer and always sends the intent.
     */
    private void startDownloadService() {
        isDownloading = true;
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("extra_action", 0);
        intent.putExtra("extra_url", fileUrl);
        intent.putExtra("extra_file_path", otaDir.getPath());
        intent.putExtra("extra_file_name", fileName);
        startService(intent);
    }

    /**
     * Acts only while isDownloading is set. The timer is cancelled first so the 10-second timeout
     * can't fire during hashing or unzipping. A hash mismatch or IOException goes to
     * exitDownloadError, which clears isDownloading.
     */
    private void onDownloadComplete() {
        if (isDownloading) {
            cancelTimeoutTimer();
            try {
                if (FileMd5.md5Hex(downloadFile).equals(fileMd5)) {
                    ZipUtils.unzip(downloadFile.getAbsolutePath(), otaDir.getPath());
                    isDownloading = false;
                    AnalyticsTracker.trackEvent("Settings", "Settings_Update_Download_Success");
                    startUpgrade();
                } else {
                    exitDownloadError();
                }
            } catch (IOException e) {
                e.printStackTrace();
                exitDownloadError();
            }
        }
    }

    /**
     * The positive button, with the yes text, reruns onUpdateClick through positiveListener.
     */
    final void exitWithUpgradeError() {
        AnalyticsTracker.trackEvent("Settings", "Settings_Update_Failed");
        AppLogger.debug(simpleName, "exitWithUpgradeError");
        dismissProgressDialogs();
        showAlertDialog(getString(R.string.update_device_alert_update_fail_title), getString(R.string.update_device_alert_update_fail_content),
                getString(R.string.yes), getString(R.string.later_l)
        );
    }

    /**
     * The isDownloading check means a failure already reported, by an event or by the timeout, is
     * not reported a second time.
     */
    final void exitDownloadError() {
        AppLogger.debug(simpleName, "exitDownloadError");
        if (isDownloading) {
            AnalyticsTracker.trackEvent("Settings", "Settings_Update_Download_Failed");

            isDownloading = false;
            dismissProgressDialogs();
            showAlert(getString(R.string.update_device_alert_download_fail_title), getString(R.string.update_device_alert_download_fail_content));
        }
    }

    /**
     * Stays true for the rest of the screen's life and only matters to onChargeStateChange.
     */
    private boolean upgradeSucceeded;

    /**
     * Flags are cleared and the in-OTA flag dropped before the screen switches to the success view
     * and records the new version.
     */
    private void onUpgradeSuccess() {
        AppLogger.debug(simpleName, "UpdateDeviceActivity");
        AnalyticsTracker.trackEvent("Settings", "Settings_Update_Success");
        isUpgrading = false;
        upgradeSucceeded = true;
        OtaUpdateManager.getInstance().setInOta(false);
        dismissProgressDialogs();
        showUpgradeSuccess();
        applyUpgradeResult();
    }

    /**
     * currentVersion takes latestVersion before it is saved. An UpdateFlagEvent(false) is then
     * posted and BleManager is asked to reconnect to the device.
     */
    private void applyUpgradeResult() {
        currentVersion = latestVersion;
        OtaUpdateManager.getInstance().saveFirmwareVersion(currentVersion, false);
        EventBus.getDefault().post(new UpdateFlagEvent(false));
        BleManager.getInstance().reconnectAfterUpgrade();
    }

    /**
     * The timer is cancelled on the calling thread, and only the dialog dismissal goes to the UI
     * thread; each dialog is skipped if it was never created, isn't showing, or the activity is
     * finishing.
     */
    private void dismissProgressDialogs() {
        cancelTimeoutTimer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (upgradeDialog != null && upgradeDialog.isShowing() && !isFinishing()) {
                    upgradeDialog.dismiss();
                }
                if (downloadDialog != null && downloadDialog.isShowing() && !isFinishing()) {
                    downloadDialog.dismiss();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadEvent(DownloadService.DownloadEvent event) {
        // Events with state -1 or a URL other than fileUrl are only logged, so downloads started
        // for other files don't affect this screen.
        if (event == null || event.getState() == -1 || !event.getUrl().equals(fileUrl)) {
            AppLogger.warn(simpleName, "event == null: " + (event == null) + ", !event.getUrl().equals(mFilePath): " + !event.getUrl().equals(fileUrl));
        } else {
            // Events from the download started on open are dropped until the user's tap, or a
            // forced update, goes through startDownload.
            if (downloadStarted) {
                switch (event.getState()) {
                    case 0:
                        AppLogger.warn(simpleName, "ACTION_ONSTARTED");
                        break;
                    case 1:
                        AppLogger.warn(simpleName, "ACTION_ONCONNECTING");
                        break;
                    case 2:
                        AppLogger.warn(simpleName, "ACTION_ONCONNECTED");
                        break;
                    case 3:
                        AppLogger.warn(simpleName, "process" + event.getProgress());
                        // Only state 3 carries progress, which is forwarded to the download
                        // dialog.
                        downloadDialog.updateProgress(event.getProgress());
                        break;
                    case 4:
                        AppLogger.warn(simpleName, "ACTION_ONCOMPLETED");
                        // State 4 goes to the MD5 check and unzip; states 6 and 7 both end in the
                        // download failure alert.
                        onDownloadComplete();
                        break;
                    case 5:
                        AppLogger.warn(simpleName, "ACTION_ONPAUSED");
                        break;
                    case 6:
                        AppLogger.warn(simpleName, "ACTION_ONCANCELED");
                        exitDownloadError();
                        break;
                    case 7:
                        AppLogger.warn(simpleName, "ACTION_ONFAILED");
                        exitDownloadError();
                        break;
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_device;
    }

    /**
     * Extras are read before startUpdateFlow, which branches on needUpdate and fileName. initViews
     * also runs before it, because a forced update may need alertDialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.debug(simpleName, "onCreate");
        OtaUpdateManager.getInstance().setInOta(true);
        readIntentExtras();
        initViews();
        setTitle(getString(R.string.update_device_title));
        startUpdateFlow();
    }

    /**
     * Cancels the download, which does nothing without a URL, clears the in-OTA flag, and stops
     * and releases the updater only if startFirmwareUpdate created one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDownload();
        OtaUpdateManager.getInstance().setInOta(false);
        if (firmwareUpdater != null) {
            firmwareUpdater.stop();
            firmwareUpdater.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargeStateChange(ChargingStateEvent event) {
        // The reminders are hidden only once charging is reported after a successful upgrade;
        // charging events before that change nothing.
        if (event.isCharging() && upgradeSucceeded) {
            mTvUpdateDeviceRemindFirst.setVisibility(View.INVISIBLE);
            mTvUpdateDeviceRemindSecond.setVisibility(View.INVISIBLE);
        }
    }

}

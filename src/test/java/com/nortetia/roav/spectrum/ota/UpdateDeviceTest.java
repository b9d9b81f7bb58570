/*
 * Runs the firmware update flow end to end: the home prompt or the settings entry opens
 * UpdateDeviceActivity, which downloads the package from AppServer, checks its md5, unzips it into
 * the external "Roav/Spectrum/ota" folder and sends the image to the stub Charger. Tests either
 * follow the real prompt, or call UpdateDeviceActivity.startWithParams directly with a chosen
 * digest and a file placed in the folder. Then they read the screen's texts, the latest alert and
 * the charger. The started activity is always taken from the application's started-activity queue
 * by updateScreen, so a start must come first. @After puts the server back online with its default
 * newest version.
 */
package com.nortetia.roav.spectrum.ota;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.f3ui.setting.FirmwareVersionEvent;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.stubs.Charger;
import com.nortetia.roav.testing.MainLooper;
import com.nortetia.roav.testing.NewUser;
import com.nortetia.roav.testing.PairedCharger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateDeviceTest {
    private static final String PACKAGE = "roav_spectrum_firmware.zip";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder on the Robolectric external storage where the package is kept and unzipped; the first
     * test reads the extracted image from it.
     */
    private final File otaDir = new File(Environment.getExternalStorageDirectory(), "Roav/Spectrum/ota/");
    /**
     * Set by FirmwareVersionEvent once the subscriber is registered; it stays null until such an
     * event arrives.
     */
    private String versionRead;

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    /**
     * Undoes the offline mode and newer firmware some tests set, so the next test gets the default
     * server.
     */
    @After
    public void online() {
        AppServer.setOffline(false);
        AppServer.setNewestFirmware("2.0.0", false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVersionRead(FirmwareVersionEvent event) {
        versionRead = event.getFirmwareVersion();
    }

    /** The app opened and the charger connected, until the home screen's update prompt shows. */
    private ActivityController<HomeActivity> openWithUpdatePrompt(Charger charger) throws Exception {
        ActivityController<HomeActivity> home = NewUser.opensApp();
        PairedCharger.pair(charger);
        // The home prompt is the first MaterialDialog; waiting for it means the firmware check
        // found an update.
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return home;
    }

    private UpdateDeviceActivity updateScreen() {
        // getNextStartedActivity removes the pending intent, so each start can be turned into a
        // screen only once.
        return Robolectric.buildActivity(UpdateDeviceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static String alertTitle() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert was shown, so the wait conditions can compare it before any
        // alert appears.
        return alert == null ? null : shadowOf(alert).getTitle().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The app opened and the charger connected; then the update screen opened as the home prompt
     * does, for a package with this md5, with this file already in the download folder.
     */
    private Charger startUpdate(String md5, byte[] inFolder) throws Exception {
        HomeActivity home = NewUser.opensApp().get();
        Charger charger = PairedCharger.pair();
        // The folder may not exist on a fresh emulated storage, and Files.write would fail without
        // it.
        otaDir.mkdirs();
        Files.write(new File(otaDir, PACKAGE).toPath(), inFolder);
        // The package size passed is the real served length, so only the digest and the file in
        // the folder differ between tests.
        UpdateDeviceActivity.startWithParams(home, true, true, 1000003, 2000000,
                md5, PACKAGE, AppServer.start() + "cam/firmware/" + PACKAGE, AppServer.firmwarePackage().length);
        return charger;
    }

    @Test
    public void updateDownloadsChecksUnzipsAndFlashesTheNewFirmware() throws Exception {
        // Makes the server report 2.4.7, so the prompt offers it and the screen later shows it as
        // current.
        AppServer.setNewestFirmware("2.4.7", false);
        Charger charger = Charger.inRange();
        ActivityController<HomeActivity> home = openWithUpdatePrompt(charger);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button has started UpdateDeviceActivity; building it here runs its onCreate
        // with that intent.
        UpdateDeviceActivity screen = updateScreen();
        // The flow waits until these services run.
        PairedCharger.startServices();
        // The success state text is the end of the download, check, unzip and flash sequence.
        MainLooper.idleUntil(() -> text(screen, R.id.tv_update_device_state).equals(app.getString(R.string.update_device_state_suc)));

        assertEquals(app.getString(R.string.update_device_current_version) + " 2.4.7", text(screen, R.id.tv_update_device_current_version));
        // The charger must have received exactly the bytes of the image unzipped into the folder.
        assertArrayEquals(Files.readAllBytes(new File(otaDir, "roav_spectrum_2.4.7.bin").toPath()), charger.lastImage);
        // Every FirmwareUpdateDialog shown must have reached 100 on its progress bar.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof FirmwareUpdateDialog) {
                assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb_update_dialog)).getProgress());
            }
        }
        // The subscriber is registered only after the flash succeeded; the wait below holds until
        // a firmware version event reaches it.
        EventBus.getDefault().register(this);
        // Advances the main looper clock 20 seconds so delayed work after the flash, such as
        // reading the version again, gets to run.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        MainLooper.idleUntil(() -> versionRead != null);
        assertEquals("2.4.7", text(home.get(), R.id.settings_firmware_version_text));
        assertEquals("2.4.7", app.getSharedPreferences(Charger.ADDRESS, Context.MODE_PRIVATE).getString("firmware_version", null));
        // The default true means the assertion only passes if the flag was written as false.
        assertFalse(app.getSharedPreferences(Charger.ADDRESS, Context.MODE_PRIVATE).getBoolean("need_update_firmware", true));
        ImageView settingsTab = ((TabLayout) home.get().findViewById(R.id.tabLayout)).getTabAt(4).getCustomView().findViewById(R.id.home_custom_tab_icon);
        assertEquals(R.drawable.icon_setting_n, shadowOf(settingsTab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void updateWithoutTheChargerAsksToConnectIt() throws Exception {
        Charger charger = Charger.inRange();
        openWithUpdatePrompt(charger);
        charger.unplug();
        // The prompt is accepted only after the app has seen the disconnect.
        MainLooper.idleUntil(() -> !BleManager.getInstance().isConnected());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        updateScreen();
        // With no connection the screen shows the not-connected alert.
        assertEquals(app.getString(R.string.device_not_connect), alertTitle());
    }

    @Test
    public void updateWithoutStorageAccessAsksForItAndARefusalForGoodOffersTheSettings() throws Exception {
        // The digest does not match the three bytes in the folder, but this test stops at the
        // permission step.
        startUpdate("0123456789abcdef0123456789abcdef", new byte[]{1, 2, 3});
        // Denied before the screen is built, so onCreate finds no storage access.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UpdateDeviceActivity screen = updateScreen();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // The denial is fed back by hand with request code 0, as Robolectric does not answer
        // permission requests itself.
        screen.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.sd_card_permission_need), ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    public void aPackageFailingItsMd5IsDownloadedAgainThenReportedAsFailed() throws Exception {
        // The digest matches neither the three-byte file nor, as the expected failure shows, the
        // served package.
        startUpdate("0123456789abcdef0123456789abcdef", new byte[]{1, 2, 3});
        updateScreen();
        PairedCharger.startServices();
        // The download-failure alert appears only after the second download also fails the check.
        MainLooper.idleUntil(() -> app.getString(R.string.update_device_alert_download_fail_title).equals(alertTitle()));
        // The stale file was replaced by the full served package.
        assertArrayEquals(AppServer.firmwarePackage(), Files.readAllBytes(new File(otaDir, PACKAGE).toPath()));
    }

    @Test
    public void aChargerNotAnsweringTheImageFailsTheUpdate() throws Exception {
        byte[] served = AppServer.firmwarePackage();
        // The digest is that of the served bytes and the folder already holds them, so the check
        // passes.
        Charger charger = startUpdate(ByteString.of(served).md5().hex(), served);
        // The charger stops answering the image transfer.
        charger.answer(false);
        UpdateDeviceActivity screen = updateScreen();
        // Ten seconds of looper time lets the transfer time out.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.update_device_alert_update_fail_title), alertTitle());
        // After the failure the state text goes back to the update-available string.
        assertEquals(app.getString(R.string.update_device_state_available), text(screen, R.id.tv_update_device_state));
    }

    @Test
    public void checkForUpdateInSettingsOpensTheUpdateScreen() throws Exception {
        ActivityController<HomeActivity> home = openWithUpdatePrompt(Charger.inRange());
        ((TabLayout) home.get().findViewById(R.id.tabLayout)).getTabAt(4).select();
        // A ProgressDialog shows at once while the check runs.
        home.get().findViewById(R.id.ota_update_container).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // peekNextStartedActivity leaves the intent in the queue for updateScreen to take.
        MainLooper.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The screen shows the server's default newest version.
        assertEquals(app.getString(R.string.update_device_latest_version) + " 2.0.0", text(updateScreen(), R.id.tv_update_device_lastest_version));
    }

    @Test
    public void checkForUpdateOfflineSaysTheNetworkIsNotAvailable() throws Exception {
        ActivityController<HomeActivity> home = openWithUpdatePrompt(Charger.inRange());
        ((TabLayout) home.get().findViewById(R.id.tabLayout)).getTabAt(4).select();
        // Both the server and the connectivity manager report no network, so the offline message
        // comes from the app.
        AppServer.setOffline(true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.get().findViewById(R.id.ota_update_container).performClick();
        MainLooper.idleUntil(() -> app.getString(R.string.network_not_available).equals(ShadowToast.getTextOfLatestToast()));
    }
}

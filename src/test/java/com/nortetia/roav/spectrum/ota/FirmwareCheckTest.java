/*
 * Checks what the home screen does after a paired charger reports its firmware and the app asks
 * AppServer for the newest one. Each test opens the app as a new user with a stub Charger and
 * counts UpdateDataEvent posts to know when a check has finished. It then reads the per-charger
 * preference flag, the settings tab icon, and how many MaterialDialog prompts were shown. The
 * server's newest version is "2.0.0" unless a test changes it, and @After puts it back.
 */
package com.nortetia.roav.spectrum.ota;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortetia.roav.charger.spectrum.R;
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
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckTest {
    /**
     * The Robolectric application, used for preferences and resource strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Number of finished firmware checks; JUnit makes a new instance per test, so it starts at 0
     * in every test.
     */
    private int checks;

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    @Before
    public void countChecks() {
        // Registers before any activity opens so the first check's event is counted.
        EventBus.getDefault().register(this);
    }

    @After
    public void restore() {
        // Restores the non-forced "2.0.0" answer that the third test replaces, so later tests see
        // the default.
        AppServer.setNewestFirmware("2.0.0", false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheck(UpdateDataEvent event) {
        checks++;
    }

    /** The app opened and the charger with this firmware connected, until the background check is back. */
    private ActivityController<HomeActivity> openWithCharger(String firmware) throws Exception {
        ActivityController<HomeActivity> home = NewUser.opensApp();
        Charger charger = new Charger();
        charger.firmwareVersion = firmware;
        charger.plugIn();
        PairedCharger.pair(charger);
        // The wait ends on the first check event; after it the flag, icon and prompt are settled.
        MainLooper.idleUntil(() -> checks == 1);
        return home;
    }

    private int settingsTabIcon(HomeActivity home) {
        // Tab 4 is the settings tab; its custom view holds the icon whose drawable shows whether
        // an update is pending.
        ImageView icon = ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(4).getCustomView().findViewById(R.id.home_custom_tab_icon);
        // getCreatedFromResId gives the drawable resource the icon was inflated from, so it can be
        // compared to R.drawable ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private boolean needUpdateFirmware() {
        // The flag lives in a preferences file named after the charger address; a missing key
        // reads as false here.
        return app.getSharedPreferences(Charger.ADDRESS, Context.MODE_PRIVATE).getBoolean("need_update_firmware", false);
    }

    private int prompts() {
        int prompts = 0;
        // getShownDialogs includes dialogs already dismissed, so this count only grows during a
        // test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            prompts += dialog instanceof MaterialDialog ? 1 : 0;
        }
        return prompts;
    }

    @Test
    public void checkAfterConnectFindsTheNewerFirmware() throws Exception {
        // "1.0.3" is older than the server's "2.0.0", so the flag is set and the settings icon
        // turns red.
        HomeActivity home = openWithCharger("1.0.3").get();
        assertEquals(true, needUpdateFirmware());
        assertEquals(R.drawable.icon_setting_red_n, settingsTabIcon(home));
    }

    @Test
    public void withTheNewestFirmwareNothingIsFlagged() throws Exception {
        HomeActivity home = openWithCharger("2.0.0").get();
        // An equal version leaves the flag false, the icon plain and no prompt shown.
        assertEquals(false, needUpdateFirmware());
        assertEquals(R.drawable.icon_setting_n, settingsTabIcon(home));
        assertEquals(0, prompts());
    }

    @Test
    public void homeOffersTheUpdateOncePerVersionAndAlwaysWhenForced() throws Exception {
        ActivityController<HomeActivity> home = openWithCharger("1.0.3");
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The prompt's text is formatted with the newest version, here "2.0.0".
        assertEquals(app.getString(R.string.update_device_negative_alert_content, "2.0.0"), prompt.getContentView().getText().toString());
        // Declining records that this version was already offered.
        prompt.getActionButton(DialogAction.NEGATIVE).performClick();

        home.pause().stop().destroy();
        // A fresh HomeActivity runs a second check against the same charger and stored
        // preferences.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        MainLooper.idleUntil(() -> checks == 2);
        // Still one prompt: the declined version is not offered again.
        assertEquals(1, prompts());

        // The same version with the second argument true must be offered even though it was
        // declined.
        AppServer.setNewestFirmware("2.0.0", true);
        home.pause().stop().destroy();
        Robolectric.buildActivity(HomeActivity.class).setup();
        MainLooper.idleUntil(() -> checks == 3);
        // The third check adds a second prompt.
        assertEquals(2, prompts());
    }
}

/*
 * Robolectric tests follow a newly installed app from application start to the home screen. The
 * first test checks the services launched at start-up and checks that restarting the process
 * re-arms the parking alarm when a park time lies ahead. The others step through the splash
 * screen's timed routing, the no-Bluetooth dialog, the guide, the licence page and the sign-in
 * redirect. State passes between steps through the f4-app preferences, whose has_show_guide and
 * hasShowEula flags decide where the splash screen routes.
 */
package com.nortetia.roav.spectrum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.nortetia.roav.bluetooth.BleSupport;
import com.nortetia.roav.bluetooth.ble.RoavBLEService;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.keepalive.KeepAliveService;
import com.nortetia.roav.spectrum.account.login.LoginActivity;
import com.nortetia.roav.spectrum.base.RoavVivaWebViewActivity;
import com.nortetia.roav.spectrum.f3component.F3ChargeWakeupService;
import com.nortetia.roav.spectrum.home.guide.GuideActivity;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.ui.LoadingActivity;
import com.nortetia.roav.spectrum.ui.findcar.ParkingTimeReceiver;
import com.nortetia.roav.spectrum.util.AppConfig;
import com.nortetia.roav.spectrum.util2.ApiUrls;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * S1–S4 and the first half of A1: the app as a fresh install starts it (on the Phone of stubs/host Charger).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() {
        AppServer.start(); // before the app's classes load, as every test does
    }

    private VivaApplication app;

    @Before
    public void setUp() {
        app = (VivaApplication) RuntimeEnvironment.getApplication();
        // AppConfig.debug is static, so it is reset before each test to keep one test's value from
        // reaching another.
        AppConfig.debug = false;
    }

    private SharedPrefs f4() {
        return SharedPrefs.getInstance(app, "f4-app");
    }

    private Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void s1_startUpRunsServicesAndRearmsParkingAlarm() {
        List<String> started = new ArrayList<>();
        // Drains every service start made during application start-up; only the presence of the
        // three services is checked, not their order.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(RoavBLEService.class.getName())
                && started.contains(F3ChargeWakeupService.class.getName())
                && started.contains(KeepAliveService.class.getName()));

        // FLAG_NO_CREATE finds a PendingIntent only when the action and component match the app's
        // own, and returns null when none exists.
        Intent alarm = new Intent("com.nortetia.roav.charger.parkingNotify.ALERT").setClass(app, ParkingTimeReceiver.class);
        assertNull(PendingIntent.getBroadcast(app, 0, alarm, PendingIntent.FLAG_NO_CREATE));
        // A park time one hour ahead (3600000 ms) is what must make the next start-up re-arm the
        // alarm.
        f4().putLong("park_time", System.currentTimeMillis() + 3600_000L).commit();
        app.onCreate(); // the process starts again while the parking timer runs
        assertNotNull(PendingIntent.getBroadcast(app, 0, alarm, PendingIntent.FLAG_NO_CREATE));
    }

    @Test
    public void s2_splashRoutesByFlagsAfterOneAndAHalfSeconds() {
        // Routing follows the flags: without the guide flag the splash goes to the guide, with the
        // guide shown but the licence not accepted it goes to the licence, and with both flags set
        // it goes home; each pass sets its target's flag, so the next splash goes one step
        // further.
        Class<?>[] expected = {GuideActivity.class, UserLicenceActivity.class, HomeActivity.class};
        for (Class<?> target : expected) {
            LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            // Nothing starts at 1400 ms and the target starts by 1500 ms, which pins the delay to
            // that window.
            shadowOf(loading.getMainLooper()).idleFor(1400, TimeUnit.MILLISECONDS);
            assertNull(next(loading));
            shadowOf(loading.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            assertEquals(target.getName(), next(loading).getComponent().getClassName());
            assertTrue(loading.isFinishing());
            f4().putBoolean(target == GuideActivity.class ? "has_show_guide" : "hasShowEula", true).commit();
        }
    }

    @Test
    public void s2_noBluetoothAdapterShowsDialogWhoseOkClosesTheApp() throws Exception {
        shadowOf(app.getMainLooper()).idle();
        // BleSupport caches its instance in a static field; clearing the field forces a new
        // instance while the shadow reports no Bluetooth support.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Field instance = BleSupport.class.getDeclaredField("instance"); // made anew on a phone without one
        instance.setAccessible(true);
        instance.set(null, null);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.bluetooth_unavailable), shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // Two seconds pass the splash delay, yet no activity may start while the dialog is up.
        shadowOf(loading.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(next(loading));
        // The dialog cannot be cancelled, so its positive button is the way out, and it must
        // finish the splash activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(loading.getMainLooper()).idle();
        assertTrue(loading.isFinishing());
    }

    @Test
    public void s3_guideStartMarksGuideShownAndOpensLicence() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The start button must both record the guide as shown and move on to the licence page.
        guide.findViewById(R.id.guide_start).performClick();
        assertTrue(f4().getBoolean("has_show_guide", false));
        assertEquals(UserLicenceActivity.class.getName(), next(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void s4_licenceLinksOpenWebViewAndAcceptOpensHome() {
        UserLicenceActivity licence = Robolectric.buildActivity(UserLicenceActivity.class).setup().get();
        Spanned text = (Spanned) ((TextView) licence.findViewById(R.id.tv_desc)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The licence text holds exactly two links; each click must open the web view with its URL
        // in the uri extra.
        assertEquals(2, links.length);
        List<String> urls = new ArrayList<>();
        for (ClickableSpan link : links) {
            link.onClick(licence.findViewById(R.id.tv_desc));
            Intent web = next(licence);
            assertEquals(RoavVivaWebViewActivity.class.getName(), web.getComponent().getClassName());
            urls.add(web.getStringExtra("uri"));
        }
        assertTrue(urls.contains(ApiUrls.termsOfServiceUrl) && urls.contains(ApiUrls.privacyPolicyUrl));
        // Opening the links must not count as accepting the licence.
        assertFalse(f4().getBoolean("hasShowEula", false));

        licence.findViewById(R.id.btn_eula_accept).performClick();
        shadowOf(licence.getMainLooper()).idle(); // butterknife's debounce re-enables clicks app-wide
        assertTrue(f4().getBoolean("hasShowEula", false));
        assertEquals(HomeActivity.class.getName(), next(licence).getComponent().getClassName());
        assertTrue(licence.isFinishing());
    }

    @Test
    public void a1_homeNotSignedInOpensLoginAndBackingOutClosesTheApp() {
        // With no signed-in user, the home screen starts login at once.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent login = next(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        for (int id : new int[]{R.id.login_facebook, R.id.login_google, R.id.login_email, R.id.login_sign_up}) {
            assertTrue(loginActivity.findViewById(id).isShown());
        }
        // Backing out finishes login with a result code; handing that code back to home through
        // receiveResult must make home finish too.
        loginActivity.onBackPressed();
        assertTrue(loginActivity.isFinishing());
        shadowOf(home).receiveResult(login, shadowOf(loginActivity).getResultCode(), null);
        assertTrue(home.isFinishing());
    }
}

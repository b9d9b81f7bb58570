/*
 * Robolectric tests drive the keep-alive machinery through the platform shadows. A shared next
 * helper drains the application's queue of started-service intents, so each test reads only the
 * starts its own steps caused. The first test walks the whole cycle: the service schedules a
 * persisted job, the job service restarts it, and a stop request removes the job so that neither
 * the job nor a boot broadcast brings the service back. The other tests check that boot starts the
 * service and that the wakeup service registers its BLE listeners in a fixed order and removes
 * them on destroy. They also check that the guide page's links launch a vendor autostart screen
 * only when one resolves.
 */
package com.nortetia.roav.keepalive;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.keepalive.autostart.Manufacturer;
import com.nortetia.roav.spectrum.f3component.F3ChargeWakeupService;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.home.ui.HomeFragment;
import com.nortetia.roav.spectrum.home.ui.KeepAliveGuideWebActivity;
import com.nortetia.roav.spectrum.util.AppConfig;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.testing.PairedCharger;
import com.nortetia.roav.testing.SignedIn;
import com.nortetia.roav.utils.prefs.SharedPrefs;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nortetia.roav.spectrum.location.ChargerBleController;
import com.nortetia.roav.spectrum.location.ChargerHeartbeat;
import com.nortetia.roav.spectrum.location.LocationRecorder;
import com.nortetia.roav.spectrum.f3ui.colorpicker.LedController;
import com.nortetia.roav.bluetooth.ble.BleManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.nortetia.roav.spectrum.web.WebTest.click;
import static com.nortetia.roav.spectrum.web.WebTest.open;
import static com.nortetia.roav.spectrum.web.WebTest.web;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    /**
     * The Robolectric application shared by every step; its shadow records started services and
     * activities, and the assertions read those records back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the stub server once for the whole class, ahead of any test body.
     */
    @BeforeClass
    public static void server() {
        AppServer.start();
    }

    /** The next service the app started of this class (others started before it are passed over), or null. */
    Intent next(Class<?> service) {
        // Running queued main-looper work first lets posted service starts reach the shadow's
        // queue before it is drained.
        ShadowLooper.idleMainLooper();
        // Each poll removes an intent from the queue, so starts that don't match are consumed and
        // a later call never sees them; with queued starts [F3ChargeWakeupService,
        // KeepAliveService], next(KeepAliveService.class) discards the first and returns the
        // second.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        // The queue ran out without a match; callers assert null here to prove that a start did
        // not happen.
        return null;
    }

    @Test
    public void serviceSchedulesItsJobWhichRestartsItUntilKeepAliveIsOff() {
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        // A persisted job needs RECEIVE_BOOT_COMPLETED on the platform, so the permission is
        // granted before the service schedules one; the service runs from the intent the app
        // itself sent, as flags 0 and start id 1.
        ServiceController<KeepAliveService> service = Robolectric.buildService(KeepAliveService.class, next(KeepAliveService.class)).create().startCommand(0, 1);
        // Job id 1000 is the one the service schedules; getPendingJob returns null when none is
        // pending, and the later steps rely on that.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1000);
        assertEquals(RoavJobSevice.class.getName(), job.getService().getClassName());
        assertEquals(45000, job.getMinLatencyMillis());
        assertTrue(job.isPersisted());
        // Starting the keep-alive service also starts the wakeup service; next skips any other
        // starts queued before it.
        assertNotNull(next(F3ChargeWakeupService.class));

        // the job fires: the system creates the job service, which restarts the keep-alive service
        Robolectric.buildService(RoavJobSevice.class).create();
        Intent restart = next(KeepAliveService.class);
        assertNotNull(restart);
        // Cancelling all jobs before the second start proves that the job checked next was
        // scheduled anew by this start and was not left over from the first.
        app.getSystemService(JobScheduler.class).cancelAll();
        // The same service instance receives the restart intent with a new start id, as the system
        // delivers to a running service.
        service.withIntent(restart).startCommand(0, 2);
        assertTrue(app.getSystemService(JobScheduler.class).getPendingJob(1000) != null);

        // stopKeepAliveService is expected to send the service another start, which next picks up
        // and delivers as start id 3.
        KeepAliveManager.getInstance().stopKeepAliveService();
        service.withIntent(next(KeepAliveService.class)).startCommand(0, 3);
        assertNull(app.getSystemService(JobScheduler.class).getPendingJob(1000));
        // On that start the service must drop job 1000 and call stopSelf, which the shadow
        // records.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // With keep-alive off, neither a late run of the job service nor a boot broadcast may
        // start the service again; next drains both attempts and must find none.
        Robolectric.buildService(RoavJobSevice.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(next(KeepAliveService.class));
    }

    @Test
    public void bootStartsTheService() {
        // Drains the starts left from application start-up, so the assertion below sees only the
        // one the broadcast caused.
        next(KeepAliveService.class);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot path marks its start with startAction 0; the default of -1 makes a missing
        // extra fail the check.
        assertEquals(0, next(KeepAliveService.class).getIntExtra("startAction", -1));
    }

    @Test
    public void wakeupServiceStartsAndStopsItsComponentsInOrder() {
        // BleManager keeps its listeners in a private list read by reflection; the live list is
        // held, so later registrations and removals show through it.
        List<?> listeners = ReflectionHelpers.getField(BleManager.getInstance(), "listeners");
        // A snapshot of the listeners present before the wakeup service exists; it isolates the
        // ones the service adds and proves that destroy removes exactly those.
        List<Object> before = new ArrayList<>(listeners);
        ServiceController<F3ChargeWakeupService> service = Robolectric.buildService(F3ChargeWakeupService.class, next(F3ChargeWakeupService.class)).create();
        List<Class<?>> started = new ArrayList<>();
        // Each new listener is a nested or anonymous class, so its enclosing class names the
        // component that registered it, and the registration order gives the start order.
        for (Object listener : listeners.subList(before.size(), listeners.size())) {
            started.add(listener.getClass().getEnclosingClass());
        }
        assertEquals(Arrays.asList(LocationRecorder.class, ChargerBleController.class, ChargerHeartbeat.class, LedController.class), started);
        service.destroy();
        // Equality with the snapshot means every added listener was removed and no other listener
        // was touched.
        assertEquals(before, listeners);
    }

    @Test
    public void withoutAVendorGuideTheGuideLinkDoesNothing() throws Exception {
        // With hasPrimaryTask false, the link with index 0 must be consumed while no activity
        // starts.
        assertFalse(KeepAliveManager.getInstance().hasPrimaryTask());
        KeepAliveGuideWebActivity page = Robolectric.buildActivity(KeepAliveGuideWebActivity.class).setup().get();
        // A true return from shouldOverrideUrlLoading means the page handled the URL itself
        // instead of letting the WebView navigate.
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading((WebView) page.findViewById(R.id.web_view), "https://x.example/?index=0"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void keepFailedBannerOpensTheGuidePageWhoseLinkRunsTheVendorGuide() throws Exception {
        // a Xiaomi phone on Android 8.1, with MIUI's autostart screen
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        // The shadow package manager resolves the autostart action to this exported entry, so the
        // app finds that screen present on the device.
        ResolveInfo autoStart = new ResolveInfo();
        autoStart.activityInfo = new ActivityInfo();
        autoStart.activityInfo.exported = true;
        autoStart.activityInfo.packageName = "com.miui.securitycenter";
        autoStart.activityInfo.name = "AutoStartManagementActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("miui.intent.action.OP_AUTO_START"), autoStart);
        // The finally block clears each Manufacturer's guides field, because enum constants are
        // static and this device setup would otherwise carry into later tests.
        try {
            SignedIn.asNewUser();
            PairedCharger.pair();
            // keep-alive was scheduled 10 minutes ago, yet 8 minutes after boot the user finds the
            // app's process gone: it starts, and its first activity right after
            SharedPrefs.getInstance(app, "keepAliveSpFileMulti", Context.MODE_MULTI_PROCESS)
                    .putLong("keepAliveScheduleStartTime", System.currentTimeMillis() - 600000).commit();
            // The order matters: the schedule time is stored, the clock moves on, and only then
            // does init run, before the activity is set up, so the check sees both values.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(8));
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
            KeepAliveManager.getInstance().init(app);
            HomeActivity home = controller.setup().get();
            // The failure must be logged to the analytics shadow as an AutoAlive_Failed event
            // before the banner is checked.
            assertTrue(FirebaseAnalytics.getInstance(app).getLoggedEvents().toString().contains("AutoAlive_Failed"));
            View banner = home.findViewById(R.id.keep_failed_notify);
            assertEquals(View.VISIBLE, banner.getVisibility());
            // Clicking the banner hides it and starts the guide page, whose recorded intent is
            // then opened as the guide activity.
            click(home, R.id.keep_failed_notify);
            assertEquals(View.GONE, banner.getVisibility());
            KeepAliveGuideWebActivity page = (KeepAliveGuideWebActivity) open(shadowOf(home).getNextStartedActivity());
            // The expected URL is built from the configured base plus the vendor's path, so the
            // assertion holds whatever the base is.
            String guide = AppConfig.roavCamUrl + "static/f1keepalive/miui/guide.html";
            assertEquals(guide, web(page).getLastLoadedUrl());
            // a link to a second guide, which this phone does not have, does nothing
            web(page).getWebViewClient().shouldOverrideUrlLoading((WebView) page.findViewById(R.id.web_view), guide + "?index=1");
            assertNull(shadowOf(app).getNextStartedActivity());
            // Index 0 selects the one guide this device has, so the autostart intent registered
            // above is started.
            web(page).getWebViewClient().shouldOverrideUrlLoading((WebView) page.findViewById(R.id.web_view), guide + "?index=0");
            assertEquals("miui.intent.action.OP_AUTO_START", shadowOf(app).getNextStartedActivity().getAction());

            ((HomeFragment) home.homeFragment).showKeepFailedNotify();
            click(home, R.id.close_keep_failed_notify);
            assertEquals(View.GONE, banner.getVisibility());
        } finally {
            for (Manufacturer manufacturer : Manufacturer.values()) {
                ReflectionHelpers.setField(manufacturer, "guides", null);
            }
        }
    }
}

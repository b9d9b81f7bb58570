/*
 * Robolectric tests of HomeActivity. One covers the no-device page giving way once a charger is
 * paired, the side drawer opened and closed, the tab strip driving the ViewPager, and a logout
 * event that closes the drawer and starts LoginActivity. Others check that notification extras
 * choose the opening tab and start the camera permission flow, that a home recreated from saved
 * state finishes and survives a firmware flag posted on EventBus, and that analytics events reach
 * FirebaseAnalytics only while AnalyticsTracker holds its instance. Drawer motion is played out by
 * settle, since Robolectric draws no frames.
 */
package com.nortetia.roav.spectrum.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.account.event.LoginOutEvent;
import com.nortetia.roav.spectrum.account.login.LoginActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.home.ui.AboutActivity;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.ota.UpdateFlagEvent;
import com.nortetia.roav.spectrum.util.AppConfig;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.testing.PairedCharger;
import com.nortetia.roav.testing.SignedIn;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @BeforeClass
    public static void server() {
        AppServer.start();
    }

    /** Plays the frames that move the drawer (Robolectric draws none). */
    static void settle(DrawerLayout drawer) {
        // Forty frames of 16 ms, 640 ms in all, each followed by computeScroll so the drawer's
        // scroller advances as frame draws would move it; a drawer animation longer than this
        // would not finish.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void noDevicePageThenDrawerTabsAndLogout() throws Exception {
        SignedIn.asNewUser();
        // setup takes home through create, start and resume before a charger is paired.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertTrue(home.findViewById(R.id.bt_no_device_add).isShown());

        PairedCharger.pair();
        // The pairing happens after home has resumed, so home is cycled through pause and resume
        // before the page is checked again.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(home.findViewById(R.id.bt_no_device_add).isShown());
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.home_indicator).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // the opened drawer is on screen
        assertEquals(0, home.findViewById(R.id.user_center_content_frame).getLeft());
        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        TabLayout tabs = home.findViewById(R.id.tabLayout);
        ViewPager pager = home.findViewById(R.id.viewPager);
        // Home opens on tab 1, not on the first tab.
        assertEquals(1, pager.getCurrentItem());
        // There are five tabs, indexes 0 to 4, and selecting each must move the pager to the same
        // index.
        for (int i = 0; i < 5; i++) {
            tabs.getTabAt(i).select();
            assertEquals(i, pager.getCurrentItem());
        }

        // The drawer is opened without animation, so only the logout event can close it.
        drawer.openDrawer(GravityCompat.START, false);
        EventBus.getDefault().post(new LoginOutEvent());
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationOpensItsTab() throws Exception {
        SignedIn.asNewUser();
        PairedCharger.pair();
        // The extras pageIndex 2 and isFromBadVoltage stand in for a bad-voltage notification
        // opening home.
        Intent badVoltage = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("pageIndex", 2).putExtra("isFromBadVoltage", true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, badVoltage).setup();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        assertEquals(2, pager.getCurrentItem());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After 1 s, opening from the notification has set hasUseFunction in the f4-app
        // preferences.
        assertTrue(SharedPrefs.getInstance(controller.get(), "f4-app").getBoolean("hasUseFunction"));

        // weak GPS: the photo flow starts by asking a new user for the camera
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The new intent goes to the running activity, so the pager moves to tab 1 without home
        // being recreated.
        controller.newIntent(new Intent(badVoltage).putExtra("pageIndex", 1).putExtra("isFromWeakGps", true));
        assertEquals(1, pager.getCurrentItem());
        // Two seconds of looper time let the photo flow reach its camera permission request.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // refused for good: the app's dialog leads to the settings instead
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Waits for home's dialog with the camera-permission text and presses its positive button.
        StartupPromptsTest.answer(controller.get(), R.string.camer_permision_need, DialogAction.POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    /**
     * Filled by onFailure while the test is registered; EventBus posts a SubscriberExceptionEvent
     * when a subscriber throws, so the list holds any exception raised while handling the flag.
     */
    private final List<SubscriberExceptionEvent> failures = new ArrayList<>();

    @Subscribe
    public void onFailure(SubscriberExceptionEvent failure) {
        failures.add(failure);
    }

    @Test
    public void restoredHomeTakesAFirmwareFlagBeforeItsTabsExist() throws Exception {
        SignedIn.asNewUser();
        PairedCharger.pair();
        Bundle saved = new Bundle();
        // The state is saved from a fully set-up home, so the recreated one below starts from a
        // restored bundle.
        Robolectric.buildActivity(HomeActivity.class).setup().saveInstanceState(saved);
        // recreated from saved state, home restarts through the splash; its restored home page never gets a view
        assertTrue(Robolectric.buildActivity(HomeActivity.class).create(saved).get().isFinishing());
        // The test is registered only around this post, and unregistered in finally, so only
        // failures from this event are collected and the default bus is left as it was.
        EventBus.getDefault().register(this);
        try {
            EventBus.getDefault().post(new UpdateFlagEvent(true));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The failure message is the first collected exception's text, or empty when there is
        // none.
        assertTrue(failures.isEmpty() ? "" : failures.get(0).throwable.toString(), failures.isEmpty());
    }

    @Test
    public void analyticsReachFirebaseAfterInitOnly() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // The Env user property must already equal AppConfig.environment before any screen is
        // opened.
        assertEquals(AppConfig.environment, analytics.getUserProperties().get("Env"));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.tv_policy).performClick();
        ShadowLooper.idleMainLooper();
        List<FirebaseAnalytics.Event> events = analytics.getLoggedEvents();
        // The policy click is the most recently logged event.
        FirebaseAnalytics.Event policy = events.get(events.size() - 1);
        assertEquals("PP_Display", policy.name);
        assertEquals("Other", policy.params.getString("content_type"));
        assertEquals("PP_Display", policy.params.getString("item_id"));

        // before init (as on a phone without Bluetooth LE, where the app never calls it) nothing is sent
        ReflectionHelpers.setStaticField(AnalyticsTracker.class, "firebaseAnalytics", null);
        about.findViewById(R.id.tv_terms_service).performClick();
        ShadowLooper.idleMainLooper();
        // With the tracker's instance cleared, the terms click adds no event, so the count stays
        // the same.
        assertEquals(events.size(), analytics.getLoggedEvents().size());
    }
}

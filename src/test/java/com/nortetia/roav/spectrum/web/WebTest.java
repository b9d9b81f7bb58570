/*
 * Robolectric tests of each way a screen hands off to a web page, a browser or the Play store. A
 * screen is built and driven by a click or a direct callback, and the intent it starts is taken
 * from its shadow. open() then builds that intent's activity, so web() can read which URL its
 * WebView loaded. The server is started once before any test, and each activity is built inside
 * the test that checks it, so tests share no screen state.
 */
package com.nortetia.roav.spectrum.web;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.base.RoavVivaWebViewActivity;
import com.nortetia.roav.spectrum.home.ui.AboutActivity;
import com.nortetia.roav.spectrum.home.ui.AddDeviceActivity;
import com.nortetia.roav.spectrum.home.ui.ClearCacheActivity;
import com.nortetia.roav.spectrum.home.ui.HelpActivity;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.home.ui.LogoutActivity;
import com.nortetia.roav.spectrum.ota.UpdateDeviceActivity;
import com.nortetia.roav.spectrum.util.AppConfig;
import com.nortetia.roav.spectrum.util2.ApiUrls;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.testing.PairedCharger;
import com.nortetia.roav.testing.SignedIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    @BeforeClass
    public static void server() {
        AppServer.start();
    }

    /** Opens the activity an intent names, as the system would, and returns it. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        // Class.forName reads the intent's component, so only explicit intents work: an implicit
        // one has no component and fails here with a NullPointerException. setup() takes the
        // activity through create, start and resume, so whatever it loads while starting is
        // recorded before this returns.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** A click, then the main looper runs (ButterKnife's debounce re-arms there). */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The rate test clicks the same button three times in a row and relies on this idle;
        // without it, the later clicks would be swallowed by the debounce.
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static ShadowWebView web(Activity page) {
        // Every page passed here must hold its WebView under R.id.web_view, or this has no view to
        // shadow.
        return shadowOf((WebView) page.findViewById(R.id.web_view));
    }

    @Test
    public void aboutShowsVersionAndValidSerialAndOpensPolicyAndTerms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The charger is paired before AboutActivity is built, so the screen starts with the
        // charger saved and linked.
        PairedCharger.pair();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0.0", text(about, R.id.tv_version));
        assertEquals("SN: R5121A1812000042", text(about, R.id.sn_version));
        // a serial that is not a valid device code: no serial row
        DeviceSpHelper.getDevicePrefs(app).putString("f3_device_sn", "RS3A201812000042").commit();
        // A new AboutActivity is built after the prefs change; the first one, set up before the
        // change, stays in use for the link clicks below.
        assertEquals(View.GONE, Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.sn_version).getVisibility());
        click(about, R.id.tv_policy);
        // getNextStartedActivity removes the intent it returns, so the call after the terms click
        // sees only that click's intent.
        assertEquals(ApiUrls.privacyPolicyUrl, web(open(shadowOf(about).getNextStartedActivity())).getLastLoadedUrl());
        click(about, R.id.tv_terms_service);
        assertEquals(ApiUrls.termsOfServiceUrl, web(open(shadowOf(about).getNextStartedActivity())).getLastLoadedUrl());
    }

    @Test
    public void webViewLoadsLeavesOnLinksAndGoesBackThroughHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // start() launches from the Application context, so its intent is read from the
        // application's shadow rather than from an activity's.
        RoavVivaWebViewActivity.start(app, "https://shop.example/help", "Help");
        RoavVivaWebViewActivity page = (RoavVivaWebViewActivity) open(shadowOf(app).getNextStartedActivity());
        WebView webView = page.findViewById(R.id.web_view);
        assertEquals("https://shop.example/help", web(page).getLastLoadedUrl());

        // True means the WebView does not load the link itself; instead the page must have started
        // the ACTION_VIEW intent for it that is checked next.
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(webView, "https://shop.example/faq"));
        Intent link = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://shop.example/faq", link.getDataString());

        // Two history entries leave exactly one step back: the first back press must call goBack
        // and keep the page, and the second finds no history and finishes it.
        web(page).pushEntryToHistory("https://shop.example/help");
        web(page).pushEntryToHistory("https://shop.example/help/2");
        // the page takes focus as on a phone (Robolectric's WebView turns requestFocus down)
        ReflectionHelpers.callInstanceMethod(webView, "handleFocusGainInternal", from(int.class, View.FOCUS_DOWN), from(Rect.class, null));
        page.onBackPressed();
        assertEquals(1, web(page).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // no url: nothing is loaded
        assertNull(web(Robolectric.buildActivity(RoavVivaWebViewActivity.class).setup().get()).getLastLoadedUrl());
    }

    @Test
    public void chatOpensFromTheDrawerAndTheUpdateScreen() throws Exception {
        SignedIn.asNewUser();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.user_center_feedback);
        Activity chat = open(shadowOf(home).getNextStartedActivity());
        // The expected URL comes from AppConfig.buildLiveChatUrl rather than a literal, so this
        // checks which URL is loaded, not its exact form.
        assertEquals(AppConfig.buildLiveChatUrl(home), web(chat).getLastLoadedUrl());
        assertEquals(home.getString(R.string.chat_with_roav), ((AppCompatActivity) chat).getSupportActionBar().getTitle());

        UpdateDeviceActivity update = Robolectric.buildActivity(UpdateDeviceActivity.class).setup().get();
        TextView question = update.findViewById(R.id.tv_update_device_update_question);
        ((Spanned) question.getText()).getSpans(0, 14, ClickableSpan.class)[0].onClick(question);
        assertEquals(AppConfig.buildLiveChatUrl(home), web(open(shadowOf(update).getNextStartedActivity())).getLastLoadedUrl());
    }

    @Test
    public void rateOpensTheStoreElseTheWebListingElseSaysNotFound() throws Exception {
        SignedIn.asNewUser();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String listing = "details?id=" + home.getPackageName();
        click(home, R.id.google_play_rate);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://" + listing, store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // no store app on the phone
        shadowOf(home.getApplication()).checkActivities(true);
        click(home, R.id.google_play_rate);
        assertEquals("https://play.google.com/store/apps/" + listing, shadowOf(home).getNextStartedActivity().getStringExtra("uri"));

        // Disabling the web view activity makes the fallback unresolvable too, which leaves only
        // the not-found toast.
        home.getPackageManager().setComponentEnabledSetting(new ComponentName(home, RoavVivaWebViewActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        click(home, R.id.google_play_rate);
        assertEquals(home.getString(R.string.google_play_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stubScreensOpenAndTheirBackButtonCloses() {
        // Each screen is built with an explicit intent naming itself, and the class name in the
        // assertion message shows which screen failed to finish.
        for (Class<? extends Activity> screen : new Class[]{HelpActivity.class, ClearCacheActivity.class, LogoutActivity.class, AddDeviceActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
            click(activity, R.id.backBtn);
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}

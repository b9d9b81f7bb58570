/*
 * Robolectric test of the prompts home shows after a feature has been used: a campaign dialog
 * served by AppServer, then the enjoy and rate prompts leading to the store, and, for a second
 * user, a chat offer leading to the live chat page. The test registers itself on EventBus to catch
 * the replies to HomeFragmentPresenter's review and campaign checks, so it can see what the server
 * offers once those prompts have been answered. answer is shared with HomeTest: it finds a showing
 * MaterialDialog by its title or content and presses one of its buttons.
 */
package com.nortetia.roav.spectrum.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.base.RoavVivaWebViewActivity;
import com.nortetia.roav.spectrum.checkback.AppReviewCheckResponse;
import com.nortetia.roav.spectrum.checkback.CampaignCheckResponse;
import com.nortetia.roav.spectrum.checkback.CampaignResponse;
import com.nortetia.roav.spectrum.checkback.EmptyResponse;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.home.ui.HomeFragmentPresenter;
import com.nortetia.roav.spectrum.util.AppConfig;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.testing.MainLooper;
import com.nortetia.roav.testing.PairedCharger;
import com.nortetia.roav.testing.SignedIn;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupPromptsTest {
    /**
     * Both fields stay null until the matching reply arrives over EventBus; idleUntil waits on
     * that.
     */
    private AppReviewCheckResponse review;
    private CampaignCheckResponse campaigns;

    @BeforeClass
    public static void server() {
        AppServer.start();
    }

    @Subscribe
    public void onReviewCheck(EmptyResponse reply) {
        // Any EmptyResponse posted while the test is registered is taken to carry an
        // AppReviewCheckResponse.
        review = (AppReviewCheckResponse) reply.response;
    }

    @Subscribe
    public void onCampaignCheck(CampaignResponse reply) {
        // the record calls' replies come as CampaignResponse too, without a list
        if (((CampaignCheckResponse) reply.response).list != null) {
            // Only a reply carrying a list is kept, so campaigns stays null until the campaign
            // check itself answers.
            campaigns = (CampaignCheckResponse) reply.response;
        }
    }

    /** Waits for the home screen's showing dialog with this title or content and clicks its button. */
    static void answer(HomeActivity home, int text, DialogAction button) throws InterruptedException {
        // Looks up the string resource on home and matches by its text.
        answer(home, home.getString(text), button);
    }

    static void answer(HomeActivity home, String text, DialogAction button) throws InterruptedException {
        // A one-element array lets the lambda hand the dialog it found back out.
        MaterialDialog[] found = new MaterialDialog[1];
        MainLooper.idleUntil(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                MaterialDialog dialog = (MaterialDialog) shown;
                // A dialog matches only while it is showing and built on this home, so dismissed
                // dialogs and those of other activities are skipped; if several match, the last
                // one in shown order is used.
                if (dialog.isShowing() && dialog.getBuilder().getContext() == home && (text.equals(dialog.getTitleView().getText().toString())
                        || text.equals(dialog.getContentView().getText().toString()))) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        found[0].getActionButton(button).performClick();
    }

    @Test
    public void reviewAndCampaignPromptsAfterUse() throws Exception {
        SignedIn.asNewUser();
        PairedCharger.pair();
        SharedPrefs f4 = SharedPrefs.getInstance(org.robolectric.RuntimeEnvironment.getApplication(), "f4-app");
        // location allowed and on, so the find-car map opens no prompt of its own
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager location = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(LocationManager.class));
        location.setLocationEnabled(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Stored before home opens, as if a feature had already been used.
        f4.putBoolean("hasUseFunction", true).commit();
        // The campaign's title, content, web link and deep link; the positive button opens the
        // deep link, as asserted below.
        AppServer.addCampaign("summer", "Summer deal", "20% off chargers", "https://shop.example/summer", "amzn://summer");
        // The finally block unregisters the test and removes the campaign even when an assertion
        // fails, since AppServer is started once for the whole class.
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Half a second of looper time lets home's startup checks run before the first dialog
            // is looked for.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            answer(home, "Summer deal", DialogAction.POSITIVE);
            assertEquals("amzn://summer", shadowOf(home).getNextStartedActivity().getDataString());
            // After the campaign, the enjoy prompt comes first; answering yes leads to the rate
            // prompt.
            answer(home, R.string.enjoy_roav_sepctrum, DialogAction.POSITIVE);
            answer(home, R.string.if_to_rate_on_app_sotre, DialogAction.POSITIVE);
            Intent store = shadowOf(home).getNextStartedActivity();
            assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
            // The store intent is pinned to the Play Store app's package.
            assertEquals("com.android.vending", store.getPackage());
            assertTrue(f4.getBoolean("hasShowAppReview"));

            // answered and seen: the server offers neither again, and an empty list shows nothing
            f4.putBoolean("hasShowAppReview", false).commit();
            EventBus.getDefault().register(this);
            // A fresh presenter makes both checks again; their replies reach onReviewCheck and
            // onCampaignCheck.
            HomeFragmentPresenter presenter = new HomeFragmentPresenter();
            presenter.checkFirstUse();
            presenter.checkCampaign();
            MainLooper.idleUntil(() -> review != null && campaigns != null);
            assertFalse(review.is_pushable);
            assertTrue(campaigns.list.isEmpty());
            // Null means the repeated checks opened neither a campaign nor the store.
            assertNull(shadowOf(home).getNextStartedActivity());

            // another user says no: the chat offer opens the live chat page
            SignedIn.asNewUser();
            presenter.checkFirstUse();
            // Answering no to the enjoy prompt leads to the chat offer instead of the rate prompt.
            answer(home, R.string.enjoy_roav_sepctrum, DialogAction.NEGATIVE);
            answer(home, R.string.like_to_chat_with_roav, DialogAction.POSITIVE);
            Intent chat = shadowOf(home).getNextStartedActivity();
            assertEquals(RoavVivaWebViewActivity.class.getName(), chat.getComponent().getClassName());
            // The chat page gets the URL from AppConfig.buildLiveChatUrl through the "uri" extra.
            assertEquals(AppConfig.buildLiveChatUrl(home), chat.getStringExtra("uri"));
        } finally {
            EventBus.getDefault().unregister(this);
            AppServer.clearCampaigns();
        }
    }
}

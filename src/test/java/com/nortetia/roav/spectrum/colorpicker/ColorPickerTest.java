/*
 * Tests the colour tab of the home screen against a charger paired through PairedCharger. Dragging
 * on the hue bar previews colours on the charger, and releasing saves the colour and marks the
 * function as used. Preset radio buttons save a fixed colour and send it to the charger. Each test
 * signs up a new user with AppServer running. paired() also lets a second of looper time pass, so
 * the LED settings written on connect are in place before any check. Other tests cover the LED
 * being off, the explanation screen, a recreated screen and MyRadioGroup's checking rules on their
 * own.
 */
package com.nortetia.roav.spectrum.colorpicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.f3ui.colorpicker.ColorPickerExplanationActivity;
import com.nortetia.roav.spectrum.f3ui.colorpicker.LedController;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.ui.view.MyRadioGroup;
import com.nortetia.roav.spectrum.util2.DeviceSpHelper;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.stubs.Charger;
import com.nortetia.roav.testing.PairedCharger;
import com.nortetia.roav.testing.SignedIn;
import com.nortetia.roav.utils.prefs.SharedPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {
    /**
     * Robolectric's application context, used for colours and for the prefs read by the helpers
     * below.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppServer.start();
    }

    @Before
    public void signedIn() throws Exception {
        // Each test starts with a newly signed-up user, because home opens login for a signed-out
        // user.
        SignedIn.asNewUser();
    }

    /** Paired, and the second after the connect (when the LED settings are written) has passed. */
    private static Charger paired() {
        Charger charger = PairedCharger.pair();
        // The connect writes the LED settings within this second, so reading ledColor any earlier
        // could see the value from before the write.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return charger;
    }

    private static HomeActivity homeOnColourTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** A finger on the hue bar at the given fraction of its width. */
    private static void touch(View hueBar, int action, float fraction) {
        long now = SystemClock.uptimeMillis();
        // x is the fraction times the bar's width, so 0.2 on a 500-pixel bar gives 100, and y is
        // the vertical middle. Each call sends one event only, so a drag takes separate DOWN, MOVE
        // and UP calls.
        hueBar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, hueBar.getWidth() * fraction, hueBar.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper();
    }

    private int savedColour() {
        // Reads the saved colour from the device prefs, or 0 when none has been saved yet.
        return DeviceSpHelper.getDevicePrefs(app).getInt("set_color", 0);
    }

    private boolean hasUseFunction() {
        // Flag that is stored once the hue bar has been used, or false when unset.
        return SharedPrefs.getInstance(app, "f4-app").getBoolean("hasUseFunction", false);
    }

    @Test
    public void dragPreviewsOnTheChargerReleaseAndPresetSave() {
        Charger charger = paired();
        HomeActivity home = homeOnColourTab();
        // Before any touch, the charger shows blue, which the connect wrote.
        assertEquals(app.getColor(R.color.blue), charger.ledColor);
        assertFalse(hasUseFunction());

        View hueBar = home.findViewById(R.id.color_picker_view);
        touch(hueBar, MotionEvent.ACTION_DOWN, 0.2f);
        int first = charger.ledColor;
        // The first touch both sends the colour to the charger and saves it.
        assertEquals(first, savedColour());
        touch(hueBar, MotionEvent.ACTION_MOVE, 0.5f);
        int preview = charger.ledColor;
        assertTrue(preview != first);
        // A move only previews: the charger changes, but the saved colour stays at the first one
        // until release.
        assertEquals(first, savedColour());
        touch(hueBar, MotionEvent.ACTION_UP, 0.5f);
        assertEquals(preview, savedColour());
        assertTrue(hasUseFunction());

        // Preset 0 saves red and sends it to the charger.
        home.findViewById(R.id.radio_button_0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getColor(R.color.red), savedColour());
        assertEquals(app.getColor(R.color.red), charger.ledColor);
    }

    private int selectedPresets() {
        int count = 0;
        // Counts the LightControl_SelectColor events logged to analytics, which stand for the
        // preset selections so far.
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(app).getLoggedEvents()) {
            count += "LightControl_SelectColor".equals(event.name) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void touchingTheHueBarAfterAPresetSelectsNoPresetAgain() {
        paired();
        HomeActivity home = homeOnColourTab();
        home.findViewById(R.id.radio_button_0).performClick();
        ShadowLooper.idleMainLooper();
        int presets = selectedPresets();
        touch(home.findViewById(R.id.color_picker_view), MotionEvent.ACTION_DOWN, 0.5f);
        // Touching the hue bar must not log another preset selection, and it must uncheck preset
        // 0.
        assertEquals(presets, selectedPresets());
        assertFalse(((RadioButton) home.findViewById(R.id.radio_button_0)).isChecked());
    }

    @Test
    public void aPresetCheckedWhenAddedIsUncheckedByTheNextOne() {
        // Built on its own, outside any screen, to test MyRadioGroup's checking logic directly.
        MyRadioGroup group = new MyRadioGroup(app);
        RadioButton first = new RadioButton(app);
        // The button is checked before it is added, so the group has to take note of that state
        // when it adds the button.
        first.setChecked(true);
        group.addView(first);
        RadioButton second = new RadioButton(app);
        group.addView(second);
        group.check(second.getId());
        assertFalse(first.isChecked());
        assertEquals(second.getId(), group.getCheckedRadioButtonId());
    }

    @Test
    public void presetsStillWorkAfterTheScreenIsRecreated() {
        Charger charger = paired();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.tabLayout)).getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        // recreate makes a new HomeActivity, so the preset must be looked up on controller.get()
        // and not on the old instance.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        controller.get().findViewById(R.id.radio_button_0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getColor(R.color.red), charger.ledColor);
    }

    @Test
    public void withLedOffConnectWritesBlackAndATouchAsksToTurnItOn() {
        // Stores LED-off under the charger's address before pairing, so the connect reads it.
        SharedPrefs.getInstance(app, Charger.ADDRESS).putBoolean("isLEDOpen", false).commit();
        Charger charger = paired();
        assertFalse(charger.ledOn);
        assertFalse(charger.alertRing);

        HomeActivity home = homeOnColourTab();
        touch(home.findViewById(R.id.color_picker_view), MotionEvent.ACTION_DOWN, 0.2f);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The touch asks for confirmation with a dialog first, and the LED stays off until the
        // user confirms.
        assertFalse(charger.ledOn);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming turns the LED on with the same blue a normal connect writes, and turns the
        // alert ring on.
        assertEquals(app.getColor(R.color.blue), charger.ledColor);
        assertTrue(charger.alertRing);
    }

    @Test
    public void learnMoreOpensTheColourExplanation() {
        paired();
        HomeActivity home = homeOnColourTab();
        View learnMore = home.findViewById(R.id.to_learn_more_view);
        assertEquals(View.VISIBLE, learnMore.getVisibility());
        home.findViewById(R.id.radio_button_0).performClick();
        learnMore.performClick();
        Intent explain = shadowOf(home).getNextStartedActivity();
        ColorPickerExplanationActivity screen = Robolectric.buildActivity(ColorPickerExplanationActivity.class, explain).setup().get();
        // The explanation screen's image background is light blue, whatever preset was tapped just
        // before.
        assertEquals(app.getColor(R.color.light_blue), ((ColorDrawable) screen.findViewById(R.id.car_charge_img).getBackground()).getColor());

        // Disabling the alert ring hides the learn-more link once the looper runs.
        LedController.getInstance().disableAlertRing();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, learnMore.getVisibility());
    }

    @Test
    public void everyConnectWritesTheSavedColourAndAlertSetting() {
        // The saved colour and the alert setting are stored under the charger's address, and every
        // connect writes them to the charger.
        SharedPrefs.getInstance(app, Charger.ADDRESS).putInt("set_color", Color.GREEN).putBoolean("isOpenAlertRing", false).commit();
        Charger charger = paired();
        assertEquals(Color.GREEN, charger.ledColor);
        assertFalse(charger.alertRing);

        // Changes the charger's values by hand, so the reconnect has something to overwrite.
        charger.ledColor = Color.BLUE;
        charger.alertRing = true;
        charger.unplug();
        // Gives the app a second of looper time after the unplug before the charger comes back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        charger.plugIn();
        charger.advertise();
        // Three seconds of looper time cover the reconnect after advertising and the LED writes
        // that follow it.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(Color.GREEN, charger.ledColor);
        assertFalse(charger.alertRing);
    }
}

/*
 * Shared setup for the account tests. It starts AppServer once per test class, builds the home
 * screen with Robolectric, and follows each screen change by reading the intent a screen last
 * started and building the target from it. Every flow starts at home and moves through next, so a
 * screen only exists once the screen before it has started it.
 */
package com.nortetia.roav.spectrum.account;

import android.app.Activity;
import android.content.Intent;

import com.nortetia.roav.spectrum.account.login.LoginActivity;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.stubs.AppServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs start as the app does for a new user: the home screen, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test in the subclass, so every test in that class talks to the same
        // running server.
        AppServer.start();
    }

    static HomeActivity home() {
        // setup() drives create, start and resume, so home has already run its own code, including
        // any start of the login screen.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * The login screen that home opens for a signed-out user.
     */
    static LoginActivity login() {
        return next(home(), LoginActivity.class);
    }

    /**
     * Creates the activity that `from` started last, as the system would.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so a second call reads the start
        // after it. If nothing was started it returns null, and the next line then fails with a
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test, showing both class names, if the screen started something other than the
        // expected type.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

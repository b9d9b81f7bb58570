/*
 * Checks shared helpers under Robolectric, which supplies the Application that SharedPrefs needs.
 * It covers chained puts on the account prefs and their single apply, then the inputs the e-mail,
 * integer and version parsers accept and reject.
 */
package com.nortetia.roav.utils;

import android.app.Application;

import com.nortetia.roav.spectrum.util2.VersionUtils;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.utils.number.NumberParser;
import com.nortetia.roav.utils.prefs.SharedPrefs;
import com.nortetia.roav.utils.validation.EmailValidator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * SharedPrefs chained puts; the e-mail, number and version parsing helpers' error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @BeforeClass
    public static void startServer() {
        AppServer.start(); // before the app's classes load, as every test does
    }

    @Test
    public void chainedPutsShareOnePendingEditUntilApplied() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefs prefs = SharedPrefs.getInstance(app, "account")
                .putString("email", "a@example.com").putInt("account_type", 2).putLong("token_expires_at", 9L);
        // Chained puts only stage values; until apply or commit, reads see the stored state, which
        // here has no e-mail.
        assertEquals(null, prefs.getString("email"));
        // This one apply writes all four staged keys, including the three put before it.
        prefs.putBoolean("signed", true).apply();
        SharedPrefs read = SharedPrefs.getInstance(app, "account");
        assertEquals("a@example.com", read.getString("email"));
        assertEquals(2, read.getInt("account_type"));
        assertEquals(9L, read.getLong("token_expires_at", 0));
        assertTrue(read.getBoolean("signed"));
        assertTrue(read.commit()); // nothing pending
    }

    @Test
    public void parsingHelpersRejectBadInput() throws Exception {
        assertTrue(EmailValidator.isValid("driver@example.com"));
        for (String bad : new String[]{null, "", "driver@", "driver@example", "driver example@x.com"}) {
            assertFalse(bad, EmailValidator.isValid(bad));
        }

        // Spaces around the number are trimmed before parsing. "2147483648" below is one past
        // Integer.MAX_VALUE, so overflow falls back to the default just as non-numbers do.
        assertEquals(12, NumberParser.parseInt(" 12 ", -1));
        for (String bad : new String[]{null, "", "1.5", "x", "2147483648"}) {
            assertEquals(bad, -1, NumberParser.parseInt(bad, -1));
        }

        // Each part takes three decimal places: 1.2.3 gives 1 × 1,000,000 + 2 × 1,000 + 3 =
        // 1002003, and formatting splits the number back the same way.
        assertEquals(1002003, VersionUtils.parseVersionCode("1.2.3"));
        assertEquals("1.2.3", VersionUtils.formatVersionCode(1002003));
        // Only exactly three non-negative numeric parts parse; every other form throws with the
        // same message.
        for (String bad : new String[]{null, "", "1.2", "1.2.3.4", "1.x.3", "-1.0.0"}) {
            try {
                VersionUtils.parseVersionCode(bad);
                fail(bad);
            } catch (Exception expected) {
                assertEquals("current version is invalid!", expected.getMessage());
            }
        }
        // The two codes differ only in their fifth character, which decides validity here; null
        // gives false rather than an exception.
        assertTrue(VersionUtils.isValidDeviceCode("R5122X0000001111"));
        assertFalse(VersionUtils.isValidDeviceCode("R5123X0000001111"));
        assertFalse(VersionUtils.isValidDeviceCode(null));
    }
}

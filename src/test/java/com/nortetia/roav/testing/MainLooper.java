/*
 * Polls a condition for up to ten seconds of real time, running the Robolectric main looper
 * between checks so that callbacks posted from background threads are delivered, and fails the
 * test if the condition never holds.
 */
package com.nortetia.roav.testing;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Use: MainLooper.idleUntil(() -> ...) runs the main looper until a result from a real server call has arrived.
 */
public final class MainLooper {

    private MainLooper() {
    }

    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out waiting on the main looper", condition.getAsBoolean());
    }
}

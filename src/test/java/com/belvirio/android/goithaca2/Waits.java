package com.belvirio.android.goithaca2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvirio.android.goithaca2.utils.BusInfo;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * The app works on its own threads (AsyncTask, search threads) and posts back to the main looper:
 * this runs the main looper until a condition holds.
 */
final class Waits {
    private Waits() {
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    /** MainActivity on screen, with the bundled data loaded. */
    static MainActivity mainActivity() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        until(() -> BusInfo.stopTimes != null);
        return activity;
    }
}

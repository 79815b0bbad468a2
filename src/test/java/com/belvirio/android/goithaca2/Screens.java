package com.belvirio.android.goithaca2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirio.android.goithaca2.utils.BusInfo;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens under Robolectric. The app works on its own threads (AsyncTask, search
 * threads) and posts back to the main looper, which until() runs until a condition holds.
 */
final class Screens {
    private Screens() {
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

    /** A list's rows as "first text | second text", from the two views with those ids. */
    static String[] rows(ListView list, int first, int second) {
        shadowOf(list).populateItems();
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((TextView) list.getChildAt(i).findViewById(first)).getText() + " | "
                    + ((TextView) list.getChildAt(i).findViewById(second)).getText();
        }
        return rows;
    }
}

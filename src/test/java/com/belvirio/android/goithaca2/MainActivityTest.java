/*
 * Checks MainActivity's start-up. With no data in BusInfo's static fields, the activity loads the
 * bundled stops and stop times and shows its three-row menu. When reading the data fails, the
 * first dialog shown closes and a failure alert follows. Each test sets the static fields itself,
 * since other tests share them.
 */
package com.belvirio.android.goithaca2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import android.widget.ListView;
import android.widget.TextView;

import com.belvirio.android.goithaca2.utils.BusInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsTheDataSortedByNameAndShowsTheMenu() throws Exception {
        BusInfo.stops = null;
        BusInfo.stopTimes = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final ListView menu = activity.findViewById(R.id.mainListView);
        // Drains the main looper until both the data and all three menu rows are present.
        Screens.until(() -> BusInfo.stopTimes != null && menu.getChildCount() == 3);

        assertEquals(10, BusInfo.stops.size());
        assertEquals("Airport", BusInfo.stops.get(0).name);
        // Strictly ascending names, so the list is sorted and no two stops share a name.
        for (int i = 1; i < BusInfo.stops.size(); i++) {
            assertTrue(BusInfo.stops.get(i - 1).name.compareTo(BusInfo.stops.get(i).name) < 0);
        }
        assertEquals(4097, BusInfo.stopTimes.size());
        String[] rows = {"Stops Near Me", "Advanced Search", "Browse Stops"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((TextView) menu.getChildAt(i).findViewById(R.id.mainMenuText)).getText());
        }
    }

    @Test
    public void aDataReadFailureClosesTheProgressDialogAndSaysSo() throws Exception {
        BusInfo.stops = new ArrayList<>();
        BusInfo.stopTimes = null;
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final Resources real = activity.getResources();
        // A context whose resources hand out a stream that throws IOException on its first read,
        // so any raw resource the loader opens fails.
        Context unreadable = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        return new InputStream() {
                            @Override
                            public int read() throws IOException {
                                throw new IOException("unreadable");
                            }
                        };
                    }
                };
            }
        };
        try {
            new BusInfo.Loader(unreadable, false).execute();
            // Two dialogs must have been shown, and the first of them must already be closed,
            // before the latest is checked for the failure title.
            Screens.until(() -> ShadowDialog.getShownDialogs().size() == 2 && !ShadowDialog.getShownDialogs().get(0).isShowing());
            assertEquals("Data Load Failed!", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        } finally {
            // Puts stops back to null so later tests start without data.
            BusInfo.stops = null;
        }
    }
}

/*
 * Each test starts from MainActivity with its data loaded and the Joda clock frozen, then builds
 * further screens from the intents that earlier screens start. browse opens the stop list from
 * menu row 2, screens adds the first stop's info screen, and searchRow fills SearchHelper's
 * results by hand to format one search row. tearDown restores the system clock.
 */
package com.belvirio.android.goithaca2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.belvirio.android.goithaca2.utils.BusInfo;
import com.belvirio.android.goithaca2.utils.SearchHelper;
import com.belvirio.android.goithaca2.utils.StopActivityHelper;
import com.belvirio.tcat.DayOfWeek;
import com.belvirio.tcat.Stop;
import com.belvirio.tcat.StopTime;
import com.belvirio.tcat.misc.Pair;
import com.google.android.gms.common.ConnectionResult;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/** Browse Stops, stop info, Settings, About and the connection-error dialog. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class StopScreensTest {
    /**
     * Set by setUp for each test; the helpers start further screens from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // A Wednesday, 10:00.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 16, 10, 0).getMillis());
        main = Screens.mainActivity();
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }


    /**
     * Taps menu row 2 and builds the StopListActivity from the intent it started.
     */
    private StopListActivity browse() {
        shadowOf((ListView) main.findViewById(R.id.mainListView)).performItemClick(2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The default here is true, so a missing IS_SEARCH extra fails this check; browsing must
        // pass false explicitly.
        assertFalse(intent.getBooleanExtra("IS_SEARCH", true));
        return Robolectric.buildActivity(StopListActivity.class, intent).setup().visible().get();
    }

    @Test
    public void browseStopsListsEveryStopByNameWithItsArea() {
        String[] rows = Screens.rows((ListView) browse().findViewById(R.id.stopListView), R.id.stopNameText, R.id.stopDataText);
        // Browse rows show name and area, in the same sorted order as BusInfo.stops.
        assertEquals(10, rows.length);
        assertEquals("Airport | Lansing", rows[0]);
        assertEquals("Wegmans | Southwest", rows[9]);
    }

    @Test
    public void aTappedStopShowsItsInformationMapAndRoutesForTheChosenDay() {
        StopListActivity list = browse();
        // Index 4 of the sorted stops, which is also its row in the browse list.
        int green = 4;
        assertEquals("Green St @ Commons", BusInfo.stops.get(green).name);
        shadowOf((ListView) list.findViewById(R.id.stopListView)).performItemClick(green);
        Intent intent = shadowOf(list).getNextStartedActivity();
        StopInfoActivity info = Robolectric.buildActivity(StopInfoActivity.class, intent).setup().visible().get();
        // Runs posted work so the screen is filled before it is read.
        shadowOf(info.getMainLooper()).idle();

        assertEquals("Green St @ Commons", ((TextView) info.findViewById(R.id.stopInfoActivityNameView)).getText());
        assertEquals("Downtown", ((TextView) info.findViewById(R.id.stopInfoAreaText)).getText());
        assertEquals("Shelter, northbound side of Green St.",
                ((TextView) info.findViewById(R.id.stopInfoAdditionalInfoText)).getText());
        TabHost tabs = info.findViewById(R.id.stopInfoTabHost);
        // Robolectric's TabHost keeps the specs rather than drawing tabs.
        assertEquals("ROUTES & TIMES", shadowOf(shadowOf(tabs).getSpecByTag("route_tab")).getIndicatorLabel());
        assertEquals("STOP INFORMATION", shadowOf(shadowOf(tabs).getSpecByTag("info_tab")).getIndicatorLabel());

        Stop stop = BusInfo.stops.get(green);
        // One marker at the stop, with the camera centred on it at zoom 15.
        assertEquals(1, info.map.markers.size());
        assertEquals("Green St @ Commons", info.map.markers.get(0).getTitle());
        assertEquals(stop.latitude, info.map.markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(stop.longitude, info.map.cameraTarget.longitude, 1e-6);
        assertEquals(15f, info.map.cameraZoom, 0f);

        Spinner days = info.findViewById(R.id.dayOfWeekSpinner);
        // The frozen clock's weekday is preselected.
        assertEquals("Wednesday", days.getSelectedItem());
        ListView routes = info.findViewById(R.id.routeInformationListView);
        String[] rows = Screens.rows(routes, R.id.routeListItemNumber, R.id.routeListItemTimesText);
        assertEquals(3, rows.length);
        // The times text runs from the first departure to past midnight, so only its start and end
        // are checked.
        assertTrue(rows[0], rows[0].startsWith("10 | 6:00 AM, 6:30 AM, 7:00 AM, "));
        assertTrue(rows[0], rows[0].endsWith(", 11:30 PM, 12:00 AM, 12:30 AM, 1:00 AM, 1:30 AM, 2:00 AM"));
        assertTrue(rows[1], rows[1].startsWith("11 | 6:04 AM, 6:34 AM, "));
        assertTrue(rows[2], rows[2].startsWith("30 | 6:12 AM, "));

        // Choosing Saturday updates StopActivityHelper.dayOfWeek and refills the same list with
        // Saturday times.
        days.setSelection(DayOfWeek.SATURDAY.ordinal());
        shadowOf(info.getMainLooper()).idle();
        assertEquals(DayOfWeek.SATURDAY, StopActivityHelper.dayOfWeek);
        rows = Screens.rows(routes, R.id.routeListItemNumber, R.id.routeListItemTimesText);
        assertEquals(3, rows.length);
        assertTrue(rows[0], rows[0].startsWith("10 | 8:00 AM, 9:00 AM, "));
        assertTrue(rows[0], rows[0].endsWith(", 11:00 PM, 12:00 AM, 1:00 AM"));
    }

    /** The three screens, each with its overflow menu. */
    private Activity[] screens() {
        StopListActivity list = browse();
        // Row 0 is Airport, whose info screen is built without visible().
        shadowOf((ListView) list.findViewById(R.id.stopListView)).performItemClick(0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        return new Activity[]{main, list, Robolectric.buildActivity(StopInfoActivity.class, intent).setup().get()};
    }

    @Test
    public void settingsOpensFromEveryScreenAndItsUnitsReachTheSearchList() {
        // Each screen's overflow handler must start SettingsActivity.
        for (Activity screen : screens()) {
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
            assertEquals(SettingsActivity.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        // These are the stored defaults as the preference screen shows them; the same 100.0
        // prefills the search dialog.
        assertEquals("100.0", ((android.preference.EditTextPreference) settings.findPreference("default_search_distance")).getText());
        assertEquals("15.0", ((android.preference.EditTextPreference) settings.findPreference("desired_search_accuracy")).getText());
        // Tapping "Use metric units" turns it off.
        shadowOf(settings.getListView()).performItemClick(0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("use_metric", true));

        // With use_metric now false, 0.3048 m is exactly one foot, and the row uses the singular.
        assertEquals("Airport | 1 foot", searchRow(0.3048));
    }

    /**
     * Puts one hand-made result in SearchHelper.searchResult (Airport, the given distance in
     * meters, no stop times), opens a search StopListActivity on it and returns its only row. Each
     * call replaces the static list, so results do not pile up.
     */
    private static String searchRow(double meters) {
        SearchHelper.searchResult = new ArrayList<>();
        Collection<StopTime> none = Collections.emptyList();
        // Nested pairs: the stop, then its distance in meters paired with its stop times.
        SearchHelper.searchResult.add(new Pair<>(BusInfo.stops.get(0), new Pair<>(meters, none)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StopListActivity.class)
                .putExtra("IS_SEARCH", true);
        StopListActivity list = Robolectric.buildActivity(StopListActivity.class, intent).setup().visible().get();
        return Screens.rows((ListView) list.findViewById(R.id.stopListView), R.id.stopNameText, R.id.stopDataText)[0];
    }

    @Test
    public void searchRowsRoundTheDistanceInTheUsersUnitAndUseTheSingularAtOne() {
        // Metric rounds to the nearest meter: 0.6 gives 1 with the singular, and 0.4 gives 0 with
        // the plural.
        assertEquals("Airport | 1 meter", searchRow(0.6));
        assertEquals("Airport | 0 meters", searchRow(0.4));
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("use_metric", false).apply();
        assertEquals("Airport | 1 foot", searchRow(0.3048));
        // 0.6 m is about 1.97 feet, which rounds to 2.
        assertEquals("Airport | 2 feet", searchRow(0.6));
    }

    @Test
    public void aboutOpensFromEveryScreen() {
        for (Activity screen : screens()) {
            // Clears recorded dialogs so the latest one belongs to this screen.
            ShadowDialog.reset();
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
            // Lets the posted dialog show before it is looked up.
            shadowOf(screen.getMainLooper()).idle();
            AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(about.isShowing());
            assertTrue(shadowOf(about).getMessage().toString().contains("bus stops near you"));
        }
    }

    @Test
    public void aConnectionFailureResolvesOrShowsTheErrorDialogUntilItIsDismissed() {
        // Dismissing the dialog lets a later failure show it again.
        for (int shown = 0; shown < 2; shown++) {
            // A failure with no resolution shows the error dialog fragment under the tag
            // errordialog.
            main.onConnectionFailed(new ConnectionResult(2));
            shadowOf(main.getMainLooper()).idle();
            DialogFragment error = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("errordialog");
            assertTrue(error.getDialog().isShowing());

            // While it shows, further failures are ignored.
            main.onConnectionFailed(new ConnectionResult(2));
            shadowOf(main.getMainLooper()).idle();
            // Still the same fragment, so the second failure added no dialog.
            assertSame(error, main.getSupportFragmentManager().findFragmentByTag("errordialog"));

            error.dismiss();
            shadowOf(main.getMainLooper()).idle();
            // After dismissal the tag is free again, which the second loop pass relies on.
            assertNull(main.getSupportFragmentManager().findFragmentByTag("errordialog"));
        }
        PendingIntent resolution = PendingIntent.getActivity(main, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        // A failure carrying a resolution PendingIntent is resolved through an intent sender
        // started for result with request code 1001.
        main.onConnectionFailed(new ConnectionResult(4, resolution));
        assertEquals(1001, shadowOf(main).getLastIntentSenderRequest().requestCode);
        assertNotNull(shadowOf(main).getLastIntentSenderRequest().intentSender);
    }
}

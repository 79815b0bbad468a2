/*
 * Runs both location searches end to end. Each test clicks a MainActivity menu row, waits for the
 * app to register a GPS listener with the shadow LocationManager, feeds that listener a fix at
 * LAT/LON through fix, and reads the StopListActivity the search starts. setUp freezes the Joda
 * clock and turns location on with fine-location permission granted. tearDown restores the system
 * clock so the frozen time does not reach other tests. The expected rows follow from the two stops
 * near LAT/LON, the accuracy of each fix, and the distance and accuracy settings.
 */
package com.belvirio.android.goithaca2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.belvirio.android.goithaca2.utils.BusInfo;
import com.belvirio.android.goithaca2.utils.SearchHelper;
import com.belvirio.android.goithaca2.utils.StopActivityHelper;
import com.belvirio.tcat.DayOfWeek;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

/** Stops Near Me and Advanced Search, from the main menu, with location through LocationManager. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SearchTest {
    /** Between Green St and Seneca St (about 35 m and 18 m away), far from every other stop. */
    private static final double LAT = 42.43960, LON = -76.49757;

    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        // A Wednesday, 10:00.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 16, 10, 0).getMillis());
        app = RuntimeEnvironment.getApplication();
        // The shadow lets tests turn location on or off, list the registered GPS listeners and
        // push simulated fixes.
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    private void fix(float accuracy) {
        // Updates were asked for at most every 250 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LON);
        location.setAccuracy(accuracy);
        // Wall-clock time from System, which the frozen Joda clock does not change.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Reaches the listeners registered at this moment; tests call waitForUpdates first so that
        // one exists.
        locations.simulateLocation(location);
    }

    private void waitForUpdates() throws InterruptedException {
        // Returns once the app has at least one GPS update listener registered.
        Screens.until(() -> !locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    private static void click(MainActivity activity, int row) {
        // Rows 0 and 1 are the two searches; row 2 is Browse Stops.
        ListView menu = activity.findViewById(R.id.mainListView);
        shadowOf(menu).performItemClick(row);
    }

    /** Waits for the search list, opens it and returns its rows as "name | distance". */
    private static String[] openedList(MainActivity activity, Intent[] opened) throws InterruptedException {
        Screens.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Consumes the started intent and hands it back through opened[0] so callers can read its
        // extras; a reused array keeps only the latest.
        opened[0] = shadowOf(activity).getNextStartedActivity();
        // A missing IS_SEARCH extra counts as false and fails here.
        assertTrue(opened[0].getBooleanExtra("IS_SEARCH", false));
        StopListActivity list = Robolectric.buildActivity(StopListActivity.class, opened[0]).setup().visible().get();
        ListView view = list.findViewById(R.id.stopListView);
        return Screens.rows(view, R.id.stopNameText, R.id.stopDataText);
    }

    /**
     * Default settings are metric and 100 m, with an accuracy limit the 5 m fix is within, so both
     * nearby stops appear nearest first, with distances rounded to whole meters.
     */
    @Test
    public void stopsNearMeListsNearbyStopsWithTimesInTheNextHourNearestFirst() throws Exception {
        MainActivity activity = Screens.mainActivity();
        click(activity, 0);
        waitForUpdates();
        fix(5);

        String[] rows = openedList(activity, new Intent[1]);
        assertEquals(2, rows.length);
        assertEquals("Seneca St @ Commons | 17 meters", rows[0]);
        assertEquals("Green St @ Commons | 35 meters", rows[1]);
    }

    @Test
    public void stopsNearMeWaitsForAGoodEnoughFixAndReadsTheSettings() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("use_metric", false)
                .putString("default_search_distance", "100.0")
                .putString("desired_search_accuracy", "20.0").apply();
        MainActivity activity = Screens.mainActivity();
        click(activity, 0);
        waitForUpdates();

        // Coarser than the setting: ignored, and updates go on.
        fix(40);
        // Gives the app's threads time to act on the rejected fix before the looper is drained, so
        // any search it started would be visible to the next two checks.
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        // 100 feet is about 30 m: only the nearer stop, shown in feet.
        fix(20);
        // The 20 m fix equals the limit and is accepted, so a fix exactly as coarse as the setting
        // counts.
        String[] rows = openedList(activity, new Intent[1]);
        assertEquals(1, rows.length);
        assertEquals("Seneca St @ Commons | 57 feet", rows[0]);
        // Once a fix is accepted, the app has removed its GPS listener.
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void backOnTheProgressDialogStopsEitherSearch() throws Exception {
        MainActivity activity = Screens.mainActivity();
        // Row 0 shows the progress dialog at once; row 1 first needs its search dialog accepted
        // with the prefilled values.
        for (int row = 0; row < 2; row++) {
            click(activity, row);
            if (row == 1) {
                // Lets the fragment transaction that shows the search dialog run before the dialog
                // is looked up.
                shadowOf(activity.getMainLooper()).idle();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            Screens.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            waitForUpdates();
            Dialog progress = ShadowDialog.getLatestDialog();
            progress.onBackPressed();
            assertFalse(progress.isShowing());
        }
        // Leaves time for the app's other threads before the fix is sent.
        Thread.sleep(200);

        // A fix arriving after both searches were backed out of must start no list.
        fix(5);
        Thread.sleep(300);
        shadowOf(activity.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void aSearchAfterLeavingTheAppAndComingBackGetsItsFix() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = controller.get();
        Screens.until(() -> BusInfo.stopTimes != null);
        click(activity, 0);
        waitForUpdates();
        // Pausing and stopping the activity must drop the GPS listener.
        controller.pause().stop();
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        controller.restart().start().resume();
        // Cancels the last dialog shown before the row is clicked again; the new click must
        // register a fresh listener, and a fix then yields both stops.
        ShadowDialog.getLatestDialog().cancel();
        click(activity, 0);
        waitForUpdates();
        fix(5);
        assertEquals(2, openedList(activity, new Intent[1]).length);
    }

    @Test
    public void advancedSearchRunsForTheChosenWindowAndDay() throws Exception {
        MainActivity activity = Screens.mainActivity();
        click(activity, 1);
        shadowOf(activity.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText distance = dialog.findViewById(R.id.searchDistanceText);
        // Prefilled from the default settings and the weekday of the frozen clock.
        assertEquals("100.0", distance.getText().toString());
        Spinner day = dialog.findViewById(R.id.searchDayOfWeekSpinner);
        assertEquals(DayOfWeek.WEDNESDAY.ordinal(), day.getSelectedItemPosition());

        // Saturday 6:00 to 7:00: before the first weekend bus, so nothing.
        distance.setText("");
        ((TimePicker) dialog.findViewById(R.id.searchStartTimePicker)).setCurrentHour(6);
        ((TimePicker) dialog.findViewById(R.id.searchEndTimePicker)).setCurrentHour(7);
        day.setSelection(DayOfWeek.SATURDAY.ordinal());
        // OK runs SearchDialogFragment's listener. The empty distance falls back to 100.0, and the
        // window 6:00 to 7:00 is searched for Saturday, with both minutes at :00 taken from the
        // frozen clock.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForUpdates();
        fix(5);
        Intent[] opened = new Intent[1];
        // The same array is passed again below, so opened[0] ends up as the second search's
        // intent.
        assertEquals(0, openedList(activity, opened).length);

        // Saturday 8:00 to 9:00 with the default distance: both stops.
        click(activity, 1);
        shadowOf(activity.getMainLooper()).idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.searchDistanceText)).setText("");
        ((TimePicker) dialog.findViewById(R.id.searchStartTimePicker)).setCurrentHour(8);
        ((TimePicker) dialog.findViewById(R.id.searchEndTimePicker)).setCurrentHour(9);
        ((Spinner) dialog.findViewById(R.id.searchDayOfWeekSpinner)).setSelection(DayOfWeek.SATURDAY.ordinal());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForUpdates();
        fix(5);

        String[] rows = openedList(activity, opened);
        assertEquals(2, rows.length);
        // The day chosen in the dialog travels in the intent as a DayOfWeek ordinal, and
        // SearchHelper keeps the same two results.
        assertEquals(DayOfWeek.SATURDAY.ordinal(), opened[0].getIntExtra("SDAY_OF_WEEK", -1));
        assertEquals(2, SearchHelper.searchResult.size());

        // A tap opens the stop on the chosen day.
        StopListActivity list = Robolectric.buildActivity(StopListActivity.class, opened[0]).setup().get();
        // Row 0 is the nearer stop, as in the nearest-first order above.
        shadowOf((ListView) list.findViewById(R.id.stopListView)).performItemClick(0);
        assertEquals(DayOfWeek.SATURDAY, StopActivityHelper.dayOfWeek);
        assertEquals("Seneca St @ Commons", StopActivityHelper.stop.name);
        assertEquals(StopInfoActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationOffShowsTheGpsAlertWhoseSettingsButtonOpensLocationSettings() throws Exception {
        locations.setLocationEnabled(false);
        MainActivity activity = Screens.mainActivity();
        for (int row = 0; row < 2; row++) {
            click(activity, row);
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("GPS is off!", shadowOf(alert).getTitle());
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Lets the click's posted work run before the started intent is read.
            shadowOf(activity.getMainLooper()).idle();
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                    shadowOf(activity).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void withoutPermissionTheRowAsksForItOrExplains() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Screens.mainActivity();
        click(activity, 0);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Once a rationale should be shown, row 1 answers with the No Location Permission alert.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_FINE_LOCATION, true);
        click(activity, 1);
        assertEquals("No Location Permission!",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void aGrantStartsLocationUpdates() throws Exception {
        MainActivity activity = Screens.mainActivity();
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // Calls the permission callback directly with the code row 0 requested and a grant; the
        // activity then registers exactly one GPS listener.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        fix(5);
        shadowOf(activity.getMainLooper()).idle();
        // The fix ends up in SearchHelper's static location.
        assertEquals(LAT, SearchHelper.location.getLatitude(), 1e-9);
    }
}

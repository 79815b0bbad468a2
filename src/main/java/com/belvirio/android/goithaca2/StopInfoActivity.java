/*
 * Shows the details of one bus stop: its name, area and extra info, a map with a marker at the
 * stop, and a tab listing each route with its times for a chosen day. All of the input comes from
 * static fields on StopActivityHelper (stop, relevantStopTimes, dayOfWeek), which StopListActivity
 * fills before it starts this activity, so those fields must be set before onCreate runs. The day
 * spinner writes the chosen day back to StopActivityHelper.dayOfWeek and then calls
 * adapter.notifyDataSetChanged, which rebuilds the route rows. The MapView's lifecycle is
 * forwarded from the activity's own callbacks, and the map is filled in asynchronously through
 * onMapReady.
 */
package com.belvirio.android.goithaca2;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belvirio.android.goithaca2.adapters.RouteListAdapter;
import com.belvirio.android.goithaca2.utils.StopActivityHelper;
import com.belvirio.tcat.DayOfWeek;
import com.belvirio.tcat.Stop;

/**
 * Acts as its own map-ready callback and as the listener for the day spinner.
 */
public class StopInfoActivity extends AppCompatActivity
        implements OnMapReadyCallback, AdapterView.OnItemSelectedListener {

    /* ********************************************************************************************
     * CONSTANTS
     * ********************************************************************************************/

    private static final String TOAST_TEXT =
            "Test ads are being shown. To show live ads, replace the ad unit ID in " +
                    "res/values/strings.xml with your own ad unit ID.";

    /* ********************************************************************************************
     * FIELDS
     * ********************************************************************************************/

    /** The current stop. */
    Stop stop;

    /** The map view and accompanying map. */
    MapView mapView;
    /**
     * Set only in onMapReady, so it stays null until the map has loaded.
     */
    GoogleMap map;

    /** The day of week spinner. */
    Spinner dowSpinner;

    /** The route list adapter. */
    RouteListAdapter adapter;

    /* ********************************************************************************************
     * EVENT HANDLERS
     * ********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stop_info);


        /* Ad banner at bottom of page. */
        AdView adView = this.findViewById(R.id.adView);
        // The banner request lists fixed test device ids, so those devices are sent test ads
        // instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template")
                .addTestDevice("8E4E8F2313B2836B62AEF88BCC49CD23")
                .addTestDevice("445620C57455CB093D1BE831C251F16E")
                .addTestDevice("F6534298C4B2ACFD001DA87182B6ECCC")
                .addTestDevice("577D69AA4CF1FC6DA00947CE92C14283")
                .addTestDevice("B45AFB9208106C3F270D37F2499CF2D1")
                .build();
        adView.loadAd(adRequest);


        // Every view below reads this stop, so the shared helper field has to be filled before the
        // activity starts; if it is null, the first dereference throws.
        stop = StopActivityHelper.stop;

        /* Google maps display. */
        mapView = findViewById(R.id.stopInformationMapView);
        // MapView must receive onCreate with the saved state before any other lifecycle call, and
        // getMapAsync later calls back into onMapReady on this activity.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);


        /* The "title" of the page which is just the name of the bus stop. */
        TextView titleText = findViewById(R.id.stopInfoActivityNameView);
        titleText.setText(stop.name);

        /* The tab host for the page. */
        TabHost tabHost = findViewById(R.id.stopInfoTabHost);
        // A TabHost found by id must be set up before tabs can be added to it.
        tabHost.setup();

        /* The route information tab. */
        TabHost.TabSpec spec;
        // Each tab is a spec with a tag, a visible label and the id of an existing layout child
        // that holds its content.
        spec = tabHost.newTabSpec("route_tab");
        spec.setIndicator("ROUTES & TIMES");
        spec.setContent(R.id.routeInformationTab);
        tabHost.addTab(spec);

        /* The stop information tab. */
        spec = tabHost.newTabSpec("info_tab");
        spec.setIndicator("STOP INFORMATION");
        spec.setContent(R.id.stopInformationTab);
        tabHost.addTab(spec);


        /* The area text view. */
        TextView area = findViewById(R.id.stopInfoAreaText);
        area.setText(stop.area);

        /* The additional info text view. */
        TextView addtlInfo = findViewById(R.id.stopInfoAdditionalInfoText);
        addtlInfo.setText(stop.info);

        /* The day of week spinner. */
        dowSpinner = findViewById(R.id.dayOfWeekSpinner);
        // The spinner position is the DayOfWeek ordinal, so the spinner entries must be in the
        // same order as the enum constants; onItemSelected maps a position back through
        // DayOfWeek.values().
        dowSpinner.setSelection(StopActivityHelper.dayOfWeek.ordinal());
        dowSpinner.setOnItemSelectedListener(this);

        /* The route list. */
        ListView routeList = findViewById(R.id.routeInformationListView);
        // The adapter's constructor builds its rows at once from
        // StopActivityHelper.relevantStopTimes and dayOfWeek, so both must already be set at this
        // point.
        adapter = new RouteListAdapter(this);
        routeList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView is resumed after the activity, matching the order of onCreate.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The MapView is paused before the activity itself is paused.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The MapView is destroyed before the activity so it can release its resources first.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Lets the MapView free its caches when the system is low on memory.
        mapView.onLowMemory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stop_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings opens as a separate activity.
            Intent starter = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(starter);
        } else if (id == R.id.action_about) {
            // The about dialog is shown as a fragment through a new transaction under the tag
            // "about_dialog".
            AboutDialogFragment aboutDialogFragment = new AboutDialogFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            aboutDialogFragment.show(ft, "about_dialog");
        } else {
            // Unhandled items, such as Home/Up, fall through to the superclass; handled items
            // return true.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        Log.d(getClass().getSimpleName(), "Map should be visible.");
        map = gMap;
        // The marker is titled with the stop name and placed at the stop's latitude and longitude.
        LatLng location = new LatLng(stop.latitude, stop.longitude);
        map.addMarker(new MarkerOptions().position(location).title(stop.name));
        // The camera is first centred on the stop and then zoomed to level 15 as a separate move.
        map.moveCamera(CameraUpdateFactory.newLatLng(location));
        map.moveCamera(CameraUpdateFactory.zoomTo(15));
        mapView.onResume();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Maps the spinner position to the enum by ordinal, e.g. position 0 gives
        // DayOfWeek.values()[0]. The overridden notifyDataSetChanged then rebuilds every route row
        // for that day.
        StopActivityHelper.dayOfWeek = DayOfWeek.values()[position];
        adapter.notifyDataSetChanged(); /* refresh the entire view */
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
}

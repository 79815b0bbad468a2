/*
 * Lists bus stops in one of two modes, chosen by the IS_SEARCH boolean in the launching intent.
 * The first mode browses BusInfo.stops, and the second shows the entries of
 * SearchHelper.searchResult, which carry a distance and the stop times found for each stop.
 * Tapping a row fills StopActivityHelper.stop, relevantStopTimes and dayOfWeek, then starts
 * StopInfoActivity, which reads those static fields. In browse mode the times are filtered out of
 * BusInfo.stopTimes and the day is today. In search mode the times and the day come from the
 * search entry and the SDAY_OF_WEEK extra.
 */
package com.belvirio.android.goithaca2;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.belvirio.android.goithaca2.adapters.StopListAdapter;
import com.belvirio.android.goithaca2.utils.BusInfo;
import com.belvirio.android.goithaca2.utils.StopActivityHelper;
import com.belvirio.tcat.DayOfWeek;
import com.belvirio.tcat.Stop;
import com.belvirio.tcat.StopTime;
import com.belvirio.tcat.TimeOfDay;
import com.belvirio.tcat.misc.Pair;

import java.util.ArrayList;
import java.util.Collection;

import org.joda.time.DateTime;

public class StopListActivity extends AppCompatActivity {

    /* ********************************************************************************************
     * CONSTANTS
     * ********************************************************************************************/

    private static final String TOAST_TEXT =
            "Test ads are being shown. To show live ads, replace the ad unit ID in " +
                    "res/values/strings.xml with your own ad unit ID.";

    /**
     * The main stop list.
     */
    ListView stopList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_list);


        /* Ad banner at bottom of page. */
        AdView adView = this.findViewById(R.id.stopListAdView);
        // The banner request lists the same fixed test device ids as the stop info screen.
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template")
                .addTestDevice("8E4E8F2313B2836B62AEF88BCC49CD23")
                .addTestDevice("445620C57455CB093D1BE831C251F16E")
                .addTestDevice("F6534298C4B2ACFD001DA87182B6ECCC")
                .addTestDevice("577D69AA4CF1FC6DA00947CE92C14283")
                .addTestDevice("B45AFB9208106C3F270D37F2499CF2D1")
                .build();
        adView.loadAd(adRequest);


        // The intent must carry extras; getBoolean returns false if IS_SEARCH is missing, which
        // selects browse mode.
        final Bundle extras = getIntent().getExtras();
        final boolean isSearch = extras.getBoolean("IS_SEARCH");

        stopList = findViewById(R.id.stopListView);

        // The adapter uses the same flag to choose its data source, so getItem returns a Stop in
        // browse mode and a Pair in search mode; each click handler below casts to the matching
        // type.
        stopList.setAdapter(new StopListAdapter(this, isSearch));

        if (!isSearch) {
            stopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent starter = new Intent(getApplicationContext(), StopInfoActivity.class);
                    // The helper fields must be filled before startActivity, because
                    // StopInfoActivity reads them in its onCreate.
                    StopActivityHelper.stop = (Stop) stopList.getAdapter().getItem(position);
                    ArrayList<StopTime> stopTimes = new ArrayList<>();

                    // Collections2.filter returns a live filtered view, so its elements are copied
                    // into a new list. The list keeps only the stop times whose stopid matches the
                    // chosen stop.
                    stopTimes.addAll(Collections2.filter(BusInfo.stopTimes, new Predicate<StopTime>() {
                        @Override
                        public boolean apply(StopTime stopTime) {
                            return stopTime.stopid == StopActivityHelper.stop.stopid;
                        }
                    }));

                    StopActivityHelper.relevantStopTimes = stopTimes;
                    // In browse mode the day is the day of week of the current time.
                    StopActivityHelper.dayOfWeek = new TimeOfDay(DateTime.now()).dayOfWeek;
                    startActivity(starter);
                }
            });
        } else {
            stopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent starter = new Intent(getApplicationContext(), StopInfoActivity.class);

                    // Search entries are stop paired with (distance, stop times); only the stop
                    // and the times are used here.
                    @SuppressWarnings("unchecked")
                    Pair<Stop, Pair<Double, Collection<StopTime>>> info =
                            (Pair<Stop, Pair<Double, Collection<StopTime>>>)
                                    stopList.getAdapter().getItem(position);

                    // The entry's stop times are copied into a new list before being handed over.
                    ArrayList<StopTime> times = new ArrayList<>();
                    times.addAll(info.second.second);

                    StopActivityHelper.stop = info.first;
                    StopActivityHelper.relevantStopTimes = times;

                    // SDAY_OF_WEEK is taken as a DayOfWeek ordinal. A missing value gives 0, which
                    // is the first constant, and a value outside the enum's range throws.
                    int sday = extras.getInt("SDAY_OF_WEEK");
                    StopActivityHelper.dayOfWeek = DayOfWeek.values()[sday];
                    startActivity(starter);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stop_list, menu);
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
            // The about dialog is shown as a fragment under the tag "about_dialog".
            AboutDialogFragment aboutDialogFragment = new AboutDialogFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            aboutDialogFragment.show(ft, "about_dialog");
        } else {
            // Unhandled items fall through to the superclass; handled items return true.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}

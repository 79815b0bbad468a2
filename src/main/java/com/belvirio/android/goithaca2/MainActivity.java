/*
 * Shows the main menu with an ad banner and routes each choice: search near the current location
 * for the next hour, search near the current location for a day, time window and distance picked
 * in SearchDialogFragment, or browse all stops. Both searches run on a background thread. The
 * thread blocks on apiConnection until onConnected reports the Google API client connected. It
 * then blocks on SearchHelper.lock until onLocationChanged stores a fix that meets the
 * desired_search_accuracy preference. Next it calls StopUtils.stopsNearLocationWithinTime, sorts
 * the result into SearchHelper.searchResult and posts a start of StopListActivity to the main
 * thread. Cancelling the progress dialog interrupts the thread, and resolvingError guards
 * connection-failure handling.
 */
package com.belvirio.android.goithaca2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.belvirio.android.goithaca2.adapters.MainMenuListAdapter;
import com.belvirio.android.goithaca2.utils.BusInfo;
import com.belvirio.android.goithaca2.utils.SearchHelper;
import com.belvirio.android.goithaca2.utils.SynchBool;
import com.belvirio.tcat.DayOfWeek;
import com.belvirio.tcat.Stop;
import com.belvirio.tcat.StopTime;
import com.belvirio.tcat.StopUtils;
import com.belvirio.tcat.TimeOfDay;
import com.belvirio.tcat.misc.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.joda.time.DateTime;

/**
 * Acts as its own Google API connection callbacks, fused location listener and permission result
 * callback, so apiClient, the location updates and the permission prompt all report back into the
 * fields and methods below.
 */
public class MainActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ActivityCompat.OnRequestPermissionsResultCallback {

    // Bool for resolving connection errors: don't want to call
    // GoogleApiClient.connect() while an error is being resolved, only after.
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * Bundle key under which showErrorDialog stores the error code that ErrorDialogFragment reads
     * back in onCreateDialog.
     */
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * Set when a resolution is started or an error dialog is shown. It is cleared by
     * onActivityResult or onDialogDismissed. While it is set, further connection failures are
     * ignored.
     */
    boolean resolvingError = false;
    /**
     * True while this activity wants location updates. onLocationChanged clears it when a good
     * enough fix arrives; onConnected registers again after a disconnect dropped them.
     */
    boolean requestingLocationUpdates = false;

    /**
     * Used only as a monitor: search threads wait on it until apiClient is connected, and
     * onConnected calls notifyAll on it.
     */
    final Boolean apiConnection = true;
    /**
     * Built and first connected in onCreate, connected again in onResume and disconnected in
     * onStop; search threads poll isConnected on it from the background.
     */
    GoogleApiClient apiClient;
    ListView menuList;
    /**
     * Configured once in onCreate and reused by every requestLocationUpdates call, whether from a
     * search thread, onConnected or onRequestPermissionsResult.
     */
    LocationRequest locationRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads stop and stop-time data only when both static tables are null; both searches below
        // read BusInfo.stops and BusInfo.stopTimes directly.
        if (BusInfo.stopTimes == null && BusInfo.stops == null) {
            (new BusInfo.Loader(this, false)).execute();
        }

        setContentView(R.layout.activity_main);

        AdView adView = findViewById(R.id.stopListAdView);
        // Builds the banner request; devices added with addTestDevice receive test ads instead of
        // live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template")
                .addTestDevice("8E4E8F2313B2836B62AEF88BCC49CD23") //CyanogenMod Galaxy S4
                .addTestDevice("445620C57455CB093D1BE831C251F16E") //Galaxy S5
                .addTestDevice("F6534298C4B2ACFD001DA87182B6ECCC") //Nexus 7
                .addTestDevice("577D69AA4CF1FC6DA00947CE92C14283") //Galaxy S5
                .addTestDevice("B45AFB9208106C3F270D37F2499CF2D1") //Nexus 5
                .build();
        adView.loadAd(adRequest);

        menuList = findViewById(R.id.mainListView);
        menuList.setAdapter(new MainMenuListAdapter(this));
        // Positions follow the adapter's rows: 0 searches near the current location for the next
        // hour, 1 first opens the search dialog, 2 browses all stops, and any other position does
        // nothing.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {

                    case 0: //Search Here
                    {

                        // Needs both the fine location permission and a location mode other than
                        // off. When permission is missing, requestLocationPermission prompts and
                        // returns false, so after granting the user has to tap the row again to
                        // start the search.
                        if (requestLocationPermission() && isLocationEnabled(MainActivity.this)) {
                            final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
                            // Cancelable so back fires the cancel listener set below, which
                            // interrupts the search thread.
                            progressDialog.setCancelable(true);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage("Getting accurate location...");
                            progressDialog.show();

                            // The waits on monitors and the stop scan block, so they run on this
                            // thread; every UI change goes through handler or runOnUiThread.
                            final Thread searchThread = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    Looper looper = Looper.getMainLooper();
                                    // Handler on the main looper, used from this background thread
                                    // to update and dismiss the progress dialog and to start the
                                    // next activity.
                                    Handler handler = new Handler(looper);


                                    try {
                                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                        Log.d("SearchThread", "Entered");

                                        // The loop rechecks isConnected after each wakeup, so an
                                        // early or unrelated notify does not let the thread
                                        // through; it passes at once if the client is already
                                        // connected.
                                        synchronized (apiConnection) {
                                            while (!apiClient.isConnected()) {
                                                apiConnection.wait();
                                            }
                                        }

                                        Log.d("SearchThread", "Connected to Google");


                                        // Registers updates only once; the flag stays true until
                                        // onLocationChanged accepts a fix, so a search started
                                        // while another is still waiting reuses the same
                                        // registration.
                                        if (!requestingLocationUpdates) {
                                            requestingLocationUpdates = true;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Posted to the main thread because this overload of
                                                    // requestLocationUpdates needs a thread with a
                                                    // looper, which the search thread lacks; the main
                                                    // looper then delivers onLocationChanged.
                                                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, MainActivity.this);
                                                }
                                            });
                                        }

                                        // Seeds the shared location with the last known fix, which
                                        // may be null or too coarse; if it already meets the
                                        // threshold, the wait below passes at once.
                                        SearchHelper.location = LocationServices.FusedLocationApi.getLastLocation(apiClient);


                                        Log.d("SearchThread", "Waiting for good location.");

                                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                        // Threshold in meters, kept as a string preference. With
                                        // the default 15.0, a fix reporting 20 m keeps the thread
                                        // waiting, while one reporting 12 m lets it go on.
                                        String dist_acc = prefs.getString("desired_search_accuracy", "15.0");
                                        double acc = Double.parseDouble(dist_acc);
                                        Log.d("SearchThread", String.format("Desired search accuracy is %f meters", acc));

                                        synchronized (SearchHelper.lock) {
                                            // onLocationChanged stores an accurate enough fix and
                                            // calls notifyAll on this lock; the condition is
                                            // rechecked after each wakeup, and a null location
                                            // keeps the thread waiting.
                                            while (SearchHelper.location == null || SearchHelper.location.getAccuracy() > acc) {
                                                SearchHelper.lock.wait();
                                            }
                                        }

                                        Log.d("SearchThread", "Got good location.");

                                    } catch (InterruptedException e) {
                                        // An interrupt from the cancel listener ends the thread
                                        // here; the listener has already dismissed the dialog.
                                        Log.d(MainActivity.class.getSimpleName(), "Got interrupted!");
                                        return;
                                    }

                                    // Posted because the dialog belongs to the main thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.setMessage("Searching...");
                                        }
                                    });

                                    Log.d("SearchThread", "Searching");

                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                    boolean metric = prefs.getBoolean("use_metric", true);
                                    // Search radius in the user's chosen unit, kept as a string;
                                    // with use_metric false, a stored 100.0 counts as feet and is
                                    // converted below.
                                    String dist = prefs.getString("default_search_distance", "100.0");
                                    double distance = Double.parseDouble(dist);

                                    Log.d(MainActivity.class.getSimpleName(), "metric is " + Boolean.toString(metric));

                                    //Get distance in meters
                                    if (!metric) {
                                        // stopsNearLocationWithinTime receives the radius in
                                        // meters, so feet are converted before the call.
                                        distance = SearchHelper.feetToMeters(distance);
                                    }


                                    // Each Thread.interrupted check gives a cancel a chance to
                                    // stop the thread before the next costly step. The check also
                                    // clears the interrupt flag, so a later check sees only a
                                    // newer interrupt.
                                    if (!Thread.interrupted()) {

                                        DateTime dateTimeNow = DateTime.now();

                                        TimeOfDay now = new TimeOfDay(dateTimeNow);
                                        // Both ends come from the same DateTime; a search at 17:40
                                        // passes 17:40 as start and 18:40 as end.
                                        TimeOfDay inAnHour = new TimeOfDay(dateTimeNow.plusHours(1));

                                        Log.d("SearchThread", "Entering search");

                                        // The current time fills both of the first two time
                                        // arguments. Each result pairs a stop with a Double and a
                                        // collection of its stop times, and the list is stored in
                                        // the static SearchHelper.searchResult.
                                        SearchHelper.searchResult = StopUtils.stopsNearLocationWithinTime(BusInfo.stops, BusInfo.stopTimes,
                                                now, now, inAnHour, (float) SearchHelper.location.getLatitude(), (float) SearchHelper.location.getLongitude(), (float) distance);

                                        if (!Thread.interrupted()) {

                                            // Sorts ascending by the Double paired with each stop,
                                            // so the smallest value comes first; Collections.sort
                                            // is stable, so ties keep the order the search
                                            // returned.
                                            Collections.sort(SearchHelper.searchResult, new Comparator<Pair<Stop, Pair<Double, Collection<StopTime>>>>() {
                                                @Override
                                                public int compare(Pair<Stop, Pair<Double, Collection<StopTime>>> lhs, Pair<Stop, Pair<Double, Collection<StopTime>>> rhs) {
                                                    return lhs.second.first.compareTo(rhs.second.first);
                                                }
                                            });

                                            if (!Thread.interrupted()) {

                                                Log.d("SearchThread", "Leaving");

                                                // The results travel through the static
                                                // SearchHelper.searchResult; the intent carries only
                                                // the weekday ordinal and the IS_SEARCH flag.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressDialog.dismiss();
                                                        Intent intent = new Intent(getApplicationContext(), StopListActivity.class);
                                                        intent.putExtra("SDAY_OF_WEEK", (new TimeOfDay(DateTime.now())).dayOfWeek.ordinal());
                                                        intent.putExtra("IS_SEARCH", true);
                                                        startActivity(intent);
                                                    }
                                                });

                                            }
                                        }
                                    }
                                }
                            });

                            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Interrupts the thread whether it is blocked in one of the
                                    // monitor waits, which then throw InterruptedException, or
                                    // between later steps, where Thread.interrupted sees it.
                                    searchThread.interrupt();
                                    progressDialog.dismiss();
                                }
                            });
                            searchThread.start();
                        } else {
                            // The else branch is also reached when only the permission is missing;
                            // this alert appears only when the location mode is off.
                            if (!isLocationEnabled(MainActivity.this)) {
                                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                                        .setTitle("GPS is off!")
                                        .setMessage("Without access to locations, this app cannot search for stops near you.")
                                        .setCancelable(true)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Opens the system location settings so the user can
                                                // turn location on and then retry.
                                                Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                startActivity(viewIntent);
                                            }
                                        })
                                        .create();

                                alertDialog.show();
                            }
                        }
                    }
                    break;
                    case 1: //Search Elsewhere
                    {
                        if (requestLocationPermission() && isLocationEnabled(MainActivity.this)) {


                            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                            final SynchBool finished = new SynchBool();
                            finished.bool = false;

                            // Handed to SearchDialogFragment.create. The thread reads its
                            // distance, start, end and dayOfWeek only after its location wait, and
                            // it is started only from the dialog's button.
                            final SearchDialogFragment.SearchDialogFragmentResult result = new SearchDialogFragment.SearchDialogFragmentResult();
                            final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);

                            // Runs the same connection wait, accuracy wait, search and sort as the
                            // first case, but over the day and window the user picked. It also
                            // sets up and shows its own progress dialog once started.
                            Runnable search = new Runnable() {
                                @Override
                                public void run() {

                                    Looper looper = Looper.getMainLooper();
                                    Handler handler = new Handler(looper);

                                    // Cancelable, so back stops the search through the cancel
                                    // listener below.
                                    progressDialog.setCancelable(true);
                                    progressDialog.setIndeterminate(true);
                                    progressDialog.setMessage("Getting accurate location...");
                                    // Posted to the main thread because this code runs on the
                                    // search thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.show();
                                        }
                                    });

                                    try {
                                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                        Log.d("SearchThread", "Entered");

                                        synchronized (apiConnection) {
                                            while (!apiClient.isConnected()) {
                                                apiConnection.wait();
                                            }
                                        }

                                        Log.d("SearchThread", "Connected to Google");


                                        if (!requestingLocationUpdates) {
                                            requestingLocationUpdates = true;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, MainActivity.this);
                                                }
                                            });
                                        }

                                        SearchHelper.location = LocationServices.FusedLocationApi.getLastLocation(apiClient);


                                        Log.d("SearchThread", "Waiting for good location.");

                                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                        String dist_acc = prefs.getString("desired_search_accuracy", "15.0");
                                        double acc = Double.parseDouble(dist_acc);
                                        Log.d("SearchThread", String.format("Desired search accuracy is %f meters", acc));

                                        synchronized (SearchHelper.lock) {
                                            while (SearchHelper.location == null || SearchHelper.location.getAccuracy() > acc) {
                                                SearchHelper.lock.wait();
                                            }
                                        }

                                        Log.d("SearchThread", "Got good location.");

                                    } catch (InterruptedException e) {
                                        Log.d(MainActivity.class.getSimpleName(), "Got interrupted!");
                                        return;
                                    }

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.setMessage("Searching...");
                                        }
                                    });

                                    Log.d("SearchThread", "Searching");

                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                    boolean metric = prefs.getBoolean("use_metric", true);

                                    Log.d(MainActivity.class.getSimpleName(), "metric is " + Boolean.toString(metric));

                                    //Get distance in meters and assign start/end based on user selections.
                                    double distance = result.distance;
                                    // result.distance is in the unit that matches the metric flag
                                    // given to the dialog, so feet are converted to meters.
                                    if (!metric) {
                                        distance = SearchHelper.feetToMeters(distance);
                                    }


                                    if (!Thread.interrupted()) {

                                        TimeOfDay start = new TimeOfDay(result.start);
                                        TimeOfDay end = new TimeOfDay(result.end);
                                        // Both ends take the weekday picked in the dialog, an
                                        // index into DayOfWeek.values(), in place of the day of
                                        // the source time; an index of 0 gives both ends
                                        // DayOfWeek.values()[0].
                                        end.dayOfWeek = DayOfWeek.values()[result.dayOfWeek];
                                        start.dayOfWeek = DayOfWeek.values()[result.dayOfWeek];

                                        if (!Thread.interrupted()) {
                                            Log.d("SearchThread", "Entering search");

                                            // start fills both of the first two time arguments, in
                                            // the same pattern as the current-time search.
                                            SearchHelper.searchResult = StopUtils.stopsNearLocationWithinTime(BusInfo.stops, BusInfo.stopTimes,
                                                    start, start, end, (float) SearchHelper.location.getLatitude(), (float) SearchHelper.location.getLongitude(), (float) distance);

                                            if (!Thread.interrupted()) {

                                                Collections.sort(SearchHelper.searchResult, new Comparator<Pair<Stop, Pair<Double, Collection<StopTime>>>>() {
                                                    @Override
                                                    public int compare(Pair<Stop, Pair<Double, Collection<StopTime>>> lhs, Pair<Stop, Pair<Double, Collection<StopTime>>> rhs) {
                                                        return lhs.second.first.compareTo(rhs.second.first);
                                                    }
                                                });

                                                Log.d("SearchThread", "Leaving");

                                                if (!Thread.interrupted()) {
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressDialog.dismiss();
                                                            Intent intent = new Intent(getApplicationContext(), StopListActivity.class);
                                                            // Sends the weekday index the user chose rather than
                                                            // today's, so the list matches the searched day.
                                                            intent.putExtra("SDAY_OF_WEEK", result.dayOfWeek);
                                                            intent.putExtra("IS_SEARCH", true);
                                                            startActivity(intent);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }
                            };

                            // Created here but started only from the dialog's positive button;
                            // closing the dialog any other way leaves the thread unstarted.
                            final Thread thread = new Thread(search);

                            // Same cancel path as the first search: interrupt, then dismiss.
                            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    thread.interrupt();
                                    progressDialog.dismiss();
                                }
                            });

                            // The metric flag tells the dialog which unit to show and enter
                            // distances in.
                            boolean metric = prefs.getBoolean("use_metric", true);
                            SearchDialogFragment searchDialogFragment = SearchDialogFragment.create(
                                    metric, result, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            thread.start();
                                        }
                                    });
                            // Uses the platform fragment manager, while showErrorDialog uses the
                            // support one.
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            searchDialogFragment.show(ft, "search_dialog");




                        } else {
                            if (!isLocationEnabled(MainActivity.this)) {
                                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                                        .setTitle("GPS is off!")
                                        .setMessage("Without access to locations, this app cannot search for stops near you.")
                                        .setCancelable(true)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                startActivity(viewIntent);
                                            }
                                        })
                                        .create();
                                alertDialog.show();
                            }
                        }
                    }
                    break;
                    case 2: //Browse Stops
                    {
                        Intent intent = new Intent(getApplicationContext(), StopListActivity.class);
                        // Browsing opens the full list with IS_SEARCH false, and no permission or
                        // location is needed.
                        intent.putExtra("IS_SEARCH", false);
                        startActivity(intent);
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for frequent high-accuracy fixes while a search waits; onLocationChanged removes
        // the updates once one fix is accurate enough.
        locationRequest.setInterval(250);

        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Connects right away so that onConnected can wake a search started before the connection
        // completes.
        apiClient.connect();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reload BusInfo when returning to the app if it has been cleared.
        if (BusInfo.stopTimes == null && BusInfo.stops == null) {
            (new BusInfo.Loader(this, false)).execute();
        }
        // Connects again after onStop disconnected; the resulting onConnected registers updates
        // again if a search still wants them and wakes any waiting thread.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        // Pairs with the connect in onResume. A search thread waiting on apiConnection stays
        // blocked until a later onConnected notifies it.
        apiClient.disconnect();
        super.onStop();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean handled = true;
        int id = item.getItemId();

        // Settings opens its own activity and About shows a dialog fragment; any other item goes
        // to the superclass.
        if (id == R.id.action_settings) {
            startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
        } else if (id == R.id.action_about) {
            AboutDialogFragment aboutDialogFragment = new AboutDialogFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            aboutDialogFragment.show(ft, "about_dialog");
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Asks for permission if needed, registers again for the updates that a disconnect dropped,
     * then wakes every search thread blocked on apiConnection.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // The return value is ignored here: a missing permission only triggers a prompt, and
        // onRequestPermissionsResult starts updates on a grant.
        requestLocationPermission();
        if (requestingLocationUpdates) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
        synchronized (apiConnection) {
            // notifyAll rather than notify, since both kinds of search thread can be waiting on
            // the same monitor.
            apiConnection.notifyAll();
        }
    }

    /**
     * Nothing happens on suspension; waiting threads stay blocked until onConnected notifies them
     * again.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (!resolvingError) {
            if (result.hasResolution()) {
                try {
                    resolvingError = true;
                    // Starts the Play services resolution; its outcome returns to onActivityResult
                    // under REQUEST_RESOLVE_ERROR.
                    result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent cannot be sent, connecting again retries and may
                    // report the failure anew.
                    apiClient.connect();
                }
            } else {
                // Without a resolution, shows the Play services error dialog; its dismissal calls
                // onDialogDismissed, which clears the flag.
                showErrorDialog(result.getErrorCode());
                resolvingError = true;
            }
        }
    }

    /**
     * Passes the code through fragment arguments so that ErrorDialogFragment can rebuild the
     * dialog from them after a recreation.
     */
    private void showErrorDialog(int errorCode) {
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }

    /**
     * Called from ErrorDialogFragment.onDismiss so that later connection failures are handled
     * again.
     */
    public void onDialogDismissed() {
        resolvingError = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            resolvingError = false;
            // Connects again only when the resolution succeeded; any other result leaves the
            // client disconnected until the next onResume.
            if (resultCode == RESULT_OK) {
                apiClient.connect();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Runs on the main thread for each update and reads the threshold every time, so a changed
        // setting applies to the next fix.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String dist_acc = prefs.getString("desired_search_accuracy", "15.0");
        double acc = Double.parseDouble(dist_acc);

        synchronized (SearchHelper.lock) {
            // Fixes without an accuracy are skipped. The test is less than or equal, so with the
            // default 15.0 a fix of exactly 15 m is accepted.
            if (location.hasAccuracy() && location.getAccuracy() <= (float) acc) {
                SearchHelper.location = location;
                // Stops updates after the first accurate enough fix and clears the flag, so the
                // next search registers again.
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                requestingLocationUpdates = false;
                // Wakes every search thread blocked in its accuracy loop; they re-test the stored
                // fix under the same lock.
                SearchHelper.lock.notifyAll();
            }
            // Logs the accuracy of every update, whether or not it was accepted.
            Log.d("LocationUpdate", String.valueOf(location.getAccuracy()));
        }

    }

    /**
     * Request code for the permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int ACCESS_FINE_LOCATION = 2;

    /**
     * Returns true only when fine location is already granted. Otherwise it shows a rationale
     * dialog if the system says one is due, or else the system prompt, and returns false in both
     * cases.
     */
    private boolean requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle("No Location Permission!")
                        .setMessage("Without access to locations, this app cannot search for stops near you. You will still be able to browse stops.")
                        .setCancelable(true)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION);
            }
            return false;
        }
        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case ACCESS_FINE_LOCATION:
            {
                // An empty grant array means the prompt was interrupted; only an actual grant
                // starts updates.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!requestingLocationUpdates) {
                        requestingLocationUpdates = true;
                        // Seeds the location and registers updates directly, since this callback
                        // runs on the main thread; it is skipped when a search has already
                        // registered.
                        SearchHelper.location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
                    }
                }
                return;
            }
            default: {
            }
        }
    }

    // A fragment to display an error dialog
    public static class ErrorDialogFragment extends DialogFragment {
        /**
         * Public no-argument constructor so that the system can recreate the fragment.
         */
        public ErrorDialogFragment() { }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            // GoogleApiAvailability builds the dialog for the error code; any resolution it starts
            // returns to the activity under REQUEST_RESOLVE_ERROR.
            return GoogleApiAvailability.getInstance().getErrorDialog(
                    this.getActivity(), errorCode, REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Reports the dismissal to the host activity so that it accepts connection failures
            // again.
            super.onDismiss(dialog);
            ((MainActivity) this.getActivity()).onDialogDismissed();
        }
    }


    /**
     * On KitKat and later, reads LOCATION_MODE. If the setting is missing, locationMode stays 0,
     * which equals LOCATION_MODE_OFF, so the result is false. Older versions instead check the
     * list of allowed providers.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Log.d("LocationChecker", "Trying to enable locations.");
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Before KitKat, a null or empty provider list means location is off.
            return !TextUtils.isEmpty(locationProviders);
        }
    }

}

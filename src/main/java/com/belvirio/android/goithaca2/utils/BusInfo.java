/*
 * Loads the bundled TCAT stops and stop times on a background task and publishes them in the
 * static fields, with stops sorted by name. The Loader's callbacks run in AsyncTask order:
 * onPreExecute shows a blocking progress dialog, doInBackground reads and parses the raw resource,
 * and onPostExecute dismisses the dialog. Both fields are assigned only after parsing returns, so
 * a failed load leaves them at their prior values (null on first run) and posts an alert instead.
 */
package com.belvirio.android.goithaca2.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.belvirio.android.goithaca2.R;
import com.belvirio.tcat.Stop;
import com.belvirio.tcat.StopTime;
import com.belvirio.tcat.TcatDataExtractor;
import com.belvirio.tcat.misc.Pair;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.io.IOUtils;

public final class BusInfo {
    /**
     * All TCAT stops
     */
    public static ArrayList<Stop> stops = null;

    /**
     * All TCAT stoptimes
     */
    public static ArrayList<StopTime> stopTimes = null;

    /**
     * Must be constructed and executed on the main thread, because the constructor builds a
     * ProgressDialog from the given context.
     */
    public static class Loader extends AsyncTask<Void, Void, Void> {
        Context c;
        ProgressDialog progressDialog;
        boolean checkForUpdates;

        public Loader(Context c, boolean checkForUpdates) {
            this.c = c;
            progressDialog = new ProgressDialog(c);
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading Bus Information...");
            this.checkForUpdates = checkForUpdates;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The whole raw resource is read into memory once, then parsed from there.
                byte[] data;
                try (InputStream fio = c.getResources().openRawResource(R.raw.tcat)) {
                    data = IOUtils.toByteArray(fio);
                }
                Pair<ArrayList<Stop>, ArrayList<StopTime>> pair =
                        TcatDataExtractor.processInputStream(new ByteArrayInputStream(data));
                stops = pair.first;
                Collections.sort(stops, new Comparator<Stop>() {
                    @Override
                    public int compare(Stop lhs, Stop rhs) {
                        // Uses String.compareTo, which is case-sensitive: "Zebra" sorts before
                        // "apple" because uppercase letters have lower code points.
                        return lhs.name.compareTo(rhs.name);
                    }
                });
                // If processInputStream throws, execution never reaches the assignments above, so
                // neither field is half-updated by a failed parse.
                stopTimes = pair.second;

            } catch (IOException e) {
                // This runs on a worker thread, so the dialog is shown from the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(c)
                                .setTitle("Data Load Failed!")
                                .setMessage("Failed to load route data. App will not work properly.")
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground returns, including after the
            // IOException branch, so the progress dialog is not left on screen behind the alert.
            progressDialog.dismiss();
        }
    }
}

/*
 * Builds the Advanced Search dialog from the search_dialog layout, prefilled with the saved
 * default distance, the current time, an hour later and today's weekday. Callers pass a metric
 * flag, a result holder and a listener through create. On OK the dialog copies the entries into
 * that holder first and only then calls the listener, so the listener can read them. Cancel does
 * neither.
 */
package com.belvirio.android.goithaca2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belvirio.tcat.TimeOfDay;

import org.joda.time.DateTime;

/**
 * Asks for a search distance in the user's unit, a time window and a day of week. Its OK button
 * fills the given result and then calls the given listener.
 */
public class SearchDialogFragment extends DialogFragment {

    /**
     * What the user chose: distance in the user's unit, start and end times (only their time of
     * day counts) and a DayOfWeek ordinal.
     */
    public static class SearchDialogFragmentResult {
        public double distance;
        public DateTime start;
        public DateTime end;
        public int dayOfWeek;
    }

    /**
     * Set by create before the dialog is built: metric only picks the distance label, while result
     * and onSearch are used by the OK click.
     */
    boolean metric;
    SearchDialogFragmentResult result;
    DialogInterface.OnClickListener onSearch;

    public static SearchDialogFragment create(boolean metric, SearchDialogFragmentResult result,
                                              DialogInterface.OnClickListener onSearch) {
        SearchDialogFragment fragment = new SearchDialogFragment();
        fragment.metric = metric;
        fragment.result = result;
        fragment.onSearch = onSearch;
        return fragment;
    }

    @Override
    @SuppressWarnings("deprecation")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.search_dialog, null);
        // The stored default is already in the user's unit.
        final String defaultDistance = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("default_search_distance", "100.0");

        ((TextView) view.findViewById(R.id.searchDistanceLabel)).setText(
                metric ? R.string.search_distance_meters : R.string.search_distance_feet);
        final EditText distance = view.findViewById(R.id.searchDistanceText);
        distance.setText(defaultDistance);

        DateTime now = DateTime.now();
        final TimePicker start = view.findViewById(R.id.searchStartTimePicker);
        start.setCurrentHour(now.getHourOfDay());
        start.setCurrentMinute(now.getMinuteOfHour());
        final TimePicker end = view.findViewById(R.id.searchEndTimePicker);
        // Only the hour moves forward, and it wraps: at 23:30 the end picker shows 0:30 while the
        // start picker shows 23:30.
        end.setCurrentHour(now.plusHours(1).getHourOfDay());
        end.setCurrentMinute(now.getMinuteOfHour());

        final Spinner day = view.findViewById(R.id.searchDayOfWeekSpinner);
        // Spinner positions are read as DayOfWeek ordinals, both here to preselect today and on OK
        // for result.dayOfWeek.
        day.setSelection(new TimeOfDay(now).dayOfWeek.ordinal());

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.search_title)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = distance.getText().toString().trim();
                        // Blank or whitespace-only text falls back to the stored default, so ""
                        // gives 100.0 when nothing was saved; text that is not a number makes
                        // parseDouble throw NumberFormatException.
                        result.distance = Double.parseDouble(text.isEmpty() ? defaultDistance : text);
                        DateTime today = DateTime.now();
                        // Both times take today's date with seconds and millis zeroed; only the
                        // picked hour and minute carry meaning.
                        result.start = today.withTime(start.getCurrentHour(), start.getCurrentMinute(), 0, 0);
                        result.end = today.withTime(end.getCurrentHour(), end.getCurrentMinute(), 0, 0);
                        result.dayOfWeek = day.getSelectedItemPosition();
                        // Called last, after all four result fields are set.
                        onSearch.onClick(dialog, which);
                    }
                })
                .create();
    }
}

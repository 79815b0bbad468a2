/*
 * Feeds StopListActivity's list in one of two modes fixed at construction. In browse mode each row
 * shows a stop's name and area from BusInfo.stops. In search mode each row shows a
 * SearchHelper.searchResult entry's stop name and its distance, in metres or feet according to the
 * "use_metric" preference. Both modes use the same row layout and recycle views through a
 * CachedStopItem tag.
 */
package com.belvirio.android.goithaca2.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirio.android.goithaca2.R;
import com.belvirio.android.goithaca2.utils.BusInfo;
import com.belvirio.android.goithaca2.utils.SearchHelper;
import com.belvirio.tcat.Stop;
import com.belvirio.tcat.StopTime;
import com.belvirio.tcat.misc.Pair;

import java.util.Collection;

public class StopListAdapter extends BaseAdapter {

    Context c;
    boolean isSearch;

    public StopListAdapter(Context c, boolean isSearch) {
        this.c = c;
        this.isSearch = isSearch;
    }

    @Override
    public int getCount() {
        // Count and items come from the static list for the mode, so that list must not change
        // between calls without a refresh.
        return (!isSearch) ? BusInfo.stops.size() : SearchHelper.searchResult.size();
    }

    @Override
    public Object getItem(int i) {
        return (!isSearch) ? BusInfo.stops.get(i) : SearchHelper.searchResult.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // Browse rows show the stop name over its area.
        if (!isSearch) {
            Stop stop = BusInfo.stops.get(i);

            CachedStopItem cm;

            // A new row is inflated and its two text views are cached in the tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(c);
                cm = new CachedStopItem();

                convertView = inflater.inflate(R.layout.stop_list_item, null);
                cm.largeText = convertView.findViewById(R.id.stopNameText);
                cm.smallText = convertView.findViewById(R.id.stopDataText);
                convertView.setTag(cm);
            } else {
                cm = (CachedStopItem) convertView.getTag();
            }

            cm.largeText.setText(stop.name);
            cm.smallText.setText(stop.area);
        } else {
            // A search entry is stop paired with (distance in metres, stop times).
            Pair<Stop, Pair<Double, Collection<StopTime>>> stopPair =
                    SearchHelper.searchResult.get(i);

            Stop stop = stopPair.first;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
            // Metric is the default when the preference has never been set.
            boolean pref_metric = preferences.getBoolean("use_metric", true);
            double distance = stopPair.second.first;

            if (!pref_metric) {
                // Distances are stored in metres and converted only for display.
                distance = SearchHelper.metersToFeet(distance);
            }

            // Rounding comes after any conversion, so the unit word matches the number shown; e.g.
            // 0.6 m rounds to 1 and gives "1 meter", and 2.5 m rounds to 3.
            long distInt = Math.round(distance);
            String distanceStr;

            // The singular word is used only when the rounded value is exactly 1, so 0 reads "0
            // meters".
            if (pref_metric) {
                if (distInt != 1)
                    distanceStr = "meters";
                else
                    distanceStr = "meter";
            } else {
                if (distInt != 1)
                    distanceStr = "feet";
                else
                    distanceStr = "foot";
            }

            CachedStopItem cm;

            // Search rows reuse the same layout and holder as browse rows, so a recycled view
            // works in either mode.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(c);
                cm = new CachedStopItem();

                convertView = inflater.inflate(R.layout.stop_list_item, null);
                cm.largeText = convertView.findViewById(R.id.stopNameText);
                cm.smallText = convertView.findViewById(R.id.stopDataText);
                convertView.setTag(cm);
            } else {
                cm = (CachedStopItem) convertView.getTag();
            }

            cm.largeText.setText(stop.name);
            // The small text shows the rounded distance followed by its unit, e.g. "120 feet".
            cm.smallText.setText(String.format("%d %s", distInt, distanceStr));

        }

        return convertView;
    }
}

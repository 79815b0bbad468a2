/*
 * Turns the current stop's times into one row per route for the selected day. Each row holds a
 * short route number and that route's times in sorted order, joined by commas. The rows are built
 * in resetRoutes from StopActivityHelper.relevantStopTimes and dayOfWeek. notifyDataSetChanged is
 * overridden to rebuild them first, so a change of day only needs the caller to set dayOfWeek and
 * notify.
 */
package com.belvirio.android.goithaca2.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.belvirio.android.goithaca2.R;
import com.belvirio.android.goithaca2.utils.StopActivityHelper;
import com.belvirio.tcat.StopTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class RouteListAdapter extends BaseAdapter {

    Context c;
    ArrayList<Pair<String, String>> sortedRoutes;

    public RouteListAdapter(Context c) {
        this.c = c;
        resetRoutes();
    }

    /**
     * Replaces the row list on every call, and reads the shared helper fields each time.
     */
    public void resetRoutes() {
        sortedRoutes = new ArrayList<>();
        Set<String> uniqueRoutes = new HashSet<>();

        // First collects the distinct route names that have at least one time on the selected day.
        for (StopTime stopTime : StopActivityHelper.relevantStopTimes) {
            if (stopTime.time.dayOfWeek == StopActivityHelper.dayOfWeek) {
                uniqueRoutes.add(stopTime.route);
            }
        }

        for (final String route : uniqueRoutes) {
            ArrayList<StopTime> routeTimes = new ArrayList<>();

            // Then, for each route, keeps that route's times on the same day; this list is never
            // empty, because the route was collected from one of them.
            routeTimes.addAll(Collections2.filter(StopActivityHelper.relevantStopTimes, new Predicate<StopTime>() {
                @Override
                public boolean apply(StopTime stopTime) {
                    return route.equals(stopTime.route) &&
                            stopTime.time.dayOfWeek == StopActivityHelper.dayOfWeek;
                }
            }));

            // The label is the first two characters of the second space-separated word, e.g.
            // "Route 10 Downtown" gives "10". Names with fewer than two words, or a second word
            // shorter than two characters, make this line throw.
            String routeNumber = route.split(" ")[1].substring(0, 2);
            Collections.sort(routeTimes);

            StringBuilder timesOfDay = new StringBuilder();

            // Removing the last time and appending it after the loop leaves no trailing separator,
            // e.g. times a, b, c give "a, b, c".
            String lastTime = routeTimes.remove(routeTimes.size() - 1).time.time();

            for (StopTime s : routeTimes) {
                timesOfDay.append(s.time.time()).append(", ");
            }

            timesOfDay.append(lastTime);

            sortedRoutes.add(new Pair<>(routeNumber, timesOfDay.toString()));
        }

        // HashSet order is undefined, so the rows are sorted by label with plain string
        // comparison.
        Collections.sort(sortedRoutes, new Comparator<Pair<String, String>>() {
            @Override
            public int compare(Pair<String, String> lhs, Pair<String, String> rhs) {
                return lhs.first.compareTo(rhs.first);
            }
        });
    }

    @Override
    public int getCount() {
        return sortedRoutes.size();
    }

    @Override
    public Object getItem(int i) {
        return sortedRoutes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public void notifyDataSetChanged() {
        resetRoutes();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(c).inflate(R.layout.route_list_item, null);
        }

        TextView num = convertView.findViewById(R.id.routeListItemNumber);
        TextView times = convertView.findViewById(R.id.routeListItemTimesText);

        // Marquee ellipsizing lets a long list of times scroll instead of being cut off.
        times.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        num.setText(sortedRoutes.get(i).first);
        times.setText(sortedRoutes.get(i).second);

        return convertView;
    }
}

/*
 * Supplies the three fixed main menu rows, each a label with a background colour and an image
 * loaded asynchronously. Rows are recycled through a CachedMenuItem stored as the view's tag.
 * Before a recycled row gets a new image load, the load it started earlier is cancelled.
 */
package com.belvirio.android.goithaca2.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirio.android.goithaca2.R;
import com.belvirio.android.goithaca2.utils.ImageUtilities;
import com.belvirio.android.goithaca2.views.AsyncImageView;

public class MainMenuListAdapter extends BaseAdapter {
    Context context;
    String[] buttonTextArr;
    int[] images;
    int[] colors;

    public MainMenuListAdapter(Context c) {
        context = c;
        // These three arrays run in parallel by position, and getCount returns a fixed 3, so each
        // array needs exactly three entries.
        buttonTextArr = new String[]{"Stops Near Me", "Advanced Search", "Browse Stops"};
        images = new int[]{R.drawable.tcat_on_slope, R.drawable.library_small, R.drawable.bus_stop};
        // The colours are ARGB with a full-opacity alpha byte.
        colors = new int[]{0xFF228B22, 0xFF900020, 0xFF002366};
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final int img = images[position];
        final String buttonText = buttonTextArr[position];

        CachedMenuItem cm;

        // A new row is inflated and its child views are cached in the tag, so later reuse avoids
        // findViewById.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            cm = new CachedMenuItem();

            convertView = inflater.inflate(R.layout.main_menu_item, null);
            cm.text = convertView.findViewById(R.id.mainMenuText);
            cm.image = convertView.findViewById(R.id.mainMenuImageView);
            convertView.setTag(cm);
        } else {
            cm = (CachedMenuItem) convertView.getTag();
            Log.d(getClass().getSimpleName(), "Cancelling load for position " + position);
            // Cancels the image load for the row's previous position so an old image cannot land
            // in the reused view.
            cm.loader.cancel(true);
        }

        cm.text.setText(buttonText);
        int color = colors[position];
        cm.text.setBackgroundColor(color);

        // A new loader is started for every bind, whether the row is new or recycled.
        cm.loader = new ImageUtilities.AsyncImageLoader(context, cm.image, img, 300, 300);
        cm.loader.execute();

        return convertView;
    }
}

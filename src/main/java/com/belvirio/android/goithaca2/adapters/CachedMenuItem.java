/*
 * Holds a main menu row's text view, image view and the image load that is in progress for it.
 */
package com.belvirio.android.goithaca2.adapters;

import android.widget.TextView;

import com.belvirio.android.goithaca2.utils.ImageUtilities;
import com.belvirio.android.goithaca2.views.AsyncImageView;

/**
 * Cached main menu view component.
 */
class CachedMenuItem {
    public TextView text;
    public AsyncImageView image;
    /**
     * Kept so that a recycled row can cancel its previous load.
     */
    public ImageUtilities.AsyncImageLoader loader;
}

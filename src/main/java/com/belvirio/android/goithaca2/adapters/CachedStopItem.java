/*
 * Holds a stop row's two text views so a recycled row skips the lookups.
 */
package com.belvirio.android.goithaca2.adapters;

import android.widget.TextView;

public class CachedStopItem {
    public TextView largeText;
    public TextView smallText;
}

// Stand-in for Google Mobile Ads' AdView (not the real library): a blank view that loads no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows nothing: this build carries no ad service. */
    public void loadAd(AdRequest request) {
    }
}

/*
 * Overlays an indeterminate progress spinner and an image in one centered layout. The spinner
 * shows until the caller loads the image through getImageView and then calls makeImageVisible to
 * swap which child is visible.
 */
package com.belvirio.android.goithaca2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class AsyncImageView extends RelativeLayout {
    ImageView img;
    ProgressBar pb;

    Context c;

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        instantiate(context, attrs);
    }

    private void instantiate(Context _context, AttributeSet attrSet) {
        c = _context;

        // The same attribute set goes to both children, so XML attributes set on this view also
        // apply to the image and the spinner.
        img = new ImageView(c, attrSet);
        pb = new ProgressBar(c, attrSet);
        pb.setIndeterminate(true);
        addView(pb);
        // The image is added after the spinner, so it is drawn on top of it.
        addView(img);
        pb.setVisibility(VISIBLE);
        img.setVisibility(INVISIBLE);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.requestLayout();
        setGravity(Gravity.CENTER);

    }

    public ImageView getImageView() {
        return img;
    }

    public ProgressBar getProgressBar() {
        return pb;
    }

    /**
     * INVISIBLE rather than GONE keeps the spinner's space in the layout, so the swap does not
     * shift the image.
     */
    public void makeImageVisible() {
        pb.setVisibility(INVISIBLE);
        img.setVisibility(VISIBLE);
    }

}

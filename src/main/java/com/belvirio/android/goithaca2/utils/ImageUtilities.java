/*
 * Loads drawable resources into AsyncImageView widgets without blocking the UI thread.
 * AsyncImageLoader reads the bitmap's size, picks a sample factor and decodes in the background,
 * then hands the bitmap to the view on the UI thread, which makes the image visible.
 */
package com.belvirio.android.goithaca2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.belvirio.android.goithaca2.views.AsyncImageView;

public final class ImageUtilities {
    private ImageUtilities() {
    }

    /**
     * Decodes a drawable resource off the UI thread, scaled down by a power of two to about the
     * requested size, then shows it in an {@link AsyncImageView}.
     */
    public static class AsyncImageLoader extends AsyncTask<Void, Void, Bitmap> {
        Context c;
        AsyncImageView view;
        int resId;
        int width;
        int height;

        public AsyncImageLoader(Context c, AsyncImageView view, int resId, int width, int height) {
            this.c = c;
            this.view = view;
            this.resId = resId;
            this.width = width;
            this.height = height;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight.
            BitmapFactory.decodeResource(c.getResources(), resId, options);

            int sampleSize = 1;
            // Doubles while halving again still meets both requested sizes, so the result is never
            // smaller than asked: 1000x800 for 200x200 gives 2, then 4 (250x200), and stops before
            // 8.
            while (options.outWidth / (sampleSize * 2) >= width
                    && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeResource(c.getResources(), resId, options);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            view.getImageView().setImageBitmap(bitmap);
            view.makeImageVisible();
        }
    }
}

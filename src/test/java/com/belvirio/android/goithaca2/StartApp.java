/*
 * The launcher class is read from the launch intent at run time, so this drives whichever activity
 * the manifest marks as launcher, typed only as Activity. Readiness means data in BusInfo's static
 * fields plus at least three menu rows whose images are all visible, which the image loader sets
 * after decoding.
 */
package com.belvirio.android.goithaca2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirio.android.goithaca2.utils.BusInfo;
import com.belvirio.android.goithaca2.views.AsyncImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: launches the manifest's launcher activity,
 * waits for the bundled data, prints the main screen and draws it to target/main-screen.png.
 * Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        final ListView menu = activity.findViewById(R.id.mainListView);
        // Drawing before the images load would capture rows without them, so each row is checked
        // and any hidden image keeps the wait going.
        Screens.until(() -> {
            if (BusInfo.stopTimes == null || menu.getChildCount() < 3) {
                return false;
            }
            for (int i = 0; i < menu.getChildCount(); i++) {
                AsyncImageView image = (AsyncImageView) menu.getChildAt(i).findViewById(R.id.mainMenuImageView);
                if (image.getImageView().getVisibility() != View.VISIBLE) {
                    return false;
                }
            }
            return true;
        });

        System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ")");
        System.out.println("Loaded " + BusInfo.stops.size() + " stops and " + BusInfo.stopTimes.size() + " stop times");
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView text = (TextView) menu.getChildAt(i).findViewById(R.id.mainMenuText);
            System.out.println("Menu row " + i + ": " + text.getText());
        }

        View screen = activity.getWindow().getDecorView();
        // Sized to the decor view as laid out for the visible activity.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Rendering real pixels relies on the class's NATIVE graphics mode.
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist. PNG is lossless, so the quality value 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/main-screen.png");
    }
}

/*
 * Drives MainActivity through setup, pumps the main looper for a set time, then walks the window's
 * views to print the visible text and draws the decor view into a PNG. Native graphics mode and
 * the fixed 1280 by 800 dp, landscape, mdpi qualifiers give the drawn bitmap real pixels at a
 * known size.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs MainActivity in its host (Robolectric) with the stand-in probe, lets it stream
 * for a few seconds, prints the screen's labels and writes target/screen.png.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 * (-Dprobe.model="KW-1C 1" picks the stand-in's other probe model.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppLauncher {

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The launcher.millis system property sets how long frames stream, 3000 ms when unset.
        long end = System.currentTimeMillis() + Long.getLong("launcher.millis", 3000L);
        while (System.currentTimeMillis() < end) {
            // Idling runs whatever has been posted to the main looper, and the 20 ms sleep lets
            // work on other threads post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder labels = new StringBuilder();
        collectLabels(root, labels);
        System.out.println("Screen labels:" + labels);

        // The bitmap matches the laid-out decor view, so the picture covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory the run starts in.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
        // Pausing, stopping and destroying the activity shuts it down before the run ends.
        controller.pause().stop().destroy();
    }

    private static void collectLabels(View view, StringBuilder labels) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. Each label goes on its own indented line, in depth-first
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            labels.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectLabels(group.getChildAt(i), labels);
            }
        }
    }
}

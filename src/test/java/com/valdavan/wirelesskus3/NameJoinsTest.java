/*
 * Checks the text that a BPD gestational overlay draws. drawBpd builds a USMarkView without an
 * activity, adds the overlay at scale 1, places both ends by touch, and draws the view onto a
 * Canvas that records drawText strings. One length falls within the table and yields weeks and a
 * due date; the other falls outside it and yields dashes.
 */
package com.valdavan.wirelesskus3;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.ultrasound.render.AnnotationScreen.CoordPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The OB overlays draw their GA and EDD lines from drawLabels, the hook LengthMeasure.draw calls.
 */
@RunWith(RobolectricTestRunner.class)
public class NameJoinsTest {

    /** Places a BPD of the given length (scale 1 mm per pixel) and returns the texts drawn. */
    private List<String> drawBpd(float lengthMm) {
        Context context = RuntimeEnvironment.getApplication();
        USMarkView markView = new USMarkView(context);
        BpdGestationalOverlay bpd = new BpdGestationalOverlay();
        // As GeneralViewer.addMark does it.
        markView.mainMark.addItem(bpd);
        bpd.setScale(1f);
        // The overlay was added first, so it already has the index that loadMarkBitmap uses to
        // choose its marker bitmaps.
        bpd.setImages(markView.loadMarkBitmap(bpd.getIndex(), false),
                markView.loadMarkBitmap(bpd.getIndex(), true));
        // Two touch-downs place the start and the end point, lengthMm pixels apart vertically.
        bpd.onTouchDown(new CoordPoint(100f, 100f));
        bpd.onTouchDown(new CoordPoint(100f, 100f + lengthMm));

        final List<String> texts = new ArrayList<>();
        // Overrides drawText so every label string is recorded; other drawing still goes to the
        // bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        markView.draw(canvas);
        return texts;
    }

    @Test
    public void bpdOverlayDrawsGestationalAgeAndDueDate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String ga = context.getString(R.string.human_ga);
        String edd = context.getString(R.string.human_edd);
        // Read before drawing; the second date, taken after drawing, covers a day boundary passing
        // in between.
        long now = System.currentTimeMillis();

        List<String> texts = drawBpd(50f);

        // 50 mm is nearest the 49 mm row: 20 weeks, so the due date is 20 weeks from today.
        assertTrue(texts.toString(), texts.contains(ga + ": 20w+0d"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // A long literal, since 20 weeks is 12,096,000,000 ms, beyond int range.
        long weeks20 = 20L * 7 * 24 * 60 * 60 * 1000;
        String due = day.format(new Date(now + weeks20));
        String dueLater = day.format(new Date(System.currentTimeMillis() + weeks20));
        assertTrue(texts.toString(),
                texts.contains(edd + ": " + due) || texts.contains(edd + ": " + dueLater));
    }

    @Test
    public void bpdOutsideTheTableShowsDashes() {
        Context context = RuntimeEnvironment.getApplication();

        // 20 mm lies outside the table, so both lines show a dash.
        List<String> texts = drawBpd(20f);

        assertTrue(texts.toString(), texts.contains(context.getString(R.string.human_ga) + ": -"));
        assertTrue(texts.toString(), texts.contains(context.getString(R.string.human_edd) + ": -"));
    }
}

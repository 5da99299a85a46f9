/*
 * Exercises B/M mode of MainActivity end to end. startBmMode switches modes through the mode popup
 * and waits until the shared AppState viewer shows the newest frame with a trace of at least 20
 * dates. The tests drag and mirror the M line with touch events, restart the trace by leaving BM,
 * check a body height hit test on its own, and run heart rate and time measurements whose drawn
 * text a recording canvas catches. waitFor pumps the main looper between checks, and touch sends
 * single events straight to a view.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.MotionData;
import app.ultrasound.render.ProbeManager;
import app.ultrasound.render.ProbeSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * B/M mode with the stand-in probe, picked in the mode popup: the M line and the measurements on
 * the trace.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class BmModeTest {
    /**
     * Set up fresh before each test and torn down after it; viewer holds the AppState instance
     * that BM mode shows.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AppState viewer;

    @Before
    public void startBmMode() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The mode popup is clicked only after a viewer other than NullViewer is in place.
        waitFor(() -> activity.viewer != NullViewer.getInstance());
        activity.findViewById(R.id.main_mode).performClick();
        activity.modePopup.getContentView().findViewById(R.string.main_mode_bm).performClick();
        viewer = AppState.getInstance();
        // Shown here, with enough trace for the measurements below, which use its newest 15 columns.
        waitFor(() -> activity.viewer == viewer && activity.frames.size() > 2
                && viewer.currentData == activity.frames.get(activity.frames.size() - 1).frame
                && ((MotionData) viewer.currentData).dates.getDates().size() >= 20);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void draggingTheMLineSelectsTheLineAndTheTraceFollows() {
        USBMImageView image = (USBMImageView) viewer.imageView;
        // markPoint is the mark's position on the image view, and the touches below are sent at
        // offsets from it.
        int before = image.lineIndex;
        float x = image.markPoint.x, y = image.markPoint.y;
        // A drag that starts more than 30 px from the mark leaves the line where it is.
        touch(image, MotionEvent.ACTION_DOWN, x + 100, y);
        touch(image, MotionEvent.ACTION_MOVE, x + 120, y);
        touch(image, MotionEvent.ACTION_UP, x + 120, y);
        assertEquals(before, image.lineIndex);
        // Starting on the mark and moving 120 px right must select a higher line index, and the
        // probe settings must take the same index.
        touch(image, MotionEvent.ACTION_DOWN, x, y);
        touch(image, MotionEvent.ACTION_MOVE, x + 120, y);
        touch(image, MotionEvent.ACTION_UP, x + 120, y);
        // Frames dated more than 300 ms after this moment are taken to use the new line.
        long dragged = System.currentTimeMillis();
        int line = image.lineIndex;
        assertTrue(line > before);
        assertEquals(line, ((ProbeSettings) ProbeManager.getInstance(null).getCurrent()).lineIndex);

        // The newest column of the trace shown is the new line's echo.
        waitFor(() -> viewer.currentData.date.getTime() > dragged + 300);
        MotionData frame = (MotionData) viewer.currentData;
        Bitmap trace = viewer.motionView.background;
        // The view draws the very bitmap the frame's dates hold, compared by identity.
        assertTrue(trace == frame.dates.getBitmap());
        for (int j = 0; j < frame.sampleCount; j += 7) {
            // Column 99 is the newest of the trace's 100. pixels holds sampleCount samples per
            // line, so the new line's echo starts at line * sampleCount. Only the blue byte of
            // every seventh sample is compared.
            assertEquals(frame.pixels[line * frame.sampleCount + j] & 0xFF, trace.getPixel(99, j) & 0xFF);
        }

        // Given no trace after one, the view draws nothing.
        viewer.motionView.setMotionData(null, false);
        // Passes only if drawing with no trace throws nothing.
        viewer.motionView.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aTouchAwayFromBothBodyHeightGuidesHitsNothing() {
        BodyHeightMeasure height = new BodyHeightMeasure();
        // Two touch-downs place the two guides, at y 100 and y 300.
        height.onTouchDown(new AnnotationScreen.CoordPoint(100, 100));
        height.onTouchDown(new AnnotationScreen.CoordPoint(100, 300));
        assertSame(height, height.hitTest(new AnnotationScreen.CoordPoint(100, 300)));
        // y 200 is 100 px from each guide, so it hits neither, and no marker stays selected.
        assertNull(height.hitTest(new AnnotationScreen.CoordPoint(100, 200)));
        assertNull(height.getMarker());
    }

    @Test
    public void withMirrorOnTheMLineFollowsTheFinger() {
        activity.findViewById(R.id.main_more).performClick();
        activity.morePopup.getContentView().findViewById(R.string.main_mirror).performClick();
        USBMImageView image = (USBMImageView) viewer.imageView;
        waitFor(() -> image.mirrorX);
        // With mirror on, the mark shows at the view width minus its x, so the touch goes there.
        float x = image.getWidth() - image.markPoint.x, y = image.markPoint.y;
        touch(image, MotionEvent.ACTION_DOWN, x, y);
        // Moving left on screen moves right in the unmirrored image.
        touch(image, MotionEvent.ACTION_MOVE, x - 120, y);
        touch(image, MotionEvent.ACTION_UP, x - 120, y);
        // Maps the chosen line to the view and mirrors it back to a screen x.
        float lineX = image.getWidth() - AnnotationScreen.getInstance("BM_VIEW_DSCOR")
                .toScreen(new AnnotationScreen.CoordPoint(image.lineIndex, 0)).x;
        activity.findViewById(R.id.main_more).performClick();
        activity.morePopup.getContentView().findViewById(R.string.main_mirror).performClick();
        // The 10 px slack covers the line snapping to a whole line index.
        assertEquals(x - 120, lineX, 10);
    }

    @Test
    public void bmAgainStartsANewTrace() {
        activity.findViewById(R.id.main_mode).performClick();
        activity.modePopup.getContentView().findViewById(R.string.main_mode_b).performClick();
        waitFor(() -> activity.viewer == GeneralViewer.getInstance());
        // The moment BM is left. The new trace's first date must come after it, so BM starts over
        // rather than extending the old trace.
        long left = System.currentTimeMillis();
        activity.findViewById(R.id.main_mode).performClick();
        activity.modePopup.getContentView().findViewById(R.string.main_mode_bm).performClick();
        waitFor(() -> activity.viewer == viewer && viewer.currentData.date.getTime() > left);
        assertTrue(((MotionData) viewer.currentData).dates.getDates().get(0).getTime() > left);
    }

    @Test
    public void heartRateOverTheTraceGivesBpmFromTheTraceDates() {
        // Columns 86 and 99 both lie within the newest 15 that the setup waited for.
        MotionData frame = measure(R.string.main_heart_rate, 86, 99);
        Date d1 = frame.dates.getDate(86), d2 = frame.dates.getDate(99);
        // Five beats over the minutes between the two dates, rounded: dates 1300 ms apart give 5 /
        // (1.3 / 60) ≈ 230.8, drawn as 231.
        int bpm = (int) ((5.0f / ((d2.getTime() - d1.getTime()) / 1000.0f / 60.0f)) + 0.5f);
        // The text must match exactly, full-width parentheses included.
        assertTrue(drawnTexts().contains(activity.getString(R.string.heart_beat) + bpm + "bpm（5）"));
    }

    @Test
    public void timeOverTheTraceGivesSeconds() {
        // The columns are tapped newest first, and the expected time is still the later date minus
        // the earlier one.
        MotionData frame = measure(R.string.human_bm_time, 99, 86);
        long ms = frame.dates.getDate(99).getTime() - frame.dates.getDate(86).getTime();
        // Rounded to tenths: 1340 ms gives 13.4 + 0.5 = 13.9, cut to 13, so 1.3 s. A positive
        // value shows the two dates differ.
        float seconds = ((int) ((float) ms / 1000f * 10f + 0.5f)) / 10f;
        assertTrue(seconds > 0);
        assertTrue(drawnTexts().contains(activity.getString(R.string.human_bm_time) + "：" + seconds
                + activity.getString(R.string.human_second)));
    }

    /**
     * Freezes, picks the measurement in the measure popup and taps the trace at the two columns
     * (percent of its width, 1..100 as the trace's slots); gives the frame measured.
     */
    private MotionData measure(int item, int column1, int column2) {
        // Freezing first keeps the trace, and so currentData, still while tapping.
        activity.findViewById(R.id.main_freeze).performClick();
        activity.findViewById(R.id.main_measure).performClick();
        activity.measurePopup.getContentView().findViewById(item).performClick();
        USMarkView marks = viewer.markView;
        // The trace spans 15% to 85% of the mark view across and its lower 40%.
        int[] at = new int[2], traceAt = new int[2];
        marks.getLocationInWindow(at);
        viewer.motionView.getLocationInWindow(traceAt);
        // Window locations put the trace at 15% across and 60% down the mark view, within 1 px.
        assertEquals(marks.getWidth() * 0.15f, traceAt[0] - at[0], 1f);
        assertEquals(marks.getHeight() * 0.6f, traceAt[1] - at[1], 1f);
        for (int column : new int[]{column1, column2}) {
            // On a 1000 px view, column 86 lands at 150 + 700 × 0.86 = 752. The 70% width is cut
            // to whole pixels before scaling, and y at 80% is the middle of the trace band.
            float x = marks.getWidth() * 0.15f + (int) (marks.getWidth() * 0.7f) * column / 100f;
            touch(marks, MotionEvent.ACTION_DOWN, x, marks.getHeight() * 0.8f);
            touch(marks, MotionEvent.ACTION_UP, x, marks.getHeight() * 0.8f);
        }
        return (MotionData) viewer.currentData;
    }

    private List<String> drawnTexts() {
        View marks = viewer.markView;
        List<String> texts = new ArrayList<>();
        // A canvas that records each string passed to drawText instead of drawing it; other
        // drawing still goes to the bitmap.
        marks.draw(new Canvas(Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the event goes straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Allows up to 15 s; the assert fails the test once the deadline passes with the condition
        // still false.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is rethrown as an AssertionError because this helper declares no
                // checked exceptions.
                throw new AssertionError(e);
            }
        }
    }
}

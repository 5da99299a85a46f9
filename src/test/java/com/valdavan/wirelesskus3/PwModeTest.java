/*
 * Robolectric test of PW mode: startPw builds MainActivity and picks PW from the mode popup, then
 * the tests drive the gate line, the gain popup's baseline and the measurement markers with
 * synthetic touches. Results are read back by drawing views into bitmaps or by capturing the
 * strings a canvas is asked to draw. The fields are shared state: startPw sets controller and
 * activity, and the first test sets pw and settings, which dragGate, flowShown, zeroLineAt and
 * measure read. waitFor keeps the main looper running while the probe produces frames, and close
 * ends the activity and clears probe.model, so every test starts from the default probe.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.AnnotationScreen.CoordPoint;
import app.ultrasound.render.ProbeManager;
import app.ultrasound.render.ProbeSettings;
import app.ultrasound.render.PwFrame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PW mode with the stand-in probe: the gate line (USPWExLineView), the spectrum (USPWExMotionView)
 * and its baseline, and the PW measurements placed on the spectrum.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PwModeTest {

    /**
     * Assigned per test by startPw; close relies on it being set.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Set only in gateSpectrumBaselineAndMeasurements; the helpers that use it must not run before
     * that assignment.
     */
    private PwExViewer pw;
    private ProbeSettings settings;

    @After
    public void close() {
        // Runs the activity through pause, stop and destroy, so the next test builds a fresh
        // MainActivity.
        controller.pause().stop().destroy();
        System.clearProperty("probe.model");
    }

    /**
     * Polls at most 300 times, 20 ms apart (about 6 s), idling the main looper each time so posted
     * UI work and frames are handled. A condition that is already true returns without sleeping;
     * one that never holds fails the final assert.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, and meta state is 0; the event goes straight to
        // the view, not through the window.
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Bitmap draw(View view) {
        // The bitmap takes the view's laid-out size, so the view must already have nonzero width
        // and height, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Drags the gate from where it is to the middle line, mm deep; the next frames take it. */
    private void dragGate(float mm) throws InterruptedException {
        PwFrame frame = pw.pwFrame;
        AnnotationScreen screen = AnnotationScreen.getInstance("PW_VIEW_DSCOR");
        int line = frame.config.values.lineCount / 2;
        // Converts mm to a sample index: with, say, 512 samples over a 40 mm depth, 14 mm gives
        // round(14 * 512 / 40) = round(179.2) = 179.
        int sample = Math.round(mm * frame.sampleCount / frame.config.values.depths[frame.depthIndex]);
        // The down must land on the current gate, so its offset is mapped to screen coordinates
        // through the same AnnotationScreen the view uses.
        CoordPoint from = screen.toScreen(new CoordPoint(settings.getOffsetX(), settings.getOffsetY()));
        CoordPoint to = screen.toScreen(new CoordPoint(line, sample));
        touch(pw.lineView2, MotionEvent.ACTION_DOWN, from.x, from.y);
        touch(pw.lineView2, MotionEvent.ACTION_MOVE, to.x, to.y);
        touch(pw.lineView2, MotionEvent.ACTION_UP, to.x, to.y);
        // A tolerance of 1 absorbs rounding on the way through screen coordinates and back.
        assertEquals(line, settings.getOffsetX(), 1);
        assertEquals(sample, settings.getOffsetY(), 1);
        // Waits until both the frame parameters and the line view have taken the new offset, so
        // later frames come from the new gate.
        waitFor(() -> pw.pwFrame.params.lineIndex == settings.getOffsetX() && pw.lineView2.gateSample == settings.getOffsetY());
        // Half a second of new spectrum columns at the gate.
        long end = System.currentTimeMillis() + 500;
        // waitFor keeps idling the looper during this wait, so frames keep arriving.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Whether the newest spectrum column, just left of the velocity strip, shows bright flow. */
    private boolean flowShown() {
        Bitmap spectrum = draw(pw.motionView2);
        for (int y = 0; y < spectrum.getHeight(); y++) {
            // A red channel of at least 150 anywhere in that one column counts as bright flow.
            if (Color.red(spectrum.getPixel(spectrum.getWidth() - 162, y)) >= 150) {
                return true;
            }
        }
        return false;
    }

    private boolean zeroLineAt(float y) {
        Bitmap spectrum = draw(pw.motionView2);
        // Checks rows y-1 to y+1 at x 10, for example 399, 400 and 401 for y 400, which tolerates
        // the truncation of y.
        for (int row = (int) y - 1; row <= (int) y + 1; row++) {
            int pixel = spectrum.getPixel(10, row);
            // Green above red by more than 100 marks the green zero line, not the red or grey
            // spectrum.
            if (Color.green(pixel) > Color.red(pixel) + 100) {
                return true;
            }
        }
        return false;
    }

    /** Picks a PW measurement and places its markers px above the zero line of the spectrum. */
    private List<String> measure(int item, float... heights) {
        activity.findViewById(R.id.main_measure).performClick();
        activity.measurePopup.getContentView().findViewById(item).performClick();
        USMarkView marks = pw.markView;
        // The zero line on the mark view lies at 0.6 plus a tenth of the baseline of its height.
        // Baseline 1 gives 0.7, which the test checks against the spectrum's quarter line.
        float zero = marks.getHeight() * (0.6f + pw.getBaseLine() / 10f);
        // Each touch lands 0.7 markerSize below the wanted height, and the asserted values assume
        // the marker sits at that height.
        float shift = pw.markerSize * 0.7f;
        for (int i = 0; i < heights.length; i++) {
            // Markers go at 20%, 30%, ... of the width, one column per height.
            float x = marks.getWidth() * (0.2f + 0.1f * i);
            touch(marks, MotionEvent.ACTION_DOWN, x, zero - heights[i] + shift);
            touch(marks, MotionEvent.ACTION_UP, x, zero - heights[i] + shift);
        }
        return drawnTexts(marks);
    }

    private static List<String> drawnTexts(USMarkView marks) {
        List<String> texts = new ArrayList<>();
        // Only the drawText(String, float, float, Paint) overload is captured; text drawn through
        // other overloads is not listed.
        Canvas canvas = new Canvas(Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        marks.draw(canvas);
        return texts;
    }

    private static float value(List<String> texts, String name) {
        for (String text : texts) {
            if (text.startsWith(name + ": ")) {
                // For example, "PS: 12.5cm/s" gives 12.5; values without a unit, such as "S/D:
                // 4.00", parse the same way.
                return Float.parseFloat(text.substring(name.length() + 2).replace("cm/s", "").trim());
            }
        }
        // A missing name fails the test and lists every captured text.
        throw new AssertionError(name + " not in " + texts);
    }

    @Test
    public void gateSpectrumBaselineAndMeasurements() throws Exception {
        startPw();
        // PW mode has taken effect only once the viewer is a PwExViewer and has received its first
        // frame.
        waitFor(() -> activity.viewer instanceof PwExViewer && ((PwExViewer) activity.viewer).pwFrame != null);
        pw = (PwExViewer) activity.viewer;
        settings = (ProbeSettings) activity.probeManager.getCurrent();

        // The stand-in's vessel runs 14 mm under the middle of the head: only there is flow.
        dragGate(3f);
        assertFalse(flowShown());
        dragGate(14f);
        assertTrue(flowShown());
        // The ruler marks the gate's depth.
        assertEquals(14f, pw.scaleView.values[0], 0.1f);

        // A drag past the image's edge leaves the gate on the first line.
        touch(pw.lineView2, MotionEvent.ACTION_DOWN, 300, 200);
        touch(pw.lineView2, MotionEvent.ACTION_MOVE, -3000, 200);
        touch(pw.lineView2, MotionEvent.ACTION_UP, -3000, 200);
        assertEquals(0, settings.getOffsetX());
        waitFor(() -> pw.pwFrame.params.lineIndex == 0);

        // The zero line sits at baseline / 4 of the spectrum, in line with the marks' zero.
        USPWMotionView motion = pw.motionView2;
        // At the starting baseline, the zero line runs through the middle of the spectrum.
        assertTrue(zeroLineAt(motion.getHeight() / 2f));
        activity.findViewById(R.id.main_gain).performClick();
        View gainPopup = activity.gainPopup.getContentView();
        // Popup entries are found by string resource ids used as view ids.
        gainPopup.findViewById(R.string.main_baseline).performClick();
        gainPopup.findViewById(R.string.main_minus).performClick();
        assertEquals(1, pw.getBaseLine());
        assertTrue(zeroLineAt(motion.getHeight() / 4f));
        assertFalse(zeroLineAt(motion.getHeight() / 2f));
        // The mark view's zero (0.7 of its height at baseline 1) must match, within 2 px, the
        // spectrum's quarter line in the same coordinates.
        assertEquals(pw.markView.getHeight() * 0.7f, motion.getTop() + motion.getHeight() / 4f, 2f);
        // measure reads getBaseLine, so it works at whatever baseline is left after this step.
        gainPopup.findViewById(R.string.main_plus).performClick();
        activity.gainPopup.dismiss();

        // Velocity = height above the zero line times prf * c / (4 f cos angle) per half spectrum.
        activity.findViewById(R.id.main_freeze).performClick();
        PwFrame.Params p = pw.pwFrame.params;
        // The first factor is the Nyquist velocity in cm/s. For example, prf 4000 and frequency 2
        // give 4000 * 154000 / 8000000 = 77 cm/s, and a 400 px spectrum (200 px per half) gives
        // 0.385 cm/s per px. The half height uses integer division.
        float scale = p.prf * 154000f / (4f * p.frequency * 1000000f) / (motion.getHeight() / 2);
        float height = pw.markView.getHeight() * 0.08f;
        List<String> texts = measure(R.string.human_pw_velocity, height);
        assertEquals(height * scale, value(texts, "Velocity"), 0.02f);

        // PS is placed at 2h and ED at h/2, so S/D = 2 / 0.5 = 4 and RI = (2 - 0.5) / 2 = 0.75.
        texts = measure(R.string.main_sd_ri, height * 2f, height / 2f);
        assertEquals(2f * height * scale, value(texts, "PS"), 0.02f);
        assertEquals(height / 2f * scale, value(texts, "ED"), 0.02f);
        assertEquals(4f, value(texts, "S/D"), 0.001f);
        assertEquals(0.75f, value(texts, "RI"), 0.001f);
    }

    @Test
    public void heartRateOverTwoBeatsOfTheKw1cSpectrumIsTheStandInHeart() throws Exception {
        // Set before startPw, so the new probe link reads this model.
        System.setProperty("probe.model", "KW-1C 1");
        // A link an earlier test left running ends, so the new one takes this model.
        ProbeManager.getInstance(null).stop();
        startPw();
        // This model gets a PwViewer that is not a PwExViewer.
        waitFor(() -> activity.viewer instanceof PwViewer && !(activity.viewer instanceof PwExViewer));
        // Three live seconds hold about 3.6 beats at 72 per minute, enough for the three rising
        // edges used below.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        activity.findViewById(R.id.main_freeze).performClick();

        // The gate sits in the vessel: the flow's top bin rises past 30 once per beat.
        byte[] samples = ((PwFrame) activity.frames.get(activity.frameIndex).frame).params.samples;
        // Each column is 128 bytes; bin 64 is zero velocity, so bins 65 to 127 hold the positive
        // side.
        int columns = samples.length / 128, before = 0;
        List<Integer> beats = new ArrayList<>();
        for (int c = 0; c < columns; c++) {
            int top = 0;
            for (int k = 1; k < 64; k++) {
                // top ends as the highest positive bin at or above 150, or 0 when none is.
                top = (samples[c * 128 + 64 + k] & 0xFF) >= 150 ? k : top;
            }
            // Counts a beat only on a rising edge past bin 30. before starts at 0, so a first
            // column already above 30 counts too.
            if (top > 30 && before <= 30) beats.add(c);
            before = top;
        }
        activity.findViewById(R.id.main_measure).performClick();
        activity.measurePopup.getContentView().findViewById(R.string.main_heart_rate).performClick();
        USMarkView marks = ((PwViewer) activity.viewer).markView;
        // Columns are spread over the image width minus 160 px. For example, 1120 px and 300
        // columns give 3.2 px per column.
        float perColumn = (activity.viewer.view.findViewById(R.id.pw_motion_image).getWidth() - 160f) / columns;
        // Beats 0 and 2 span two beat intervals; fewer than three edges would make get(2) throw.
        for (int beat : new int[]{beats.get(0), beats.get(2)}) {
            touch(marks, MotionEvent.ACTION_DOWN, beat * perColumn, marks.getHeight() * 0.8f);
            touch(marks, MotionEvent.ACTION_UP, beat * perColumn, marks.getHeight() * 0.8f);
        }
        // The stand-in's heart beats 72 times a minute.
        String shown = activity.getString(R.string.heart_beat);
        // Accepts 71 to 73 bpm after the localized label.
        assertTrue(drawnTexts(marks).stream().anyMatch(t -> t.matches(shown + "7[123]bpm.*")));
    }

    private void startPw() throws InterruptedException {
        // setup runs create, start and resume, then the test waits for the first GeneralViewer
        // before switching modes.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.viewer instanceof GeneralViewer);
        activity.findViewById(R.id.main_mode).performClick();
        activity.modePopup.getContentView().findViewById(R.string.main_mode_pw).performClick();
    }
}

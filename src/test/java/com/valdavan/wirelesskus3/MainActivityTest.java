/*
 * Exercises MainActivity end to end under Robolectric: setUp builds a fresh activity for each test
 * and tearDown destroys it. Probe frames arrive from another thread, so tests poll with waitFor,
 * which ColorBoxTest and ExamPresetTest reuse. Helpers wait for the live B image, open a bar popup
 * and click an item by its string resource id, freeze the cine, and build taps and drags on a
 * view. Each test checks its outcome through the activity's fields and the shared viewer
 * instances.
 */
package com.valdavan.wirelesskus3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.ProbeSettings;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs, with the stand-in probe streaming frames from its own thread. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Runs the main looper, pausing for the probe's thread, until the condition holds (at most ~10 s). */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the paused main looper by 20 ms, running the tasks that fall due,
        // then sleeps 20 ms of real time so the probe's thread can post more.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition that turned true in the last round
        // still counts.
        return condition.getAsBoolean();
    }

    /** Waits for the live B image, with a few frames recorded. */
    private GeneralViewer live() throws InterruptedException {
        GeneralViewer viewer = GeneralViewer.getInstance();
        // Five recorded frames and a gain label with a value show that frames are flowing into the
        // B viewer, not only that it is attached.
        assertTrue(waitFor(() -> ViewerBase.getActive() == viewer && activity.frames.size() >= 5
                && viewer.gainLabel.getText().toString().startsWith("GN: ")));
        return viewer;
    }

    /** Clicks a bar button, then the item of the popup it opened. */
    private void pick(int barButton, int item) {
        activity.findViewById(barButton).performClick();
        // Popup items use their string resource id as view id, so item is an R.string value looked
        // up in the most recently shown popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(item).performClick();
    }

    private void freeze() {
        activity.findViewById(R.id.main_freeze).performClick();
        // Runs the work the click posted, so the count label and seekbar are updated before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // The move goes to the midpoint: a touch from (300, 300) to (600, 300) passes through
        // (450, 300) before the up at the end.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static long clockTimers() {
        // java.util.Timer threads are named Timer- plus a number by default, so this counts the
        // live timers across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
    }

    private static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void startShowsNullViewerThenTheLiveImage() throws Exception {
        NullViewer none = NullViewer.getInstance();
        // NullViewer is a shared instance attached to the activity at start; its labels show
        // dashes and a 0/0 count until frames arrive.
        assertSame(activity, none.activity);
        assertEquals("D: --", text(none.zoomLabel));
        assertEquals("GN: --", text(none.gainLabel));
        assertEquals(activity.getString(R.string.freeze), text(none.liveLabel));
        assertEquals("0/0", text(none.countLabel));

        GeneralViewer viewer = live();
        // Attaching the shared NullViewer again leaves one clock timer running, not one a call.
        long timers = clockTimers();
        // Repeated attaches must replace the clock timer rather than add one each time.
        for (int i = 0; i < 3; i++) none.setActivity(activity);
        // Waits instead of checking once, because a cancelled timer's thread can take a moment to
        // end.
        assertTrue(waitFor(() -> clockTimers() <= timers));
        assertSame(viewer.getView(), activity.imageArea.getChildAt(0));
        assertTrue(text(viewer.gainLabel).matches("GN: \\d+dB"));
        assertTrue(text(viewer.zoomLabel).matches("D: [\\d.]+mm"));
        assertEquals(activity.getString(R.string.live), text(viewer.liveLabel));
        // The default probe's preset has no exams.
        assertFalse(activity.examinationsButton.isEnabled());
    }

    @Test
    public void freezeShowsTheCineAndPlayEndsOnThePlayIcon() throws Exception {
        GeneralViewer viewer = live();
        freeze();
        int n = activity.frames.size();
        // Frozen on the last of n frames, the count label is 1-based and reads n/n, while the
        // 0-based seekbar tops out at n - 1.
        assertEquals(n + "/" + n, text(viewer.countLabel));
        assertEquals(activity.getString(R.string.freeze), text(viewer.liveLabel));
        assertEquals(View.VISIBLE, activity.frameSeekbar.getVisibility());
        assertEquals(n - 1, activity.frameSeekbar.getMax());

        activity.playButton.performClick();
        assertTrue(activity.playing);
        // Playback stops by itself after the last frame.
        assertTrue(waitFor(() -> !activity.playing));
        shadowOf(Looper.getMainLooper()).idle();
        // Comparing constant states checks that the button shows the play icon again, not just
        // some drawable.
        assertSame(activity.getDrawable(R.mipmap.btn_play).getConstantState(),
                activity.playButton.getDrawable().getConstantState());
        assertEquals(n + "/" + n, text(viewer.countLabel));
    }

    @Test
    public void aFlingAfterAPauseStepsFromTheShownFrame() throws Exception {
        GeneralViewer viewer = live();
        // Twenty frames let playback get past index 5 with room left before it ends by itself.
        assertTrue(waitFor(() -> activity.frames.size() >= 20));
        freeze();
        activity.playButton.performClick();
        assertTrue(waitFor(() -> activity.frameIndex >= 5));
        Thread.sleep(200); // the timer runs ahead of the frames drawn
        // The second click pauses playback.
        activity.playButton.performClick();
        int shown = activity.frameSeekbar.getProgress();
        View image = viewer.getView();
        touch(image, 300, 300, 600, 300);
        shadowOf(Looper.getMainLooper()).idle();
        // The label is one more than the seekbar position, so expecting shown/size means the
        // rightward drag steps exactly one frame back from the paused one: progress 7 is label 8,
        // and the step shows label 7.
        assertEquals(shown + "/" + activity.frames.size(), text(viewer.countLabel));
    }

    @Test
    public void gainPlusStepsOnceATapAndFMakesFramesHarmonic() throws Exception {
        live();
        pick(R.id.main_mode, R.string.main_mode_enhanced);
        EnhanceViewer viewer = EnhanceViewer.getInstance();
        assertTrue(waitFor(() -> ViewerBase.getActive() == viewer));
        ProbeSettings settings = (ProbeSettings) activity.probeManager.getCurrent();
        int gain = settings.gain;
        activity.findViewById(R.id.main_gain).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View plus = popup.findViewById(R.string.main_plus);
        assertNotNull(plus.getBackground());
        // A real down and up rather than performClick, checking that one tap raises the gain by
        // exactly one.
        tap(plus, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(gain + 1, settings.gain);
        // With frequency selected, the same plus button changes frequency instead, which shows up
        // as an F: H label.
        popup.findViewById(R.string.main_freq).performClick();
        tap(plus, 5, 5);
        assertTrue(waitFor(() -> text(viewer.freqLabel).startsWith("F: H")));
    }

    @Test
    public void verticalFlingChangesTheDepth() throws Exception {
        GeneralViewer viewer = live();
        String depth = text(viewer.zoomLabel);
        View image = viewer.getView();
        // A vertical drag down the middle of the image from y 200 to 500; the depth label changes
        // once the new setting takes effect.
        touch(image, image.getWidth() / 2f, 200, image.getWidth() / 2f, 500);
        assertTrue(waitFor(() -> !text(viewer.zoomLabel).equals(depth)));
    }

    @Test
    public void eachModeAttachesItsViewer() throws Exception {
        live();
        // Biopsy is enabled only with a viewer that has a biopsy guide.
        Object[][] modes = {{R.string.main_mode_enhanced, EnhanceViewer.getInstance(), true},
                {R.string.main_mode_color, ColorViewer.getInstance(), false},
                {R.string.main_mode_pw, PwExViewer.getInstance(), false},
                {R.string.main_mode_bm, AppState.getInstance(), false}, {R.string.main_mode_b, GeneralViewer.getInstance(), true}};
        // Each row holds a mode item's string id, the viewer that should attach and whether the
        // biopsy button should then be enabled.
        for (Object[] mode : modes) {
            pick(R.id.main_mode, (Integer) mode[0]);
            ViewerBase viewer = (ViewerBase) mode[1];
            assertTrue(waitFor(() -> ViewerBase.getActive() == viewer));
            assertSame(viewer.getView(), activity.imageArea.getChildAt(0));
            // The shared controls panel is moved into each viewer's patient view.
            assertSame(viewer.patientView, activity.controls.getParent());
            // Runs posted work before the biopsy button's state is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(mode[2], activity.biopsyButton.isEnabled());
        }
    }

    @Test
    public void lengthIsTheTapDistanceAndAFifthMeasureIsRefused() throws Exception {
        GeneralViewer viewer = live();
        freeze();
        LengthMeasure second = null;
        for (int k = 0; k < 4; k++) {
            pick(R.id.main_measure, R.string.human_length);
            LengthMeasure length = (LengthMeasure) viewer.markView.activeLayer;
            if (k == 1) second = length;
            // The taps are 90 px across and 120 px down, a 150 px distance by 3-4-5, so the length
            // is 150 times the screen scale; each measure sits 150 px further right.
            tap(viewer.markView, 100 + 150 * k, 100);
            tap(viewer.markView, 190 + 150 * k, 220);
            float scale = AnnotationScreen.getInstance("GENERAL_VIEW_DSCOR").getScale();
            assertEquals(150 * scale, length.measureLength(), 0.01);
        }
        // A fifth length is refused with the measure_max toast, and the count for type 1 stays at
        // four.
        pick(R.id.main_measure, R.string.human_length);
        assertEquals(activity.getString(R.string.measure_max), ShadowToast.getTextOfLatestToast());
        assertEquals(4, viewer.markView.mainMark.getCount(1));

        // Cleared after one was removed, the list hands out each of the four marker ids again.
        LayerManager marks = viewer.markView.mainMark;
        // Removing one and then clearing must free all four ids, so four new measures get 0 to 3
        // with none missing or repeated.
        marks.removeItem(second);
        marks.clear();
        java.util.Set<Integer> ids = new java.util.HashSet<>();
        for (int k = 0; k < 4; k++) {
            LengthMeasure length = new LengthMeasure();
            marks.addItem(length);
            ids.add(length.getIndex());
        }
        assertEquals(java.util.Set.of(0, 1, 2, 3), ids);
    }

    @Test
    public void annotationTakesTheTypedText() throws Exception {
        GeneralViewer viewer = live();
        freeze();
        activity.findViewById(R.id.main_annotate).performClick();
        TextAnnotation annotation = viewer.markView.activeText;
        // A tap places and selects the active text and shows the edit box.
        tap(viewer.markView, 200, 200);
        assertSame(annotation, viewer.markView.selectedText);
        assertEquals(View.VISIBLE, viewer.annotateEditText.getVisibility());
        viewer.annotateEditText.setText("Cyst");
        // A tap elsewhere commits the typed text to the annotation.
        tap(viewer.markView, 700, 450);
        assertEquals("Cyst", annotation.getText());
    }

    @Test
    public void saveWritesAnImageFileWhenThereIsSpace() throws Exception {
        // Waits for layout so the save has an image size; the result is not asserted.
        waitFor(() -> activity.imageArea.getWidth() > 0);
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        activity.findViewById(R.id.main_save).performClick();
        // With no storage stats registered, no free space is reported, so the first save is
        // refused and writes nothing.
        assertEquals(activity.getString(R.string.main_no_space), ShadowToast.getTextOfLatestToast());
        assertEquals(0, pictures.listFiles().length);

        // Registers 100000 total, free and available blocks for external storage, enough for the
        // second save to write one non-empty file.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        activity.findViewById(R.id.main_save).performClick();
        assertEquals(activity.getString(R.string.main_image_saved), ShadowToast.getTextOfLatestToast());
        File[] files = pictures.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);
    }

    @Test
    public void patientNameFromPatientActivityShowsInThePanel() throws Exception {
        pick(R.id.main_more, R.string.main_patient);
        // The patient screen is started for a result; its intent is replayed into a real
        // PatientActivity, whose result is then delivered back.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        PatientActivity patient = Robolectric.buildActivity(PatientActivity.class, request).setup().get();
        ((EditText) patient.findViewById(R.id.patient_name)).setText("Ada Lovelace");
        patient.findViewById(R.id.patient_sure).performClick();
        shadowOf(activity).receiveResult(request, shadowOf(patient).getResultCode(), shadowOf(patient).getResultIntent());
        assertEquals("Ada Lovelace", text(activity.patientNameLabel));
        // The name label lives in the shared controls panel.
        assertSame(activity.controls, activity.patientNameLabel.getParent());
    }

    @Test
    public void bLineMirrorAndFlipReachTheImage() throws Exception {
        GeneralViewer viewer = live();
        pick(R.id.main_more, R.string.main_b_line);
        assertTrue(USImageView.isEnableBLine());
        pick(R.id.main_more, R.string.main_mirror);
        pick(R.id.main_more, R.string.main_flip);
        assertTrue(viewer.mirrored);
        assertTrue(ViewerBase.upsideDown);
        try {
            // Mirror and flip reach the image view asynchronously, hence the wait.
            assertTrue(waitFor(() -> viewer.imageView.mirrorX && viewer.imageView.mirrorY));
        } finally {
            // upsideDown and the B-line switch are static, so they are reset here; otherwise later
            // tests in the same JVM would start flipped.
            ViewerBase.upsideDown = false;
            USImageView.setEnableBLine(false);
        }
    }
}

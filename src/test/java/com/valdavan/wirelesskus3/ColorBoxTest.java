/*
 * Drives MainActivity under Robolectric into colour mode and checks, with touch sequences sent to
 * the ColorViewer's view, how the current ProbeSettings box reacts. A drag shifts it by the drag
 * converted to image coordinates, and a second finger lifting does not make it jump. A drag past
 * the edge stops it at the left side, and after the size item of the More popup the same drag
 * resizes it instead. Each test gets its activity from the field initializer, and it is torn down
 * afterwards; waits on asynchronous frames go through MainActivityTest.waitFor.
 */
package com.valdavan.wirelesskus3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.AnnotationScreen.CoordPoint;
import app.ultrasound.render.ProbeSettings;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A drag on the colour screen moves the colour box, within the image; in size state, picked in
 * the More popup, it resizes it; frames follow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ColorBoxTest {
    /**
     * JUnit creates a new instance for each test method, so this initializer gives every test a
     * freshly set-up activity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Sends a down at the start point, one move straight to the end and an up there, 20 ms apart,
     * so the whole displacement arrives in a single move event.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Fingers at (600, 300) and (300, 300). */
    private static MotionEvent twoFingers(long t, int action) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            fingers[i].id = i;
            at[i].x = 600 - 300 * i;
            at[i].y = 300;
        }
        // Both pointers go in one event, ids 0 and 1 at x 600 and 300; the trailing arguments are
        // meta and button state 0, precision 1, and zero device, edge flags, source and flags.
        return MotionEvent.obtain(t, t + 10, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void dragMovesTheBoxAndInSizeStateResizesIt() throws Exception {
        MainActivity activity = controller.get();
        assertTrue(MainActivityTest.waitFor(() -> ViewerBase.getActive() == GeneralViewer.getInstance()));
        activity.findViewById(R.id.main_mode).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.string.main_mode_color).performClick();
        ColorViewer viewer = ColorViewer.getInstance();
        // colorFrame is filled asynchronously, so the wait also covers it before the box is read.
        assertTrue(MainActivityTest.waitFor(() -> ViewerBase.getActive() == viewer && viewer.colorFrame != null));

        ProbeSettings box = (ProbeSettings) activity.probeManager.getCurrent();
        int start = box.getLeft(), end = box.getTop(), top = box.getRight(), height = box.getBottom();
        AnnotationScreen screen = AnnotationScreen.getInstance("GENERAL_VIEW_DSCOR");
        CoordPoint a = screen.toImage(new CoordPoint(400, 300)), b = screen.toImage(new CoordPoint(500, 260));
        // The image-space deltas are truncated to int so they can be compared with the int values
        // the box getters return.
        int dx = (int) (b.x - a.x), dy = (int) (b.y - a.y);
        drag(viewer.getView(), 400, 300, 500, 260);
        assertEquals(start + dx, box.getLeft());
        assertEquals(end + dx, box.getTop());
        assertEquals(top + dy, box.getRight());
        assertEquals(height, box.getBottom());

        // Two fingers down and the first lifts: the one that stays drags on from where it is.
        int left = box.getLeft();
        long t = SystemClock.uptimeMillis();
        viewer.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
        // The second pointer goes down with its index 1 packed into the action bits; the following
        // POINTER_UP has no index bits, so it lifts pointer index 0, the finger at (600, 300).
        viewer.getView().dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
        viewer.getView().dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP));
        Thread.sleep(200);
        // The remaining finger moves to where it already is, so the box stays put only if the drag
        // carries on from that finger rather than from the lifted one 300 px away.
        viewer.getView().dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_MOVE, 300, 300, 0));
        viewer.getView().dispatchTouchEvent(MotionEvent.obtain(t, t + 260, MotionEvent.ACTION_UP, 300, 300, 0));
        assertEquals(left, box.getLeft());

        // A drag far past the left side: getLeft clamps to 0 and getTop to the old difference end
        // - start, so the span between them is kept.
        drag(viewer.getView(), 400, 300, -3000, 300);
        assertEquals(0, box.getLeft());
        assertEquals(end - start, box.getTop());

        activity.findViewById(R.id.main_more).performClick();
        activity.morePopup.getContentView().findViewById(R.string.main_box_size).performClick();
        assertTrue(viewer.isSizeState());
        drag(viewer.getView(), 400, 300, 500, 260);
        // In size state the span grows by dx rounded down to an even number, half on each side: dx
        // 25 gives 2 * 12 = 24, while getBottom grows by dy.
        assertEquals(end - start + 2 * (dx / 2), box.getTop() - box.getLeft());
        assertEquals(height + dy, box.getBottom());
        // Frames arrive asynchronously, so this waits until the latest colour frame's stats match
        // the box, with stats.bottom being getRight plus getBottom.
        assertTrue(MainActivityTest.waitFor(() -> viewer.colorFrame.stats.left == box.getLeft()
                && viewer.colorFrame.stats.bottom == box.getRight() + box.getBottom()));
    }
}

/*
 * Turns on the B-line overlay from the more popup of a live MainActivity and waits until the image
 * view holds two B-lines. It then sets the private status field of the first held frame to 2 by
 * reflection and feeds that frame back to the view. The overlay must then be switched off and its
 * lines cleared.
 */
package com.valdavan.wirelesskus3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.ultrasound.render.ScanFrame;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * USImageView draws the B-lines BLineCalc finds in the stand-in's two streaks, until a frozen frame
 * turns them off.
 */
@RunWith(RobolectricTestRunner.class)
public class BLineOverlayTest {

    @Test
    public void liveFrameShowsItsBLinesAndAFrozenOneTurnsThemOff() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // waitFor is shared from MainActivityTest, and the more popup is used only once
        // GeneralViewer is active.
        assertTrue(MainActivityTest.waitFor(() -> ViewerBase.getActive() == GeneralViewer.getInstance()));
        USImageView view = GeneralViewer.getInstance().imageView;
        activity.findViewById(R.id.main_more).performClick();
        // Popup items are found by a view id equal to their string resource id.
        activity.morePopup.getContentView().findViewById(R.string.main_b_line).performClick();
        assertTrue(MainActivityTest.waitFor(() -> view.bLines != null));
        assertEquals(2, view.bLines.size());

        // Status bit 2 of the probe's frame header: frozen.
        ScanFrame frame = activity.frames.get(0).frame;
        // status has no accessor, so reflection sets it on the frame itself.
        Field status = ScanFrame.class.getDeclaredField("status");
        status.setAccessible(true);
        status.setInt(frame, 2);
        view.setData(frame, 0, false, false);
        assertFalse(USImageView.isEnableBLine());
        assertNull(view.bLines);
        controller.pause().stop().destroy();
    }
}

/*
 * Drives the biopsy guide through MainActivity's controls. pick opens the biopsy popup and clicks
 * an item, press clicks a pad button in the active viewer's view, and label and shown read what
 * that view displays. The test walks line mode and then point mode, tracing each label after
 * button presses, and ends with the sure button.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The biopsy guide: the biopsy popup of MainActivity picks it, the pad of GeneralViewer moves it
 * (USBiopsyView) and the labels show where it is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class BiopsyTest {

    private MainActivity activity;

    /**
     * Popup items use their string resource id as view id, so the text id also finds the item.
     */
    private void pick(int text) {
        activity.findViewById(R.id.main_biopsy).performClick();
        activity.biopsyPopup.getContentView().findViewById(text).performClick();
    }

    private void press(int id) {
        // Looks buttons up in the viewer's own view, so it works only once the viewer is
        // GeneralViewer.
        activity.viewer.view.findViewById(id).performClick();
    }

    private String label(int id) {
        return ((TextView) activity.viewer.view.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.viewer.view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void padMovesTheGuideAndLabelsFollow() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 200 rounds of 20 ms, idling the main looper, for GeneralViewer to take over.
        for (int i = 0; i < 200 && !(activity.viewer instanceof GeneralViewer); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.viewer instanceof GeneralViewer);

        pick(R.string.main_biopsy_line);
        assertTrue(shown(R.id.general_fivebuttons_layout));
        assertEquals("X: 0.0mm", label(R.id.general_biopsy_position_label));
        // The line leaves the skin at the image centre at 45 degrees.
        USBiopsyView guide = ((GeneralViewer) activity.viewer).biopsyView;
        Bitmap drawn = Bitmap.createBitmap(guide.getWidth(), guide.getHeight(), Bitmap.Config.ARGB_8888);
        guide.draw(new Canvas(drawn));
        // A point 3 px right and 3 px down from the origin lies on a 45 degree line, so that pixel
        // must be mostly green with little red.
        int pixel = drawn.getPixel((int) guide.originX + 3, (int) guide.originY + 3);
        assertTrue(Color.green(pixel) > 128 && Color.red(pixel) < 64);
        press(R.id.general_btn_right);
        press(R.id.general_btn_right);
        press(R.id.general_btn_left);
        // Right, right, left is one step net, and the label moves from 0.0 to 0.5 mm, so each
        // press is 0.5 mm.
        assertEquals("X: 0.5mm", label(R.id.general_biopsy_position_label));
        press(R.id.general_btn_up);
        // Up adds one degree to 45, and two downs then take it to 44. endsWith skips whatever text
        // comes before the number.
        assertTrue(label(R.id.general_biopsy_angel_label).endsWith("46°"));
        press(R.id.general_btn_down);
        press(R.id.general_btn_down);
        assertTrue(label(R.id.general_biopsy_angel_label).endsWith("44°"));

        pick(R.string.main_biopsy_point);
        assertTrue(shown(R.id.general_btn_out_right));
        press(R.id.general_btn_left);
        press(R.id.general_btn_down);
        press(R.id.general_btn_out_right);
        // In point mode, one press each of left, down and out_right gives X -0.5, Y 20.5 and R
        // 5.5. The position label now shows Y, and the x label shows X.
        assertEquals("X: -0.5mm", label(R.id.general_biopsy_position_x_label));
        assertEquals("Y: 20.5mm", label(R.id.general_biopsy_position_label));
        assertEquals("R: 5.5mm", label(R.id.general_biopsy_angel_label));
        press(R.id.general_btn_out_left);
        press(R.id.general_btn_out_left);
        // Two out_left presses take R from 5.5 to 4.5, 0.5 mm each.
        assertEquals("R: 4.5mm", label(R.id.general_biopsy_angel_label));

        press(R.id.general_btn_sure);
        // Sure hides the pad and all three labels.
        assertTrue(!shown(R.id.general_fivebuttons_layout));
        assertTrue(!shown(R.id.general_biopsy_position_label));
        assertTrue(!shown(R.id.general_biopsy_position_x_label));
        assertTrue(!shown(R.id.general_biopsy_angel_label));
    }
}

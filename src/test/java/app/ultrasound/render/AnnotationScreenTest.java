/*
 * Checks the named screen used by the PW view. Each case builds a 512-sample frame holding a copy
 * of a two-head preset set to one head, sizes the screen to 800 by 600 and then hands it the
 * frame. Head 0 is checked for its scale and far corner. Head 1 is checked for a round trip
 * through toScreen and toImage, and for how rotate places and steers the middle line.
 */
package app.ultrasound.render;

import static org.junit.Assert.assertEquals;

import app.ultrasound.render.AnnotationScreen.CoordPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnnotationScreenTest {

    private static AnnotationScreen screen(int head) {
        SpectralPreset preset = new SpectralPreset("SX-2CT 1");
        preset.selectMode(head);
        ScanFrame frame = new ScanFrame();
        frame.config = preset.copy();
        frame.sampleCount = 512;
        AnnotationScreen screen = AnnotationScreen.getInstance("PW_VIEW_DSCOR");
        screen.setViewSize(800, 600);
        screen.setFrame(frame);
        return screen;
    }

    @Test
    public void straightHeadFillsTheViewWidth() {
        AnnotationScreen screen = screen(0);
        // 128 lines 0.3 mm apart across 800 px, 20 mm deep.
        assertEquals(38.4f / 800, screen.getScale(), 1e-6);
        CoordPoint last = screen.toScreen(new CoordPoint(127.5f, 512));
        assertEquals(800, last.x, 0.01);
        assertEquals(20 / screen.getScale(), last.y, 0.01);
    }

    @Test
    public void curvedHeadMapsBothWaysAndSteers() {
        AnnotationScreen screen = screen(1);
        CoordPoint back = screen.toImage(screen.toScreen(new CoordPoint(30, 200)));
        assertEquals(30, back.x, 0.01);
        assertEquals(200, back.y, 0.01);

        // The middle line points straight down from the pivot; steering tilts the beam by its angle.
        CoordPoint pivot = screen.getPivot();
        CoordPoint straight = screen.rotate(new CoordPoint(63.5f, 256), 0);
        CoordPoint steered = screen.rotate(new CoordPoint(63.5f, 256), 20);
        assertEquals(pivot.x, straight.x, 0.01);
        assertEquals((40 + 30) / screen.getScale(), straight.y - pivot.y, 0.01);
        // Only the 30 mm of depth swings, not the 40 mm to the pivot: 30 × sin 20° ≈ 10.3 mm
        // sideways.
        assertEquals(30 * Math.sin(Math.toRadians(20)) / screen.getScale(), steered.x - straight.x, 0.01);
    }
}

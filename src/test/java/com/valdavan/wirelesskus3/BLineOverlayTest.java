package com.valdavan.wirelesskus3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.ScanFrame;
import app.ultrasound.render.ThyroidPreset;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** USImageView draws the B-lines BLineCalc finds, until a frozen frame turns them off. */
@RunWith(RobolectricTestRunner.class)
public class BLineOverlayTest {

    @Test
    public void liveFrameShowsItsBLinesAndAFrozenOneTurnsThemOff() throws Exception {
        // 128 lines of 512 samples: speckle, with bright streaks down lines 30-37 and 90-99.
        ScanFrame frame = new ScanFrame();
        frame.config = new ThyroidPreset("KW-1C 1");
        frame.sampleCount = 512;
        frame.pixels = new byte[128 * 512];
        Random random = new Random(7);
        for (int i = 0; i < frame.pixels.length; i++) {
            int line = i / 512;
            boolean streak = (line >= 30 && line <= 37) || (line >= 90 && line <= 99);
            frame.pixels[i] = (byte) (streak ? 200 : 30 + random.nextInt(60));
        }
        AnnotationScreen.getInstance("GENERAL_VIEW_DSCOR").setViewSize(640, 480);
        USImageView view = new USImageView(RuntimeEnvironment.getApplication());
        USImageView.setEnableBLine(true);

        view.setData(frame, 0, false, false);
        assertEquals(2, view.bLines.size());

        // Status bit 2 of the probe's frame header: frozen.
        Field status = ScanFrame.class.getDeclaredField("status");
        status.setAccessible(true);
        status.setInt(frame, 2);
        view.setData(frame, 0, false, false);
        assertFalse(USImageView.isEnableBLine());
        assertNull(view.bLines);
    }
}

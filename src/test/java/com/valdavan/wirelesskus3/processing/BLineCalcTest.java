/*
 * Builds synthetic 128-line by 512-sample images and runs them through BLineCalc.compute and
 * smooth with the depth-dependent arguments in find. It checks that streaks running down the whole
 * depth are reported at one line each, while a half-depth streak and a uniform image give nothing.
 */
package com.valdavan.wirelesskus3.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class BLineCalcTest {

    /** Finds the B-lines with the arguments USImageView passes for depth index d. */
    private static ArrayList<Integer> find(byte[] pixels, int d) {
        // For d 0 the arguments are 20 and 512; for d 2 they are 10 and 512 - 80 = 432. The line
        // count is pixels.length / 512, here 128.
        return BLineCalc.smooth(BLineCalc.compute(pixels, pixels.length / 512, 512, 80, 1500,
                20 - d * 5, 512 - (d * d * 20)), 5, 5);
    }

    @Test
    public void fullStreaksGiveBLinesAtTheirLines() {
        // 128 lines of 512 samples: speckle from 30 to 89, bright streaks down lines 30-37 and
        // 90-99, and one down lines 60-67 that stops halfway, so it is no B-line.
        Random random = new Random(7);
        byte[] pixels = new byte[128 * 512];
        for (int i = 0; i < pixels.length; i++) {
            int line = i / 512, sample = i % 512;
            boolean streak = (line >= 30 && line <= 37) || (line >= 90 && line <= 99)
                    || (line >= 60 && line <= 67 && sample < 256);
            pixels[i] = (byte) (streak ? 200 : 30 + random.nextInt(60));
        }
        // Each full streak is reported once, at 33 and 94, and the half streak at 60 to 67 not at
        // all.
        assertEquals(Arrays.asList(33, 94), find(pixels, 0));
        assertEquals(Arrays.asList(33, 94), find(pixels, 2));
    }

    @Test
    public void uniformImageGivesNone() {
        byte[] pixels = new byte[128 * 512];
        // A flat level of 80 has no streaks, so the list is empty.
        Arrays.fill(pixels, (byte) 80);
        assertTrue(find(pixels, 0).isEmpty());
    }
}

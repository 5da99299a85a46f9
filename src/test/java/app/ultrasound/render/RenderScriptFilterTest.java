/*
 * Runs the filter on a fixed-seed random 48 by 64 image and on a flat one, measuring smoothing by
 * the drop in gray-level variance. It also checks that processImage leaves its input array
 * unchanged.
 */
package app.ultrasound.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import androidx.renderscript.RenderScript;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenderScriptFilterTest {

    /**
     * Population variance over unsigned gray levels, the mean of squares minus the square of the
     * mean: values 0 and 2 give 2 - 1 = 1.
     */
    private static double variance(byte[] image) {
        double sum = 0, squares = 0;
        for (byte b : image) {
            sum += b & 0xFF;
            squares += (b & 0xFF) * (b & 0xFF);
        }
        return squares / image.length - Math.pow(sum / image.length, 2);
    }

    @Test
    public void smoothsSpeckleAndKeepsAFlatImage() {
        RenderScriptFilter filter = new RenderScriptFilter();
        filter.setRenderScript(RenderScript.create(RuntimeEnvironment.getApplication()));
        byte[] speckle = new byte[48 * 64];
        // Seed 1 makes the speckle the same on every run, so the thresholds below hold repeatably.
        new Random(1).nextBytes(speckle);
        byte[] copy = speckle.clone();

        // With 100 as the fourth argument the variance must fall below a fifth. With 50 it must
        // land between a fifth and a half, so the smoothing is weaker at 50.
        assertTrue(variance(filter.processImage(speckle, 48, 64, 100, 3)) < variance(speckle) / 5);
        double half = variance(filter.processImage(speckle, 48, 64, 50, 3));
        assertTrue(half < variance(speckle) / 2 && half > variance(speckle) / 5);
        assertArrayEquals(copy, speckle);

        byte[] flat = new byte[48 * 64];
        Arrays.fill(flat, (byte) 90);
        // A flat image of 90 must come back unchanged, so smoothing neither shifts nor rounds the
        // level.
        assertArrayEquals(flat, filter.processImage(flat, 48, 64, 100, 3));
    }
}

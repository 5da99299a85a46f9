/*
 * Runs the probe manager end to end. A Sink collects every frame it delivers, next waits for fresh
 * frames by pumping the main looper, and mean samples the rendered bitmap around a point given in
 * millimetres. The single test checks that a darker region and brighter tissue both show in the
 * image, and that raising the gain brightens the tissue in the frames that follow.
 */
package app.ultrasound.render;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeManagerTest {

    /**
     * Passed to getInstance, so it is the Context and the frame listener at once; it wraps the
     * test application.
     */
    static class Sink extends ContextWrapper implements ProbeManager.FrameListener {
        final List<ScanFrame> frames = new ArrayList<>();

        Sink() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onFrame(ScanFrame frame) {
            frames.add(frame);
        }
    }

    @After
    public void stop() {
        ProbeManager.getInstance(null).stop();
    }

    /** The second frame from now, made after any settings change. */
    private static ScanFrame next(Sink sink) throws InterruptedException {
        // Idling the main looper runs any delivery posted there before counting. Up to 200 sleeps
        // of 50 ms allow about 10 s.
        shadowOf(Looper.getMainLooper()).idle();
        int n = sink.frames.size();
        for (int i = 0; i < 200 && sink.frames.size() < n + 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Frame n may have been started before the change, so frame n + 1 is taken. If it never
        // arrives, get throws and the test fails.
        return sink.frames.get(n + 1);
    }

    /** Mean gray of the bitmap round a phantom point, x mm from the middle and z mm down. */
    private static float mean(AnnotationScreen screen, Bitmap bitmap, ScanFrame frame, float x, float z) {
        ConfigDefaults.ConfigValues v = frame.config.values;
        float line = x / v.scale + v.lineCount / 2f - 0.5f, sample = z * frame.sampleCount / v.depths[frame.depthIndex];
        float sum = 0;
        int count = 0;
        // The average covers 7 lines by 21 samples (every third from -30 to 30), 147 pixels in
        // all.
        for (int i = -3; i <= 3; i++) {
            for (int j = -30; j <= 30; j += 3) {
                AnnotationScreen.CoordPoint p = screen.toScreen(new AnnotationScreen.CoordPoint(line + i, sample + j));
                // Screen points are divided by the pixel scale to index the bitmap. The low byte
                // is the blue channel, which equals the gray level in a gray image.
                sum += bitmap.getPixel((int) (p.x / screen.getPixelScale()), (int) (p.y / screen.getPixelScale())) & 0xFF;
                count++;
            }
        }
        return sum / count;
    }

    @Test
    public void framesShowThePhantomAndFollowTheGain() throws Exception {
        Sink sink = new Sink();
        ProbeManager manager = ProbeManager.getInstance(sink);
        ScanFrame frame = next(sink);
        assertTrue(frame instanceof EnhanceFrame);
        AnnotationScreen screen = AnnotationScreen.getInstance("GENERAL_VIEW_DSCOR");
        assertTrue(screen.setViewSize(600, 400));
        Bitmap bitmap = screen.loadBitmap(frame);
        float cyst = mean(screen, bitmap, frame, -7, 8), tissue = mean(screen, bitmap, frame, 12, 4);
        // The point at (-7, 8) must be more than 50 gray levels darker than the one at (12, 4).
        assertTrue(cyst + " " + tissue, cyst < tissue - 50);

        ((ProbeSettings) manager.getCurrent()).gain += 15;
        // The gain was raised on the current settings object itself, with no separate apply call;
        // next then skips a frame so the one measured is made with it.
        ScanFrame brighter = next(sink);
        float after = mean(screen, screen.loadBitmap(brighter), brighter, 12, 4);
        assertTrue(tissue + " " + after, after > tissue + 30);
    }
}

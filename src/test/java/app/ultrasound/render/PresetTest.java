/*
 * Checks the preset classes directly. For a two-head preset it covers the models, exam id, mode
 * switch and snapshot. For a thyroid preset it covers the depths, the exam list and how an exam's
 * presets feed a settings snapshot.
 */
package app.ultrasound.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PresetTest {

    @Test
    public void spectralPresetHasTwoHeads() {
        SpectralPreset preset = new SpectralPreset("SX-2CT 1");
        assertEquals("SX-2CTA 1", preset.primaryConfig.model);
        assertEquals("SX-2CB 1", preset.secondaryConfig.model);
        assertEquals("WXP", preset.getExamId());
        // usesPoints differs by head: true here on the first head, false on the second.
        assertTrue(preset.usesPoints());

        // selectMode(1) switches to the second head. A copy taken afterwards carries that mode
        // index, that head's point setting and its first depth of 60.
        preset.selectMode(1);
        ImageConfig copy = (ImageConfig) preset.copy();
        assertEquals(1, copy.modeIndex);
        assertFalse(copy.usesPoints());
        assertEquals(60, copy.values.depths[0]);
        assertEquals(64, ((ProbeSettings) preset.toSnapshot()).lineIndex);
    }

    @Test
    public void thyroidPresetHasItsDepthsAndExams() {
        ThyroidPreset preset = new ThyroidPreset("KW-1C 1");
        assertArrayEquals(new int[] {20, 30, 40, 50}, preset.values.depths);
        assertEquals("WHP", preset.getExamId());
        assertEquals(Arrays.asList("thyroid", "smallParts", "pediatrics", "vascular", "carotid", "breast", "msk"),
                preset.getExamNames());

        // The object applied here has the same form ExamStore.load returns for an exam name: an
        // entry of a preset's presets.
        ProbeSettings settings = (ProbeSettings) preset.toSnapshot();
        settings.apply(preset.presets.optJSONObject("thyroid"));
        assertEquals(80, settings.gain);
        assertEquals(3, settings.depth);
    }
}

/*
 * Sets fixed acquisition values for the "WHP" probe: 25.6 frequency, 128 lines and 512 samples at
 * each of four depths (20 to 50). It then loads gain and zoom presets for each exam type.
 */
package app.ultrasound.render;

public class ThyroidPreset extends ImageConfig {
  public ThyroidPreset(String preset) {
    super(preset);
    setProbeCode("WHP");

    values.rate = 100000.0F;
    values.scale = ConfigDefaults.toScale(25.6F);
    values.enabled = true;
    ConfigDefaults.ConfigValues v = values;
    v.frequency = 25.6F;
    v.lineCount = 128;
    v.sampleCount = 512;
    v.sampleCounts[0] = 512;
    v.sampleCounts[1] = 512;
    v.sampleCounts[2] = 512;
    v.sampleCounts[3] = 512;
    v.depths[0] = 20;
    v.depths[1] = 30;
    v.depths[2] = 40;
    v.depths[3] = 50;
    // Gain comes from the shared GainCalculator instance with a factor of 1.0.
    v.gain = GainCalculator.getInstance().calculate(1.0F);
    v.sampleRate = 5E07F;
    v.steps[0] = 3;
    v.steps[1] = 4;
    v.steps[2] = 5;
    v.steps[3] = 7;
    // Keys use single quotes; each exam entry gives a gain and a zoom level.
    loadPresets("{'thyroid':{'gain':80,'zoom':3}," +
        "'smallParts':{'gain':60,'zoom':2}," +
        "'pediatrics':{'gain':60,'zoom':2}," +
        "'vascular':{'gain':60,'zoom':2}," +
        "'carotid':{'gain':60,'zoom':2}," +
        "'breast':{'gain':60,'zoom':2}," +
        "'msk':{'gain':40,'zoom':1}" +
        "}");
  }
}

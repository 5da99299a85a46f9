/*
 * Sets a head's values from its code: the character before the first space picks the straight or
 * curved tables, and everything else is fixed.
 */
package app.ultrasound.render;

/**
 * One head of a two-head probe. Its code names it: "SX-2CTA 1" is the straight head, "SX-2CB 1"
 * the curved one.
 */
public class CurveSettings extends ImageConfig {
  /** The head's gray curve, kept across copies. */
  public int curveIndex;

  public CurveSettings(String code) {
    super(code);
    // A code with no space, or with a space first, makes charAt throw; any letter other than 'A'
    // gives the curved head.
    boolean straight = code.charAt(code.indexOf(' ') - 1) == 'A';
    values.rate = 10000F;
    values.enabled = true;
    values.frequency = straight ? 7.5F : 3.5F;
    values.scale = straight ? 0.3F : 0.5F;
    values.radius = straight ? 0F : 40F;
    values.lineCount = 128;
    values.sampleCount = 512;
    values.sampleCounts = new int[] {512, 512, 512, 512};
    values.depths = straight ? new int[] {20, 30, 40, 60} : new int[] {60, 90, 120, 160};
    // 60 dB, the calculator's gain at level 1.0.
    values.gain = GainCalculator.getInstance().calculate(1.0F);
    values.sampleRate = 5E07F;
    // At 5E07 Hz, step 3 gives about 16.7 MHz for 20 mm and step 21 about 2.4 MHz for 160 mm.
    values.steps = straight ? new int[] {3, 4, 5, 8} : new int[] {8, 12, 16, 21};
  }

  public void setCurveIndex(int curveIndex) {
    this.curveIndex = curveIndex;
  }
}

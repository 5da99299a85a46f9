/*
 * Lazily creates one shared calculator that maps a level to dB linearly.
 */
package app.ultrasound.render;

/**
 * Receiver gain of the probes.
 */
public class GainCalculator {
  private static GainCalculator instance;

  public static synchronized GainCalculator getInstance() {
    if (instance == null) {
      instance = new GainCalculator();
    }
    return instance;
  }

  /** Gain in dB at a level of the nominal gain (1.0 is 60 dB). */
  public float calculate(float level) {
    // Level 0.5 gives 30 dB; nothing is clamped.
    return 60.0F * level;
  }
}

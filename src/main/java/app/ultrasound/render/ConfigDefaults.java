/*
 * Holds a head's geometry and depth tables in a ConfigValues object that frames and screens read;
 * subclasses fill it and may swap it for a head's own. The arrays in ConfigValues are indexed by
 * the depth index held in ProbeSettings.depth.
 */
package app.ultrasound.render;

/**
 * The scan geometry and tables of a probe head. Its subclasses add the colour/PW tables
 * (ColorData) and the probe presets (ImageConfig).
 */
public class ConfigDefaults {
  /** Probe model, e.g. "SX-2CT 1". */
  public String model;
  public ConfigValues values = new ConfigValues();
  /** Key under which the exam picked for this probe is kept (the probe code). */
  protected String examId;

  /** One line naming the probe and its frequency. */
  public String getScanInfo() {
    // A model at 7.5 MHz gives the model name, a space, and "7.5 MHz".
    return model + " " + values.frequency + " MHz";
  }

  /**
   * Whether the image is a rectangle (a straight head) that four corner points describe; a curved
   * head gives a sector round its pivot.
   */
  public boolean usesPoints() {
    // Only exactly zero counts as straight.
    return values.radius == 0;
  }

  public String getExamId() {
    return examId;
  }

  /** Line pitch in mm of a head of the given MHz: five wavelengths at 1540 m/s. */
  public static float toScale(float frequency) {
    // 7.7 is five times 1.54 mm per microsecond: 3.5 MHz gives 2.2 mm and 7.5 MHz about 1.03 mm.
    return 7.7F / frequency;
  }

  public static class ConfigValues {
    /** Highest pulse rate (Hz), which caps the Doppler PRF. */
    public float rate;
    /** Line pitch in mm (along the arc of a curved head). */
    public float scale;
    /** Whether harmonic imaging is available. */
    public boolean enabled;
    /** Transmit frequency, MHz. */
    public float frequency;
    public int lineCount;
    public int sampleCount;
    /** Radius of a curved head in mm; 0 for a straight one. */
    public float radius;
    /** Per depth index: samples per line, image depth in mm, decimation of sampleRate. */
    public int[] sampleCounts = new int[4];
    public int[] depths = new int[4];
    public int[] steps = new int[4];
    /** Default receiver gain, dB. */
    public float gain;
    /** A/D rate, Hz. */
    public float sampleRate;

    /** Samples per second at a depth index. */
    public float getStep(int depthIndex) {
      // At 5E07 Hz, a step of 3 gives about 16.7 million samples per second.
      return sampleRate / steps[depthIndex];
    }
  }
}

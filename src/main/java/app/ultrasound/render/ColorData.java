/*
 * Adds the transmit frequencies and the Doppler curve that colour and PW frames read;
 * ImageConfig.selectMode rebuilds both from the values in use.
 */
package app.ultrasound.render;

/**
 * A probe head's tables for colour and PW, as each frame carries them.
 */
public class ColorData extends ConfigDefaults {
  public Frequencies frequencies = new Frequencies();
  public Curve curve = new Curve();

  /** Transmit frequencies in MHz for the "F:" label. */
  public static class Frequencies {
    public float fundamental, harmonic;
  }

  public static class Curve {
    /** Per line: the depth in mm of the PW gate on that line (ProbeManager fills it). */
    public float[] levels;
    /** Per depth index: the Doppler pulse rate in Hz. */
    public float[] values;
    /** Doppler transmit frequency, MHz. */
    public float frequency;
  }

  /** The depth in mm of the colour marker at a depth index: half the image depth. */
  public float valueAt(int depthIndex) {
    // A 90 mm image puts the marker at 45.0 mm; a depthIndex outside depths throws.
    return values.depths[depthIndex] / 2f;
  }
}

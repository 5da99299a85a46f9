/*
 * One pulsed-wave Doppler frame: what EnhanceFrame holds, plus a Params record with the gate, the
 * transmit settings and the spectrum columns gathered so far.
 */
package app.ultrasound.render;

/**
 * A PW Doppler frame: the B image with the gate and the recent spectrum.
 */
public class PwFrame extends EnhanceFrame {
  public Params params;

  /**
   * The spectrum spans samples.length / 128 columns, and dividing that by lineCount gives its
   * time: 512 bytes are 4 columns, which at lineCount 2 cover 2 s.
   */
  public static class Params {
    /** The gate's line. */
    public int lineIndex;
    /** The gate's length in samples. */
    public int volume;
    /** Angle correction and steer, degrees. */
    public int angle, steer;
    public int gain;
    /** Pulse rate, Hz. */
    public float prf;
    /** Transmit frequency, MHz. */
    public float frequency;
    /** Spectrum columns, oldest first, 128 bins each; bin 64 is zero velocity, higher bins flow toward the probe. */
    public byte[] samples;
    /** Spectrum columns per second. */
    public int lineCount;
  }
}

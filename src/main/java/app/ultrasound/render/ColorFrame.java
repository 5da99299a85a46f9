/*
 * Adds to an enhanced frame the signed flow per echo sample, together with the colour box and
 * Doppler settings that ProbeManager records; AnnotationScreen turns flow into the overlay.
 */
package app.ultrasound.render;

/**
 * A colour Doppler frame: the B image with the velocities inside the colour box.
 */
public class ColorFrame extends EnhanceFrame {
  public FrameStats stats;
  /**
   * Per echo sample: the axial velocity, 127 at the Nyquist limit, positive toward the probe
   * (in a PowerData: the power, 0..255); 0 where there is no flow.
   */
  byte[] flow;

  /** The colour box in image pixels (lines across, samples down) and the Doppler settings. */
  public static class FrameStats {
    public int left, right, top, bottom;
    /** Degrees. */
    public int steer;
    public int gain;
    /** Pulse rate, Hz. */
    public float prf;
    /** Wall filter cut-off, Hz. */
    public int wf;
    /** Transmit frequency, MHz. */
    public float frequency;
  }

  @Override
  public boolean isColor() {
    return true;
  }

  /** Ruler marker in mm. */
  public float[] getColorValues() {
    // Needs config to be a ColorData, which ProbeManager's frames carry; the value is half the
    // image depth at the frame's depthIndex.
    return new float[] {((ColorData) config).valueAt(depthIndex)};
  }
}

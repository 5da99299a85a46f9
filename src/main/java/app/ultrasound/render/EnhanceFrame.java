/*
 * Carries the B-image settings a frame was made with; ProbeManager fills them from ProbeSettings,
 * and getValues hands the focus to the ruler.
 */
package app.ultrasound.render;

/**
 * A frame with the image settings the enhanced screens print.
 */
public class EnhanceFrame extends ScanFrame {
  public int enhValue;
  public int dynamicRange;
  public boolean harmonic;
  /** Transmit focus depth, mm. */
  int focus;

  /** Ruler markers in mm: the focus. */
  public float[] getValues() {
    return new float[] {focus};
  }
}

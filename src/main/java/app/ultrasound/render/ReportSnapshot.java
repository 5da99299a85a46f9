/*
 * Probe settings that keep the configuration they came from and can put the line-based tools on
 * one chosen line.
 */
package app.ultrasound.render;

/**
 * Default settings taken from a probe configuration.
 */
public class ReportSnapshot extends ProbeSettings {
  /** The configuration they were taken from. */
  public ImageConfig spectral;

  /** Puts the M line and the PW gate on this line, and the colour box round it. */
  public void setCenterLine(int line) {
    selectLine(line);
    setOffsetX(line);
    setHorizontal(line / 2, line * 3 / 2);
  }
}

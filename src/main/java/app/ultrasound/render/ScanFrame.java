/*
 * One B-mode frame: echo bytes in rows of sampleCount, the gain, depth step and configuration they
 * were taken with, and header status bits read through flag methods; the base class answers false
 * to both colour questions.
 */
package app.ultrasound.render;

import java.util.Date;

/**
 * A B-mode frame: the probe's echo lines with the settings and configuration they were made with.
 */
public class ScanFrame {
  /** The configuration of the probe head, a ColorData. */
  public ConfigDefaults config;
  public Date date;
  /** Receiver gain, dB. */
  public int gain;
  /** Index into config.values.depths. */
  public int depthIndex;
  /**
   * Bytes per echo line, so pixels.length / sampleCount gives the number of lines.
   */
  public int sampleCount;
  /** Echo lines, one row of sampleCount bytes per line. */
  public byte[] pixels;
  /** Status bits of the probe's frame header. */
  int status;

  /**
   * Each flag tests its own bit (1, 2, 4, 8 or 16), so several can hold at once: status 6 is both
   * frozen and stale.
   */
  public boolean hasNoSignal() {
    return (status & 1) != 0;
  }

  public boolean isFrozen() {
    return (status & 2) != 0;
  }

  public boolean isStale() {
    return (status & 4) != 0;
  }

  public boolean isInverted() {
    return (status & 8) != 0;
  }

  public boolean isCalibrating() {
    return (status & 16) != 0;
  }

  /** Whether this is a ColorFrame with velocities. */
  public boolean isColor() {
    return false;
  }

  /** Whether this is a PowerData. */
  public boolean isPower() {
    return false;
  }
}

package app.ultrasound.render;

import org.json.JSONObject;

/**
 * The settings the probe images with; ProbeManager hands each change to the probe before the next
 * frame. Positions are image pixels: scan lines across, samples down.
 */
public class ProbeSettings extends ImageReport {
  /** Receiver gain in dB. */
  public int gain;
  /** Depth index into values.depths. */
  public int depth;
  /** The exam's depth index; apply() moves depth there. */
  public int zoom;
  /** 0 fundamental, 1 harmonic imaging. */
  public int frequency;
  /** Smoothing strength of enhanced B frames, 0..100. */
  public int enhValue = 50;
  /** Dynamic range of the log compression, dB. */
  public int dynamicRange = 60;
  /** Scan line of the M trace. */
  public int lineIndex;
  boolean ready;
  private int focus;
  private int gateLine, gateSample = 350, gateSize = 20;
  private int boxStart, boxEnd, boxTop = 200, boxHeight = 300;

  @Override
  public boolean isReady() {
    return ready;
  }

  @Override
  public void selectLine(int line) {
    lineIndex = line;
  }

  @Override
  public void apply(JSONObject settings) {
    gain = settings.optInt("gain", gain);
    zoom = settings.optInt("zoom", zoom);
    depth = zoom;
  }

  /** Transmit focus depth, mm. */
  public int getFocus() {
    return focus;
  }

  public void setFocus(int focus) {
    this.focus = focus;
  }

  /** The PW gate's line. */
  public int getOffsetX() {
    return gateLine;
  }

  /** The PW gate's middle sample. */
  public int getOffsetY() {
    return gateSample;
  }

  /** The PW gate's length in samples (the sample volume). */
  public int getScale() {
    return gateSize;
  }

  public void setOffsetX(int line) {
    gateLine = line;
  }

  public void setPosition(int sample, int size) {
    gateSample = sample;
    gateSize = size;
  }

  /** The colour box's first line. */
  public int getLeft() {
    return boxStart;
  }

  /** The colour box's last line. */
  public int getTop() {
    return boxEnd;
  }

  /** The colour box's first sample. */
  public int getRight() {
    return boxTop;
  }

  /** The colour box's height in samples. */
  public int getBottom() {
    return boxHeight;
  }

  /** The colour box's lines, first and last. */
  public void setHorizontal(int start, int end) {
    boxStart = start;
    boxEnd = end;
  }

  /** The colour box's first sample and height. */
  public void setVertical(int top, int height) {
    boxTop = top;
    boxHeight = height;
  }
}

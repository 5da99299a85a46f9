/*
 * Holds the settings the UI edits and the link thread reads on every frame. The gate and the
 * colour box are clamped to the last scan passed to setScan. Before any setScan the bounds are
 * Integer.MAX_VALUE, so only the lower bound 0 applies. setScan re-clamps the stored values, so a
 * smaller scan pulls them in.
 */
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
  /**
   * Set by ProbeManager's delivery on the first frame.
   */
  boolean ready;
  private int focus;
  /**
   * Defaults in lines and samples; with 256 samples, setScan moves the gate from 350 to 255.
   */
  private int gateLine, gateSample = 350, gateSize = 20;
  private int boxStart, boxEnd, boxTop = 200, boxHeight = 300;
  /** The scan the gate and the box are kept within: lines, and samples per line. */
  private int lines = Integer.MAX_VALUE, samples = Integer.MAX_VALUE;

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
    // Missing keys keep the current value; depth still moves to zoom even when the settings have
    // no zoom.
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
    // With 128 lines, 200 becomes 127 and -5 becomes 0.
    gateLine = within(line, 0, lines - 1);
  }

  public void setPosition(int sample, int size) {
    gateSample = within(sample, 0, samples - 1);
    // size is stored as given, without clamping.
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
    // Width first, then the start slides so the whole box fits: with 128 lines, 100..150 keeps its
    // width of 50 and becomes 77..127.
    int width = within(end - start, 0, lines - 1);
    boxStart = within(start, 0, lines - 1 - width);
    boxEnd = boxStart + width;
  }

  /** The colour box's first sample and height. */
  public void setVertical(int top, int height) {
    boxHeight = within(height, 0, samples);
    // Height first, then top: with 512 samples, top 300 and height 300 become top 212 and height
    // 300.
    boxTop = within(top, 0, samples - boxHeight);
  }

  /** Takes the scan and moves the gate and the box within it. */
  public void setScan(int lines, int samples) {
    this.lines = lines;
    this.samples = samples;
    // Re-clamps each stored value against the new scan.
    setOffsetX(gateLine);
    setPosition(gateSample, gateSize);
    setHorizontal(boxStart, boxEnd);
    setVertical(boxTop, boxHeight);
  }

  private static int within(int value, int min, int max) {
    return Math.max(min, Math.min(max, value));
  }
}

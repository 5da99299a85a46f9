/*
 * Wraps the device and the shared ProbeSettings behind OptionalInterface. Mode, freeze and channel
 * go straight to the device. Depth steps only change settings.depth, which the link loop reads
 * before the next frame.
 */
package app.ultrasound.render;

import app.ultrasound.device.WirelessProbe;

/**
 * The linked probe: it passes mode, freeze and channel to the device and steps the depth index of
 * the settings.
 */
public class ConfigProbe implements OptionalInterface {
  private final WirelessProbe device;
  private final ProbeSettings settings;
  private final int depthCount;

  /**
   * depthCount is the length of the depths table and bounds the index.
   */
  ConfigProbe(WirelessProbe device, ProbeSettings settings, int depthCount) {
    this.device = device;
    this.settings = settings;
    this.depthCount = depthCount;
  }

  @Override
  public boolean isLive() {
    return device.isLive();
  }

  /** False freezes the probe. */
  public void setLive(boolean live) {
    device.setLive(live);
  }

  @Override
  public void stepUp() {
    // Stops at the deepest index: with 4 depths, 3 stays 3.
    settings.depth = Math.min(settings.depth + 1, depthCount - 1);
  }

  @Override
  public void stepDown() {
    // Stops at 0.
    settings.depth = Math.max(settings.depth - 1, 0);
  }

  /** 0 B, 1 Color, 2 PW, 3 B/M. */
  public int getMode() {
    return device.getMode();
  }

  public void setMode(int mode) {
    device.setMode(mode);
  }

  /** Whether the probe lacks B/M. */
  public boolean hasOnlyThreeModes() {
    return device.getModeCount() == 3;
  }

  /** Wi-Fi channel. */
  public int getChannel() {
    return device.getChannel();
  }

  public void setChannel(int channel) {
    device.setChannel(channel);
  }

  /** Whether the probe also has the 5 GHz band. */
  public boolean is5g() {
    return device.is5g();
  }
}

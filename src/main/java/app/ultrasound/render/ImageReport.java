package app.ultrasound.render;

import org.json.JSONObject;

/**
 * The imaging settings of the linked probe, as the screens change them.
 */
public abstract class ImageReport {

  /** False until the probe has sent a frame with these settings. */
  public abstract boolean isReady();

  /** Picks the scan line of the M trace. */
  public abstract void selectLine(int line);

  /** Takes an exam's settings: gain and zoom. */
  public abstract void apply(JSONObject settings);
}

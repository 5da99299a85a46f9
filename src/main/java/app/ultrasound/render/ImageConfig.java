/*
 * Holds a probe model's configuration and exam presets. selectMode makes one head's values current
 * and rebuilds the frequency and Doppler tables from them. copy clones the config and runs
 * selectMode on the clone, so each frame gets tables of its own. ProbeManager builds one config
 * per link, takes toSnapshot as the starting settings and calls copy before every frame.
 */
package app.ultrasound.render;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The configuration of a probe model: its values, or its two heads (primaryConfig and
 * secondaryConfig, of which baseConfig is the one in use), and its exam presets.
 */
public class ImageConfig extends ColorData implements Cloneable {
  public int modeIndex;
  public ImageConfig primaryConfig, secondaryConfig, baseConfig;
  /** Exam presets: each exam name with its settings (gain, zoom); null without presets. */
  public JSONObject presets;

  public ImageConfig(String preset) {
    model = preset;
  }

  /** The probe code, which keys the exam picked for the probe. */
  public void setProbeCode(String code) {
    examId = code;
  }

  public void loadPresets(String text) {
    try {
      // On bad JSON the rethrow leaves presets with its old value.
      presets = new JSONObject(text);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /** The exam names of the presets, in their order. */
  public List<String> getExamNames() {
    // Empty, never null, without presets.
    List<String> names = new ArrayList<>();
    if (presets != null) {
      Iterator<String> keys = presets.keys();
      while (keys.hasNext()) {
        names.add(keys.next());
      }
    }
    return names;
  }

  /**
   * Puts head mode (0 primary, 1 secondary) in use when the model has heads, and derives the
   * colour and PW tables from the values in use.
   */
  public void selectMode(int mode) {
    modeIndex = mode;
    if (primaryConfig != null) {
      // Any mode other than 0 selects the secondary head.
      baseConfig = mode == 0 ? primaryConfig : secondaryConfig;
      // A reference, not a copy: changes made through either are seen by both.
      values = baseConfig.values;
    }
    // New objects rather than edits in place, so a clone's tables are no longer shared with the
    // config it came from.
    frequencies = new Frequencies();
    frequencies.fundamental = values.frequency;
    frequencies.harmonic = 2 * values.frequency;
    curve = new Curve();
    curve.frequency = values.frequency;
    // All zero, one per line; ProbeManager fills them for PW frames.
    curve.levels = new float[values.lineCount];
    // The echo of the image's bottom is back well before the next pulse: half of c / (2 depth).
    curve.values = new float[values.depths.length];
    for (int i = 0; i < values.depths.length; i++) {
      // 60 mm gives about 6417 Hz; 20 mm gives 19250, which a rate of 10000 caps.
      curve.values[i] = Math.min(values.rate, 385000F / values.depths[i]);
    }
  }

  /** The configuration a frame carries, with its tables. */
  public ColorData copy() {
    try {
      ImageConfig clone = (ImageConfig) clone();
      clone.selectMode(modeIndex);
      return clone;
    } catch (CloneNotSupportedException e) {
      // The class is Cloneable, so Object.clone does not throw this; the wrap satisfies the
      // checked signature.
      throw new IllegalStateException(e);
    }
  }

  /** Whether the colour and PW screens with PRF labels serve this probe. */
  public boolean isSpectralEnabled() {
    return false;
  }

  /** Whether the probe has the velocity modes; the user picks Color or Power either way. */
  public boolean hasSpectralMode() {
    return false;
  }

  /** Default settings of the probe. */
  public ImageReport toSnapshot() {
    ReportSnapshot snapshot = new ReportSnapshot();
    // Truncates the dB value: 60.0 gives 60.
    snapshot.gain = (int) values.gain;
    snapshot.setFocus(values.depths[0] / 2);
    snapshot.setCenterLine(values.lineCount / 2);
    return snapshot;
  }
}

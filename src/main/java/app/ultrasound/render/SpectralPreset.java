/*
 * Extends ImageConfig for presets starting with "SX-2CT ", setting probe code "WXP" and building
 * two CurveSettings from variant codes. Any other preset keeps only the base setup. copy rebuilds
 * from the model name and restores the mode and the primary curve index. toSnapshot copies gain,
 * depth, zoom, frequency and focus from the base snapshot.
 */
package app.ultrasound.render;

public class SpectralPreset extends ImageConfig {
  public SpectralPreset(String preset) {
    super(preset);
    if (!preset.startsWith("SX-2CT ")) {
      return;
    }

    setProbeCode("WXP");
    int space = model.indexOf(" ");
    // For a model "SX-2CT L" the space is at 6, giving codeA "SX-2CTA L" and codeB "SX-2CB L",
    // where B replaces the character before the space.
    String codeA = preset.substring(0, space) + "A" + preset.substring(space);
    String codeB = preset.substring(0, space - 1) + "B" + preset.substring(space);
    primaryConfig = new CurveSettings(codeA);
    secondaryConfig = new CurveSettings(codeB);
    selectMode(0);
  }

  @Override
  public ColorData copy() {
    ImageConfig clone = new SpectralPreset(model);
    clone.modeIndex = this.modeIndex;
    ((CurveSettings) clone.primaryConfig).setCurveIndex(((CurveSettings) this.primaryConfig).curveIndex);
    clone.selectMode(this.modeIndex);
    return clone;
  }

  @Override
  public boolean isSpectralEnabled() {
    return true;
  }

  @Override
  public boolean hasSpectralMode() {
    return true;
  }

  @Override
  public ImageReport toSnapshot() {
    ReportSnapshot snapshot = new ReportSnapshot();
    ProbeSettings info = (ProbeSettings) this.baseConfig.toSnapshot();
    snapshot.gain = info.gain;
    snapshot.depth = info.depth;
    snapshot.zoom = info.zoom;
    snapshot.frequency =  info.frequency;
    snapshot.setFocus(info.getFocus());
    snapshot.spectral = this;
    // The center line is half the base line count, so 128 lines gives 64.
    snapshot.setCenterLine(this.baseConfig.values.lineCount / 2);
    return snapshot;
  }
}

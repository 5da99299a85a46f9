/*
 * Reports itself as power rather than colour, so ProbeManager folds the flow into magnitudes and
 * AnnotationScreen colours it as power.
 */
package app.ultrasound.render;

/**
 * A power Doppler frame: flow holds the power of the flow, without its direction.
 */
public class PowerData extends ColorFrame {

  @Override
  public boolean isColor() {
    return false;
  }

  @Override
  public boolean isPower() {
    return true;
  }
}

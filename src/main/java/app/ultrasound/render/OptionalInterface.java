/*
 * The probe controls the viewers use: whether frames stream, and one-step depth changes.
 */
package app.ultrasound.render;

/**
 * The linked probe, as the viewers see it.
 */
public interface OptionalInterface {
  boolean isLive();

  /** One depth index deeper. */
  void stepUp();

  /** One depth index shallower. */
  void stepDown();
}

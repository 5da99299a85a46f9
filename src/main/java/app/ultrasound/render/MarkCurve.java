/*
 * Keeps one shared flag for whether cine playback runs, set through setPlaying.
 */
package app.ultrasound.render;

/**
 * Cine playback state.
 */
public class MarkCurve {
  private static MarkCurve instance;
  private boolean playing;

  public static synchronized MarkCurve getInstance() {
    if (instance == null) {
      instance = new MarkCurve();
    }
    return instance;
  }

  public void setPlaying(boolean playing) {
    this.playing = playing;
  }
}

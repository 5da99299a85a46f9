package app.ultrasound.device;

import java.util.Random;

/**
 * Stand-in for the wireless probe, a device and not code of this project. It answers the imaging
 * library as the probe would (model, live or frozen, imaging mode, Wi-Fi channel) and computes
 * each frame's echo lines from a small synthetic phantom instead of sound. The phantom, in mm
 * across (x, 0 under the middle of the head) and down from the skin (z): seeded tissue speckle, a
 * cyst, a bright point, a vessel with pulsatile flow (colour velocities, PW spectrum), a wall
 * that moves with the heart beat (the M trace) and two B-line streaks. The model comes from the
 * system property probe.model, default "SX-2CT 1".
 */
public class WirelessProbe {
  /**
   * PW spectrum columns per second of the SX-2CT models (the others make PRF / 16), and velocity
   * bins per column (bin 64 is zero velocity).
   */
  public static final int SPECTRAL_RATE = 100, BINS = 128;
  private static final long FRAME_NANOS = 66000000L;
  private static final double HEART_HZ = 1.2;
  /** The vessel rises by 20 degrees toward +x through x 0, z 14. */
  private static final float VESSEL_SIN = 0.342f, VESSEL_COS = 0.940f;

  private final String model;
  private final Random noise = new Random(7);
  private final long start = System.nanoTime();
  private long next = start;
  /** The time (s) the next spectrum column is due. */
  private double made;
  private volatile boolean live;
  private volatile int mode, channel = 6;
  private volatile int lines, samples, gain, range;
  private volatile float pitch, radius, depth, prf, frequency;
  private volatile int gateLine, gateSample, boxLeft, boxRight, boxTop, boxBottom;

  private WirelessProbe(String model) {
    this.model = model;
  }

  /** Links the probe; it starts frozen. */
  public static WirelessProbe connect() {
    return new WirelessProbe(System.getProperty("probe.model", "SX-2CT 1"));
  }

  /** One frame as the probe sends it. */
  public static class Frame {
    /** The mode it was made in. */
    public int mode;
    /** Echo lines: one row of samples bytes per line, log-compressed to 0..255. */
    public byte[] echo;
    /**
     * Colour mode: the axial velocity of each echo sample inside the colour box, 127 at the
     * Nyquist limit of the PRF, positive toward the probe, 0 where there is no flow.
     */
    public byte[] flow;
    /** PW mode: the spectrum columns made since the last frame, BINS bytes each. */
    public byte[] spectrum;
    /** PW mode: spectrum columns per second. */
    public int rate;
    /** Header bits: 1 no signal, 2 frozen, 4 stale, 8 inverted, 16 calibrating. */
    public int status;
  }

  public String getModel() {
    return model;
  }

  public boolean isLive() {
    return live;
  }

  public void setLive(boolean live) {
    this.live = live;
  }

  /** 0 B, 1 Color, 2 PW, 3 B/M. */
  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  /** The SX models have all four modes, the others no B/M. */
  public int getModeCount() {
    return model.startsWith("SX-") ? 4 : 3;
  }

  public int getChannel() {
    return channel;
  }

  public void setChannel(int channel) {
    this.channel = channel;
  }

  /** The SX models also have the 5 GHz band. */
  public boolean is5g() {
    return model.startsWith("SX-");
  }

  /**
   * The scan: lines lines pitch mm apart (along an arc of that radius, or straight when the
   * radius is 0), each of samples samples down to depth mm.
   */
  public void setScan(int lines, int samples, float pitch, float radius, float depth) {
    this.lines = lines;
    this.samples = samples;
    this.pitch = pitch;
    this.radius = radius;
    this.depth = depth;
  }

  /** Receiver gain and the dynamic range of the log compression, both in dB. */
  public void setGain(int gain, int range) {
    this.gain = gain;
    this.range = range;
  }

  /** The PW gate: its line and its middle sample. */
  public void setGate(int line, int sample) {
    gateLine = line;
    gateSample = sample;
  }

  /** The colour box: lines left to right, samples top to bottom. */
  public void setBox(int left, int right, int top, int bottom) {
    boxLeft = left;
    boxRight = right;
    boxTop = top;
    boxBottom = bottom;
  }

  /** Pulse rate (Hz) and transmit frequency (MHz) of colour and PW. */
  public void setDoppler(float prf, float frequency) {
    this.prf = prf;
    this.frequency = frequency;
  }

  /** Waits for the next frame time (15 per second) and returns the frame, or null when frozen. */
  public Frame read() throws InterruptedException {
    next += FRAME_NANOS;
    long wait = next - System.nanoTime();
    if (wait > 0) {
      Thread.sleep(wait / 1000000L);
    } else {
      next = System.nanoTime();
    }
    if (!live) {
      return null;
    }
    double t = (System.nanoTime() - start) / 1e9;
    int n = lines, m = samples, mode = this.mode;
    float dz = depth / m;
    float wall = 17f + 1.5f * (float) Math.sin(2 * Math.PI * HEART_HZ * t);
    // Velocity in Nyquist units along the beam of a straight head; a curved one turns with the line.
    float nyquist = prf * 154000f / (4f * frequency * 1e6f);
    float peak = peakVelocity(t) / nyquist;
    Frame f = new Frame();
    f.mode = mode;
    f.echo = new byte[n * m];
    if (mode == 1) {
      f.flow = new byte[n * m];
    }
    int max = 0;
    for (int i = 0; i < n; i++) {
      float u = (i + 0.5f - n / 2f) * pitch;
      float sin = radius > 0 ? (float) Math.sin(u / radius) : 0f;
      float cos = radius > 0 ? (float) Math.cos(u / radius) : 1f;
      for (int j = 0; j < m; j++) {
        float r = radius + j * dz;
        float x = radius > 0 ? r * sin : u;
        float z = radius > 0 ? r * cos - radius : j * dz;
        float a = reflectivity(x, z, wall) * speckle(x, z) + 0.005f * noise.nextFloat();
        double level = 20 * Math.log10(a) + gain - 80;
        int v = (int) Math.max(0, Math.min(255, 255 * (level + range) / range));
        f.echo[i * m + j] = (byte) v;
        max = Math.max(max, v);
        float d = vesselDistance(x, z);
        if (f.flow != null && i >= boxLeft && i < boxRight && j >= boxTop && j < boxBottom && d < 2f) {
          float axial = peak * (1 - d * d / 4f) * (VESSEL_SIN * cos - VESSEL_COS * sin);
          int q = Math.round(axial * 127);
          // Faster than Nyquist wraps round (aliasing); the wall filter drops the slowest.
          q = (q + 128 + 256 * 8) % 256 - 128;
          if (Math.abs(q) > 3) {
            f.flow[i * m + j] = (byte) q;
          }
        }
      }
    }
    f.status = max == 0 ? 1 : 0;
    if (mode == 2) {
      f.rate = model.startsWith("SX-2CT ") ? SPECTRAL_RATE : Math.round(prf / 16);
      f.spectrum = spectrum(t, n, dz, nyquist, f.rate);
    }
    return f;
  }

  /** The columns due since the last PW frame (at most half a second of them). */
  private byte[] spectrum(double t, int n, float dz, float nyquist, int rate) {
    made = Math.max(made, t - 0.5);
    int count = (int) ((t - made) * rate);
    float u = (gateLine + 0.5f - n / 2f) * pitch;
    float r = radius + gateSample * dz;
    float x = radius > 0 ? r * (float) Math.sin(u / radius) : u;
    float z = radius > 0 ? r * (float) Math.cos(u / radius) - radius : gateSample * dz;
    float beam = radius > 0 ? VESSEL_SIN * (float) Math.cos(u / radius) - VESSEL_COS * (float) Math.sin(u / radius) : VESSEL_SIN;
    boolean inside = vesselDistance(x, z) < 2f;
    byte[] s = new byte[count * BINS];
    for (int c = 0; c < count; c++) {
      double tc = made + c / (double) rate;
      int top = Math.round(peakVelocity(tc) * beam / nyquist * 64);
      for (int b = 0; b < BINS; b++) {
        s[c * BINS + b] = (byte) (noise.nextInt(25));
      }
      // The flow band under the envelope, wrapping round past the Nyquist limit.
      for (int k = Math.min(top, top * 6 / 10); inside && k <= Math.max(top, top * 6 / 10); k++) {
        s[c * BINS + (64 + k + BINS * 8) % BINS] = (byte) (150 + noise.nextInt(100));
      }
    }
    made += count / (double) rate;
    return s;
  }

  /** Peak flow in cm/s: 15 at rest, 60 at the height of each beat. */
  private static float peakVelocity(double t) {
    double beat = Math.max(0, Math.sin(2 * Math.PI * HEART_HZ * t));
    return (float) (15 + 45 * beat * beat);
  }

  /** Distance in mm from the vessel's axis. */
  private static float vesselDistance(float x, float z) {
    return Math.abs(x * VESSEL_SIN + (z - 14f) * VESSEL_COS);
  }

  private static float reflectivity(float x, float z, float wall) {
    // Two B-line streaks: bright bands 2 mm wide down the whole depth, clear of the cyst and point.
    if (Math.abs(x - 12) < 1f || Math.abs(x + 15) < 1f) {
      return 5f;
    }
    if ((x - 6) * (x - 6) + (z - 6) * (z - 6) < 0.36f) {
      return 30f;
    }
    if ((x + 7) * (x + 7) + (z - 8) * (z - 8) < 16f) {
      return 0.05f;
    }
    float d = vesselDistance(x, z);
    if (d < 2f) {
      return 0.03f;
    }
    if (d < 2.6f || Math.abs(z - wall) < 0.6f) {
      return 5f;
    }
    return 1f;
  }

  /** Rayleigh-distributed speckle, fixed to the tissue by a hash of its position. */
  private static float speckle(float x, float z) {
    long h = Math.round(x / 0.15f) * 0x9E3779B97F4A7C15L ^ Math.round(z / 0.08f) * 0xC2B2AE3D27D4EB4FL;
    h ^= h >>> 31;
    h *= 0xBF58476D1CE4E5B9L;
    h ^= h >>> 29;
    double u = ((h >>> 11) + 1) * 0x1.0p-53;
    return (float) (0.8 * Math.sqrt(-2 * Math.log(u)));
  }
}

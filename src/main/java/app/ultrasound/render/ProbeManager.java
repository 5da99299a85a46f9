/*
 * One shared manager. getInstance with a context starts the Link thread, which connects the device
 * and builds the model's config, the starting settings and the ConfigProbe. It then loops: copy
 * the config, push geometry, gain, gate, colour box and Doppler rate to the device, read a frame
 * and convert it in toFrame. Conversion runs on the link thread, the only thread that touches
 * spectrum, trace and lastMode. Each frame is posted to the main thread, where Delivery sets the
 * screen geometry, marks the settings ready and calls the listener.
 */
package app.ultrasound.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.renderscript.RenderScript;

import app.ultrasound.device.WirelessProbe;

import java.util.Arrays;
import java.util.Date;

/**
 * The link to the probe. A background thread sets the probe up from the current settings before
 * each frame, turns the probe's frames into the frame class of their mode (0 EnhanceFrame, 1
 * ColorFrame or PowerData, 2 PwFrame, 3 MotionData) and hands them to the FrameListener on the
 * main thread.
 */
public class ProbeManager {
  /**
   * Indexed by frame mode, so B and colour share one screen; a mode outside 0..3 would throw in
   * Delivery.
   */
  private static final String[] SCREENS = {"GENERAL_VIEW_DSCOR", "GENERAL_VIEW_DSCOR", "PW_VIEW_DSCOR", "BM_VIEW_DSCOR"};
  private static ProbeManager instance;

  public interface FrameListener {
    void onFrame(ScanFrame frame);
  }

  /** The link thread. */
  public Link display = new Link();
  private FrameListener listener;
  private Handler main;
  private final RenderScriptFilter filter = new RenderScriptFilter();
  private volatile boolean enhanced;
  /** Whether colour mode makes PowerData rather than ColorFrame, as the user picked. */
  private volatile boolean power;
  /**
   * Volatile because the link thread writes these once linked and the main thread reads them.
   */
  private volatile ImageConfig config;
  private volatile ProbeSettings settings;
  private volatile ConfigProbe probe;
  /** The last 4 seconds of PW spectrum. */
  private byte[] spectrum = new byte[0];
  /** The mode of the last frame made. */
  private int lastMode;
  /** The M trace: a column of samples and its time per slot, the newest last. */
  private final byte[][] trace = new byte[100][];
  private final Date[] traceDates = new Date[100];

  /**
   * The first call with a context links the probe (again after stop()); a context that is a
   * FrameListener receives the frames from then on.
   */
  public static synchronized ProbeManager getInstance(Context ctx) {
    if (instance == null) {
      instance = new ProbeManager();
    }
    if (ctx != null) {
      if (ctx instanceof FrameListener) {
        // A later listener replaces an earlier one.
        instance.listener = (FrameListener) ctx;
      }
      // A Thread can start only once, so every restart makes a new Link.
      if (!instance.display.running) {
        // RenderScript and the handler are set before the thread starts, so the link thread always
        // finds them.
        instance.filter.setRenderScript(RenderScript.create(ctx));
        instance.main = new Handler(Looper.getMainLooper());
        instance.display = instance.new Link();
        instance.display.running = true;
        instance.display.start();
      }
    }
    return instance;
  }

  /** The settings, a ProbeSettings; null until the probe is linked. */
  public ImageReport getCurrent() {
    return settings;
  }

  /** The probe's configuration, an ImageConfig; null until the probe is linked. */
  public ConfigDefaults getConfig() {
    return config;
  }

  /** The probe, a ConfigProbe; null until it is linked. */
  public OptionalInterface getCurrentProbe() {
    return probe;
  }

  /** Whether B frames are smoothed, by the settings' enhValue. */
  public void setEnhanced(boolean enhanced) {
    this.enhanced = enhanced;
  }

  /** Whether colour mode shows power (true) or velocities. */
  public void setPower(boolean power) {
    this.power = power;
  }

  /** Ends the link. */
  public void stop() {
    // running false ends the loop and stops the posting of a frame already read; the interrupt
    // lets a blocking call in the loop end with InterruptedException.
    display.running = false;
    display.interrupt();
  }

  public class Link extends Thread {
    private volatile boolean running;

    /** Whether frames stream. */
    public boolean isRunning() {
      // False before the probe is linked and while it is frozen.
      return running && probe != null && probe.isLive();
    }

    @Override
    public void run() {
      WirelessProbe device = WirelessProbe.connect();
      String model = device.getModel();
      // Models starting with "SX-2CT " get SpectralPreset; all others get ThyroidPreset.
      ImageConfig c = model.startsWith("SX-2CT ") ? new SpectralPreset(model) : new ThyroidPreset(model);
      // The cast needs toSnapshot to return a ProbeSettings.
      ProbeSettings s = (ProbeSettings) c.toSnapshot();
      config = c;
      settings = s;
      // ConfigProbe holds the same settings object, so its depth steps reach the next loop pass.
      probe = new ConfigProbe(device, s, c.values.depths.length);
      device.setLive(true);
      try {
        while (running) {
          // A fresh copy per frame: PW frames write curve.levels into it, and the frame keeps it
          // as its config.
          ColorData frameConfig = c.copy();
          ConfigDefaults.ConfigValues v = frameConfig.values;
          // Read once, so the device, the frame's depthIndex and its gain agree even if the UI
          // changes them during the frame.
          int depthIndex = s.depth, gain = s.gain;
          device.setScan(v.lineCount, v.sampleCounts[depthIndex], v.scale, v.radius, v.depths[depthIndex]);
          // Clamps the gate and the box to this scan before they are sent below.
          s.setScan(v.lineCount, v.sampleCounts[depthIndex]);
          device.setGain(gain, s.dynamicRange);
          device.setGate(s.getOffsetX(), s.getOffsetY());
          // The last argument is the end sample, first sample plus height: 200 and 300 give 500.
          device.setBox(s.getLeft(), s.getTop(), s.getRight(), s.getRight() + s.getBottom());
          device.setDoppler(frameConfig.curve.values[depthIndex], frameConfig.curve.frequency);
          WirelessProbe.Frame raw = device.read();
          // A frame read while stop() runs is dropped.
          if (raw != null && running) {
            main.post(new Delivery(toFrame(raw, frameConfig, s, depthIndex, gain), raw.mode));
          }
        }
      } catch (InterruptedException e) {
        // stop() ended the link.
      }
    }
  }

  private ScanFrame toFrame(WirelessProbe.Frame raw, ColorData c, ProbeSettings s, int depthIndex, int gain) {
    // Samples per line come from the echo size: 65536 bytes over 128 lines give 512.
    int lines = c.values.lineCount, samples = raw.echo.length / lines;
    ScanFrame frame;
    if (raw.mode == 3) {
      if (lastMode != 3) {
        // B/M starts again: a new trace.
        Arrays.fill(trace, null);
        Arrays.fill(traceDates, null);
      }
      // Uses the settings' M line, which must lie within the lines.
      frame = toMotion(raw.echo, samples, s.lineIndex);
    } else {
      EnhanceFrame e;
      if (raw.mode == 1) {
        // power is read per frame, so a toggle takes effect on the next colour frame.
        ColorFrame color = power ? new PowerData() : new ColorFrame();
        // Shares raw.flow, so the power fold below rewrites it in place.
        color.flow = raw.flow;
        if (color.isPower()) {
          // Power has no direction: twice the speed, whichever way.
          for (int i = 0; i < raw.flow.length; i++) {
            // Doubled magnitude capped at 255: -40 gives 80, 127 gives 254, and -128 gives 255,
            // stored as byte -1 and read back with & 0xFF.
            color.flow[i] = (byte) Math.min(255, 2 * Math.abs(raw.flow[i]));
          }
        }
        ColorFrame.FrameStats stats = new ColorFrame.FrameStats();
        // Same order as setBox: first line, last line, first sample, end sample.
        stats.left = s.getLeft();
        stats.right = s.getTop();
        stats.top = s.getRight();
        stats.bottom = s.getRight() + s.getBottom();
        stats.gain = gain;
        stats.prf = c.curve.values[depthIndex];
        // 6416.7 Hz gives a wall filter of 100.
        stats.wf = Math.round(stats.prf / 64);
        stats.frequency = c.curve.frequency;
        color.stats = stats;
        e = color;
      } else if (raw.mode == 2) {
        PwFrame pw = new PwFrame();
        PwFrame.Params params = new PwFrame.Params();
        params.lineIndex = s.getOffsetX();
        // The ruler marker: the depth in mm of the gate's sample on each line.
        float gate = s.getOffsetY() * c.values.depths[depthIndex] / (float) samples, r = c.values.radius;
        for (int i = 0; i < lines; i++) {
          float a = r > 0 ? (i + 0.5f - lines / 2f) * c.values.scale / r : 0f;
          c.curve.levels[i] = (r + gate) * (float) Math.cos(a) - r;
        }
        params.volume = s.getScale();
        params.gain = gain;
        params.prf = c.curve.values[depthIndex];
        params.frequency = c.curve.frequency;
        params.lineCount = raw.rate;
        // The last 4 seconds of spectrum at the rate made, the new columns at the end.
        int size = 4 * raw.rate * WirelessProbe.BINS, kept = Math.min(spectrum.length, size - raw.spectrum.length);
        byte[] next = new byte[size];
        System.arraycopy(spectrum, spectrum.length - kept, next, size - raw.spectrum.length - kept, kept);
        System.arraycopy(raw.spectrum, 0, next, size - raw.spectrum.length, raw.spectrum.length);
        spectrum = next;
        params.samples = next;
        pw.params = params;
        e = pw;
      } else {
        e = new EnhanceFrame();
        if (enhanced) {
          // Replaces raw.echo, so the frame's pixels are the filtered image.
          raw.echo = filter.processImage(raw.echo, lines, samples, s.enhValue, 3);
        }
      }
      e.enhValue = s.enhValue;
      e.dynamicRange = s.dynamicRange;
      // Harmonic only when the head allows it and the settings pick it.
      e.harmonic = c.values.enabled && s.frequency == 1;
      e.focus = s.getFocus();
      frame = e;
    }
    frame.config = c;
    frame.date = new Date();
    frame.gain = gain;
    frame.depthIndex = depthIndex;
    frame.sampleCount = samples;
    frame.pixels = raw.echo;
    frame.status = raw.status;
    // Updated last, so the B/M check above compares against the previous frame.
    lastMode = raw.mode;
    return frame;
  }

  /** Adds the line's samples to the M trace and gives a frame with the trace so far. */
  private MotionData toMotion(byte[] echo, int samples, int line) {
    // Shifts every slot one left and drops the oldest; the newest always goes into slot 99.
    System.arraycopy(trace, 1, trace, 0, trace.length - 1);
    System.arraycopy(traceDates, 1, traceDates, 0, trace.length - 1);
    // echo holds the lines one after another, each with samples bytes.
    trace[trace.length - 1] = Arrays.copyOfRange(echo, line * samples, line * samples + samples);
    traceDates[trace.length - 1] = new Date();
    int[] colors = new int[trace.length * samples];
    for (int slot = 0; slot < trace.length; slot++) {
      for (int j = 0; j < samples; j++) {
        // Slots not yet filled draw black.
        int g = trace[slot] == null ? 0 : trace[slot][j] & 0xFF;
        // One row per sample and one column per slot, in the row-major order createBitmap reads.
        colors[j * trace.length + slot] = 0xFF000000 | g * 0x010101;
      }
    }
    MotionData frame = new MotionData();
    // The dates are cloned because the next B/M frame shifts traceDates in place.
    frame.dates = new MotionData.Trace(traceDates.clone(), Bitmap.createBitmap(colors, trace.length, samples, Bitmap.Config.ARGB_8888));
    return frame;
  }

  /** Hands a frame over on the main thread, with its screen set to its geometry. */
  private class Delivery implements Runnable {
    private final ScanFrame frame;
    private final int mode;

    Delivery(ScanFrame frame, int mode) {
      this.frame = frame;
      this.mode = mode;
    }

    @Override
    public void run() {
      // Sets the screen geometry before the listener draws, so this frame is drawn with its own
      // layout.
      AnnotationScreen.getInstance(SCREENS[mode]).setFrame(frame);
      // The first delivered frame makes isReady true, and it stays true.
      settings.ready = true;
      if (listener != null) {
        listener.onFrame(frame);
      }
    }
  }
}

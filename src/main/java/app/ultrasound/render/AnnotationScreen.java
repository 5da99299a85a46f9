/*
 * Keeps one shared instance per screen key, holding the view size and the frame geometry, and
 * refits the image whenever either changes. Positions inside are mm: x across from the middle of
 * the head's face, y down from that face, so a curved head's pivot sits at (0, -radius). rotate
 * and toImage convert between image pixels and view pixels through those mm. buildIndex runs
 * toImage once per bitmap pixel and caches which echo samples feed that pixel; the bitmap makers
 * reuse the cache until layout clears it.
 */
package app.ultrasound.render;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps one screen's image view to the probe's image and back, and scan-converts frames into
 * bitmaps for that view. Image pixels are scan lines across and samples down. The image is fitted
 * into the view, centred across and at the top; the bitmaps cover the whole view.
 */
public class AnnotationScreen {
  /**
   * Filled lazily by getInstance, one entry per key, and entries are never removed.
   */
  private static final Map<String, AnnotationScreen> screens = new HashMap<>();

  private int viewWidth, viewHeight;
  private int lineCount, sampleCount;
  /** Line pitch and radius of the head (0 when straight) and the image depth, mm. */
  private float pitch, radius, depth;
  /** mm per view pixel, and view pixels per bitmap pixel. */
  private float scale, pixelScale;
  /** The mm at the view's top and the image's left edge, and the view x of that edge. */
  private float top, minX, left;
  /**
   * Bitmap size in bitmap pixels: the view size divided by pixelScale, rounded up.
   */
  private int width, height;
  /**
   * Per bitmap pixel: the echo sample on the line at its left (line * sampleCount + sample), or
   * -1 outside the image, and the weight of the next line out of 256.
   */
  private int[] index;
  /**
   * Both tables stay null until buildIndex runs; layout sets index back to null so the next bitmap
   * rebuilds them.
   */
  private int[] weight;

  public static class CoordPoint {
    public float x, y;

    public CoordPoint() {
    }

    public CoordPoint(float x, float y) {
      this.x = x;
      this.y = y;
    }
  }

  /** The screen of a key: "GENERAL_VIEW_DSCOR", "BM_VIEW_DSCOR" or "PW_VIEW_DSCOR". */
  public static synchronized AnnotationScreen getInstance(String key) {
    AnnotationScreen screen = screens.get(key);
    if (screen == null) {
      screen = new AnnotationScreen();
      screens.put(key, screen);
    }
    return screen;
  }

  /** Takes the image view's size; false when nothing can be drawn at it. */
  public boolean setViewSize(int w, int h) {
    // Only a real change relayouts, so calling this on every draw keeps the cached index.
    if (w != viewWidth || h != viewHeight) {
      viewWidth = w;
      viewHeight = h;
      layout();
    }
    return w > 0 && h > 0;
  }

  /** Takes the geometry of a frame. */
  public void setFrame(ScanFrame frame) {
    ConfigDefaults.ConfigValues v = frame.config.values;
    float d = v.depths[frame.depthIndex];
    // Floats are compared exactly; any difference relayouts, while frames of unchanged geometry
    // reuse the index.
    if (v.lineCount != lineCount || frame.sampleCount != sampleCount || v.scale != pitch || v.radius != radius || d != depth) {
      lineCount = v.lineCount;
      sampleCount = frame.sampleCount;
      pitch = v.scale;
      radius = v.radius;
      depth = d;
      layout();
    }
  }

  private void layout() {
    index = null;
    // With no lines or an empty view, index stays null and the previous fit values are left as
    // they were.
    if (lineCount == 0 || viewWidth <= 0 || viewHeight <= 0) {
      return;
    }
    // A straight head is lineCount * pitch wide: 128 lines at 0.3 mm give half 19.2 and w 38.4 mm.
    float half = lineCount * pitch / 2;
    float w = 2 * half;
    top = 0;
    if (radius > 0) {
      // A curved head's image is widest at its bottom corners, and its edges rise above the middle.
      w = 2 * (radius + depth) * (float) Math.sin(half / radius);
      // Worked: 128 lines at 0.5 mm on a 40 mm radius give half/radius 0.8 rad and top about 40 *
      // 0.697 - 40 = -12.1 mm; at 60 mm depth, w is about 2 * 100 * 0.717 = 143.5 mm.
      top = radius * (float) Math.cos(half / radius) - radius;
    }
    minX = -w / 2;
    // The larger ratio wins so both directions fit: 38.4 mm over 400 px and 40 mm over 800 px give
    // max(0.096, 0.05) = 0.096 mm per pixel, filling the width and leaving room below.
    scale = Math.max(w / viewWidth, (depth - top) / viewHeight);
    // Centres the image across; in the example above w / scale is 400, so left is 0.
    left = (viewWidth - w / scale) / 2;
    // Views taller than 512 px get bitmaps about 512 rows tall, e.g. 800 px gives 1.5625 and a 256
    // by 512 bitmap for a 400 px width; smaller views use 1.
    pixelScale = Math.max(1f, viewHeight / 512f);
    width = (int) Math.ceil(viewWidth / pixelScale);
    height = (int) Math.ceil(viewHeight / pixelScale);
  }

  /** mm per view pixel. */
  public float getScale() {
    return scale;
  }

  /** View pixels per bitmap pixel. */
  public float getPixelScale() {
    return pixelScale;
  }

  /** Image pixel to view pixel, along a beam steered by steer degrees from its line. */
  public CoordPoint rotate(CoordPoint p, int steer) {
    float arc = (p.x + 0.5f - lineCount / 2f) * pitch;
    float a = radius > 0 ? arc / radius : 0f;
    float b = a + (float) Math.toRadians(steer);
    // Sample 256 of 512 at 40 mm depth lies 20 mm along the beam.
    float d = p.y * depth / sampleCount;
    float x = (radius > 0 ? radius * (float) Math.sin(a) : arc) + d * (float) Math.sin(b);
    // The first two terms cancel for a straight head, since radius is 0 there.
    float y = radius * (float) Math.cos(a) - radius + d * (float) Math.cos(b);
    // Shifts so minX lands on left and top on view row 0, then converts mm to view pixels.
    return new CoordPoint(left + (x - minX) / scale, (y - top) / scale);
  }

  /** Image pixel to view pixel. */
  public CoordPoint toScreen(CoordPoint p) {
    return rotate(p, 0);
  }

  /** View pixel to image pixel. */
  public CoordPoint toImage(CoordPoint p) {
    // Inverts only toScreen: no steer is undone.
    float x = minX + (p.x - left) * scale, y = top + p.y * scale;
    float arc = x, d = y;
    if (radius > 0) {
      // Measured from the pivot at (0, -radius): the angle times radius is the position along the
      // face, and the distance minus radius the depth below it.
      arc = radius * (float) Math.atan2(x, y + radius);
      d = (float) Math.hypot(x, y + radius) - radius;
    }
    // The result may lie outside 0..lineCount and 0..sampleCount; callers such as buildIndex check
    // it.
    return new CoordPoint(arc / pitch + lineCount / 2f - 0.5f, d * sampleCount / depth);
  }

  /** The view point a curved head's lines come from. */
  public CoordPoint getPivot() {
    // The mm point (0, -radius) through rotate's mapping; for a straight head it is the middle of
    // the face.
    return new CoordPoint(left - minX / scale, (-radius - top) / scale);
  }

  private void buildIndex() {
    index = new int[width * height];
    weight = new int[width * height];
    CoordPoint p = new CoordPoint();
    for (int k = 0; k < index.length; k++) {
      // Samples the centre of each bitmap pixel, in view pixels; row-major k is column k % width
      // and row k / width.
      p.x = (k % width + 0.5f) * pixelScale;
      p.y = (k / width + 0.5f) * pixelScale;
      CoordPoint q = toImage(p);
      // A line covers x - 0.5 to x + 0.5, so the image spans -0.5 up to lineCount - 0.5 across and
      // 0 up to sampleCount down.
      if (q.x < -0.5f || q.x >= lineCount - 0.5f || q.y < 0 || q.y >= sampleCount) {
        index[k] = -1;
        continue;
      }
      float fx = Math.max(0f, Math.min(q.x, lineCount - 1));
      int line = Math.min((int) fx, lineCount - 2);
      // Samples are not blended down the line; the fraction of q.y is dropped.
      index[k] = line * sampleCount + (int) q.y;
      weight[k] = Math.round((fx - line) * 256);
    }
  }

  /** The frame's B image, scan-converted for the view. */
  public Bitmap loadBitmap(ScanFrame frame) {
    setFrame(frame);
    if (index == null) {
      buildIndex();
    }
    byte[] p = frame.pixels;
    int[] colors = new int[index.length];
    for (int k = 0; k < colors.length; k++) {
      int i = index[k];
      if (i < 0) {
        colors[k] = Color.BLACK;
      } else {
        // Fixed-point blend with the same sample on the next line: weight 64 takes 3/4 of line and
        // 1/4 of line + 1.
        int g = ((p[i] & 0xFF) * (256 - weight[k]) + (p[i + sampleCount] & 0xFF) * weight[k]) >> 8;
        colors[k] = 0xFF000000 | g * 0x010101;
      }
    }
    return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
  }

  /** The frame's flow, scan-converted for the view: a colour per flow value, clear without flow. */
  private Bitmap flowBitmap(ColorFrame frame, boolean power, boolean flipped) {
    setFrame(frame);
    if (index == null) {
      buildIndex();
    }
    int[] colors = new int[index.length];
    for (int k = 0; k < colors.length; k++) {
      int i = index[k];
      // Takes the nearer line instead of blending: weight below 128 picks the left line. Pixels
      // outside the image read 0 and come out transparent.
      int v = i < 0 ? 0 : frame.flow[weight[k] < 128 ? i : i + sampleCount];
      // The byte is sign-extended, so power values above 127 arrive negative, hence v & 0xFF;
      // velocityColor relies on the sign.
      colors[k] = v == 0 ? Color.TRANSPARENT : power ? powerColor(v & 0xFF) : velocityColor(v, flipped);
    }
    return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
  }

  /** Power overlay. */
  public Bitmap toBitmap(PowerData frame) {
    return flowBitmap(frame, true, false);
  }

  /** Velocity overlay: red toward the probe and blue away, swapped when flipped. */
  public Bitmap toBitmap(ColorFrame frame, boolean flipped) {
    return flowBitmap(frame, false, flipped);
  }

  /** The power bar, 2 by 256: the strongest at the top. The configuration may be null. */
  public Bitmap toBitmap(ColorData data) {
    int[] colors = new int[2 * 256];
    for (int k = 0; k < colors.length; k++) {
      // Two pixels per row, so k / 2 is the row; row 0 gets power 255.
      colors[k] = powerColor(255 - k / 2);
    }
    return Bitmap.createBitmap(colors, 2, 256, Bitmap.Config.ARGB_8888);
  }

  /** The velocity bar, 2 by 255: fastest toward the probe at the top. The configuration may be null. */
  public Bitmap toBitmap(ColorData data, boolean flipped) {
    int[] colors = new int[2 * 255];
    for (int k = 0; k < colors.length; k++) {
      // Rows run from v 127 down to -127; row 127 has v 0 and is black.
      int v = 127 - k / 2;
      colors[k] = v == 0 ? Color.BLACK : velocityColor(v, flipped);
    }
    return Bitmap.createBitmap(colors, 2, 255, Bitmap.Config.ARGB_8888);
  }

  /** The gray bar, 10 by 256: white at the top. */
  public Bitmap getGrayBarBitmap(ConfigDefaults config) {
    int[] colors = new int[10 * 256];
    for (int k = 0; k < colors.length; k++) {
      // Ten pixels per row; row 0 is 255 and row 255 is 0.
      colors[k] = 0xFF000000 | (255 - k / 10) * 0x010101;
    }
    return Bitmap.createBitmap(colors, 10, 256, Bitmap.Config.ARGB_8888);
  }

  private static int velocityColor(int v, boolean flipped) {
    // Brightness starts at 128 and grows with speed: |v| 1 gives 129 and 127 or more gives 255,
    // while m - 128 adds green, so v 127 gives (255, 127, 0) or (0, 127, 255).
    int m = Math.min(255, 128 + Math.abs(v));
    return v > 0 != flipped ? Color.rgb(m, m - 128, 0) : Color.rgb(0, m - 128, m);
  }

  private static int powerColor(int p) {
    // Green grows with the square of p up to half of red: p 255 gives (255, 127, 0) and p 100
    // gives (100, 19, 0).
    return Color.rgb(p, p * p / 510, 0);
  }
}

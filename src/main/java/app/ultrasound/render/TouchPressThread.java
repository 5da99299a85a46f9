/*
 * Box-blurs an 8-bit image from one Allocation into another. A summed-area table of the input
 * gives any window's sum from four lookups, whatever the radius. Each output pixel is then blended
 * from its own value toward its window's mean by strength percent.
 */
package app.ultrasound.render;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

/**
 * The smoothing kernel of RenderScriptFilter: each pixel moves toward the mean of the
 * (2 radius + 1) square round it (cut at the edges), by strength percent.
 */
class TouchPressThread {
  private int strength, radius;

  TouchPressThread(RenderScript rs) {
  }

  /** 0 keeps the image, 100 gives the mean. */
  void setStrength(int strength) {
    this.strength = strength;
  }

  void setRadius(int radius) {
    this.radius = radius;
  }

  void process(Allocation in, Allocation out) {
    int w = in.getType().getX(), h = in.getType().getY();
    byte[] src = new byte[w * h];
    in.copyTo(src);
    // Summed-area table: sum[y][x] holds the sum of all pixels above and left of (x, y).
    long[] sum = new long[(w + 1) * (h + 1)];
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        // Each entry is its pixel plus the entries above and to the left, minus the diagonal entry
        // they both counted; & 0xFF reads the byte as 0 to 255.
        sum[(y + 1) * (w + 1) + x + 1] = (src[y * w + x] & 0xFF) + sum[y * (w + 1) + x + 1]
            + sum[(y + 1) * (w + 1) + x] - sum[y * (w + 1) + x];
      }
    }
    byte[] dst = new byte[w * h];
    for (int y = 0; y < h; y++) {
      // Bounds are clipped to the image with exclusive ends, so edge pixels average fewer
      // neighbours: with radius 1 a corner averages 2 x 2 = 4 pixels and an inner pixel 3 x 3 = 9.
      int y0 = Math.max(y - radius, 0), y1 = Math.min(y + radius + 1, h);
      for (int x = 0; x < w; x++) {
        int x0 = Math.max(x - radius, 0), x1 = Math.min(x + radius + 1, w);
        long total = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1] - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0];
        float mean = total / (float) ((y1 - y0) * (x1 - x0));
        int value = src[y * w + x] & 0xFF;
        // Worked: value 100, mean 200 and strength 25 give 100 + 100 * 0.25 = 125.
        dst[y * w + x] = (byte) Math.round(value + (mean - value) * strength / 100f);
      }
    }
    out.copyFrom(dst);
  }
}

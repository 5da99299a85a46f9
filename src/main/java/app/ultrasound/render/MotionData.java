/*
 * Pairs a B frame with the M trace that ProbeManager keeps: a bitmap of the chosen line over the
 * last 100 frames, and the time of each column.
 */
package app.ultrasound.render;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A B/M frame: the B image and the M trace of the chosen line.
 */
public class MotionData extends ScanFrame {
  public Trace dates;

  /** The M trace: 100 columns, the newest at the right, with the time of each. */
  public static class Trace {
    private final Date[] slots;
    private final Bitmap bitmap;

    Trace(Date[] slots, Bitmap bitmap) {
      // ProbeManager passes a clone, so its later shifts leave these times alone.
      this.slots = slots;
      this.bitmap = bitmap;
    }

    /** The times of the columns there are, oldest first. */
    public List<Date> getDates() {
      List<Date> list = new ArrayList<>();
      for (Date date : slots) {
        // Unfilled slots are skipped, so early in a trace the list is shorter than 100 and a list
        // index is not a slot number.
        if (date != null) {
          list.add(date);
        }
      }
      return list;
    }

    /** The time of column slot 1..100 (100 the newest), or null. */
    public Date getDate(int slot) {
      // 1-based: slot 100 reads slots[99]; 0 or 101 give null.
      return slot >= 1 && slot <= slots.length ? slots[slot - 1] : null;
    }

    /** One column per slot, one row per sample. */
    public Bitmap getBitmap() {
      return bitmap;
    }
  }
}

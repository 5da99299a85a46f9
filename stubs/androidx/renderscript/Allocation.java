package androidx.renderscript;

/**
 * Stand-in for the RenderScript support library: a buffer of getX() by getY() bytes, row by row.
 */
public class Allocation {
  private final Type type;
  private final byte[] data;

  private Allocation(Type type) {
    this.type = type;
    data = new byte[type.getX() * type.getY()];
  }

  public static Allocation createTyped(RenderScript rs, Type type) {
    return new Allocation(type);
  }

  public Type getType() {
    return type;
  }

  /** Copies the w by h block of rows from array into the buffer at xoff, yoff. */
  public void copy2DRangeFrom(int xoff, int yoff, int w, int h, byte[] array) {
    // No range check is made here: a block with xoff + w past getX() runs on into the next row,
    // where RenderScript throws RSIllegalArgumentException.
    for (int row = 0; row < h; row++) {
      System.arraycopy(array, row * w, data, (yoff + row) * type.getX() + xoff, w);
    }
  }

  /** Copies the w by h block at xoff, yoff out into array, row by row. */
  public void copy2DRangeTo(int xoff, int yoff, int w, int h, byte[] array) {
    for (int row = 0; row < h; row++) {
      System.arraycopy(data, (yoff + row) * type.getX() + xoff, array, row * w, w);
    }
  }

  public void copyFrom(byte[] array) {
    System.arraycopy(array, 0, data, 0, data.length);
  }

  public void copyTo(byte[] array) {
    System.arraycopy(data, 0, array, 0, data.length);
  }

  /** Releases the buffer; here it is a Java array, which the garbage collector frees. */
  public void destroy() {
  }
}

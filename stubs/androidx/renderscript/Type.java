package androidx.renderscript;

/**
 * Stand-in for the RenderScript support library: a two-dimensional allocation shape.
 */
public class Type {
  private final int x, y;

  private Type(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public static Type createXY(RenderScript rs, Element e, int x, int y) {
    // Takes any x and y; RenderScript rejects dimensions below 1.
    return new Type(x, y);
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }
}

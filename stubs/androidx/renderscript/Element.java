package androidx.renderscript;

/**
 * Stand-in for the RenderScript support library: the element type of an allocation. Only unsigned
 * bytes are used here.
 */
public class Element {

  public static Element U8(RenderScript rs) {
    // This returns a new Element on every call; RenderScript caches one per context.
    return new Element();
  }
}

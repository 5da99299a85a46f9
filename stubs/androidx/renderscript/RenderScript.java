package androidx.renderscript;

import android.content.Context;

/**
 * Stand-in for the RenderScript support library (androidx.renderscript), which no registry serves:
 * only the members this project calls. Its scripts run on the calling thread, in plain Java.
 */
public class RenderScript {

  public static RenderScript create(Context context) {
    // Ignores context and sets up no RenderScript context, unlike the library's create.
    return new RenderScript();
  }
}

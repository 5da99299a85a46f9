/*
 * Closes the activity's modePopup on any touch of the view it is attached to. It also nulls the
 * field, so later touches find nothing to close.
 */
package com.valdavan.wirelesskus3;

import android.view.MotionEvent;
import android.view.View;

/**
 * Detect touch events and dismiss popup.
 *
 */
class WindowDismissTouchListener implements  View.OnTouchListener{
  final MainActivity activity;
  WindowDismissTouchListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // Returning false leaves the touch unconsumed, so the view still handles it.
    if (activity.modePopup != null && activity.modePopup.isShowing())  {
      activity.modePopup.dismiss();
      activity.modePopup = null;
    }
    return false;
  }
}

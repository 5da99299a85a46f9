/*
 * Closes the activity's measurePopup on any touch of the view it is attached to. It also clears
 * that field, so later touches find null and do nothing.
 */
package com.valdavan.wirelesskus3;

import android.view.MotionEvent;
import android.view.View;

/**
 * Detect touch events and dismiss popup.
 *
 */
class PopupDismissTouchListener implements  View.OnTouchListener{
  final MainActivity activity;
  PopupDismissTouchListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // Returning false leaves the touch unconsumed, so the view's own handling still runs.
    if (activity.measurePopup != null && activity.measurePopup.isShowing()) {
      activity.measurePopup.dismiss();
      activity.measurePopup = null;
    }
    return false;
  }
}

/*
 * Closes the activity's morePopup on any touch of the view it is attached to. It also nulls the
 * field, so repeated touches find nothing to close.
 */
package com.valdavan.wirelesskus3;

import android.view.MotionEvent;
import android.view.View;

/**
 * Detect touch events and dismiss popup.
 *
 */
class SecondPopupDismissTouchListener implements  View.OnTouchListener{
  final MainActivity activity;
  SecondPopupDismissTouchListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // Returning false leaves the touch unconsumed, so the view still handles it.
    if (activity.morePopup != null && activity.morePopup.isShowing()) {
      activity.morePopup.dismiss();
      activity.morePopup = null;
    }
    return false;
  }
}

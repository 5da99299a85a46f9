/*
 * Closes the activity's gainPopup on any touch of the view it is attached to. It also nulls the
 * field, so later touches find nothing to close.
 */
package com.valdavan.wirelesskus3;

import android.view.MotionEvent;
import android.view.View;

/**
 * Detect touch events and dismiss popup.
 *
 */
class ThirdPopupDismissTouchListener implements  View.OnTouchListener{
  final MainActivity activity;
  ThirdPopupDismissTouchListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // Returning false leaves the touch unconsumed, so the view still handles it.
    if (activity.gainPopup != null && activity.gainPopup.isShowing()){
      activity.gainPopup.dismiss();
      activity.gainPopup=null;
    }
    return false;
  }
}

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
    // The touch is never consumed (false), so the view still gets it. The popup field is nulled
    // after dismissing.
    if (activity.popVgainPopup != null && activity.popVgainPopup.isShowing()){
      activity.popVgainPopup.dismiss();
      activity.popVgainPopup=null;
    }
    return false;
  }
}

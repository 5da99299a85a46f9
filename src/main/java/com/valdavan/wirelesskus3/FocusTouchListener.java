/*
 * Forwards each touch to the owner's gesture detector, then makes the owner's view focusable and
 * gives it focus.
 */
package com.valdavan.wirelesskus3;

import android.view.MotionEvent;
import android.view.View;

class FocusTouchListener implements View.OnTouchListener {
    final GeneralViewer owner;

    FocusTouchListener(GeneralViewer ctx) {
        owner = ctx;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        owner.gestureDetector.onTouchEvent(event);
        owner.view.setFocusable(true);
        owner.view.setFocusableInTouchMode(true);
        owner.view.requestFocus();
        // Consuming every event keeps it from the touched view's own handling.
        return true;
    }

}

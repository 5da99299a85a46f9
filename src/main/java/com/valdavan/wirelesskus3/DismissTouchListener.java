/*
 * Closes the examination popup on any touch while the popup is showing.
 */
package com.valdavan.wirelesskus3;

import android.view.MotionEvent;
import android.view.View;

class DismissTouchListener implements View.OnTouchListener {
	final MainActivity activity;

	DismissTouchListener(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (activity.examinationPopup != null) {
			if (activity.examinationPopup.isShowing()) {
				activity.examinationPopup.dismiss();
				activity.examinationPopup = null;
			}
		}
		// Returns false, so the touch is not consumed and still reaches the view's normal
		// handling.
		return false;
	}
}

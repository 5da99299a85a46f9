/*
 * Turns a fling gesture into a LoopView fling using only the vertical velocity; returning true
 * marks the fling as handled.
 */
package com.valdavan.wirelesskus3;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingListener extends GestureDetector.SimpleOnGestureListener {
	final LoopView loopView;

	FlingListener(LoopView loopView) {
		this.loopView = loopView;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		loopView.fling(velocityY);
		return true;
	}
}

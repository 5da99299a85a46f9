package com.valdavan.wirelesskus3;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingListener extends GestureDetector.SimpleOnGestureListener {
	final LoopView loopView;

	FlingListener(LoopView loopView) {
		this.loopView = loopView;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y) {
		// Only the vertical velocity is passed on; returning true consumes the fling.
		loopView.fling(y);
		return true;
	}
}

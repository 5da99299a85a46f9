/*
 * Moves a wheel one step per timer run. Each run shifts the owner's offset by a hundredth of the
 * remaining speed, lowers that speed by 20 toward zero and posts 1000 to the owner's handler. Once
 * the speed is 20 or less, the run cancels the scroll and posts 2000.
 */
package com.valdavan.wirelesskus3;

import android.os.Handler;

import java.util.TimerTask;

final class FlingTask extends TimerTask {
	float remaining;
	final LoopView owner;
	final float velocity;

	FlingTask(LoopView loopView, float f) {
		owner = loopView;
		velocity = f;
		// sentinel: speed not yet taken from the fling velocity
		remaining = Integer.MAX_VALUE;
	}

	@Override
	public final void run() {
		if (remaining == Integer.MAX_VALUE) {
			// The speed is capped at 2000 in either direction; for example, -3500 becomes -2000.
			if (Math.abs(velocity) > 2000f) {
				if (velocity > 0f) {
					remaining = 2000f;
				} else {
					remaining = -2000f;
				}
			} else {
				remaining = velocity;
			}
		}
		Handler handler;
		int what;
		if (Math.abs(remaining) >= 0.0f && Math.abs(remaining) <= 20f) {
			owner.cancelScroll();
			handler = owner.handler;
			what = 2000;
		} else {
			// Step in pixels, truncated: a speed of 2000 moves 20 px and 150 moves 1 px, while
			// speeds under 100 move 0 px but still decay.
			int i = (int) ((remaining * 10f) / 1000f);
			LoopView loopView = owner;
			loopView.offset -= i;
			// Without looping, the offset is held between the first and last item. Reaching an
			// edge sets the speed to ±40, which decays to ±20 and ends the fling on the next run.
			if (!loopView.looping) {
				float f1 = owner.itemHeight * owner.density;
				if (owner.offset <= (int) ((-owner.currentIndex) * f1)) {
					remaining = 40f;
					owner.offset = (int) ((-owner.currentIndex) * f1);
				} else if (owner.offset >= (int) ((owner.items.size() - 1 - owner.currentIndex) * f1)) {
					owner.offset = (int) ((owner.items.size() - 1 - owner.currentIndex) * f1);
					remaining = -40f;
				}
			}
			if (remaining < 0.0F) {
				remaining = remaining + 20f;
			} else {
				remaining = remaining - 20f;
			}
			handler = owner.handler;
			what = 1000;
		}
		handler.sendEmptyMessage(what);
	}
}

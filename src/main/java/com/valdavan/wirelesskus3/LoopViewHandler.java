/*
 * Relays messages to the wrapped LoopView on the thread whose looper this handler uses: 1000
 * redraws the view, 2000 sets it to the fling state and 3000 finishes scrolling; other codes are
 * ignored.
 */
package com.valdavan.wirelesskus3;

import android.os.Handler;
import android.os.Message;

final class LoopViewHandler extends Handler {
	final LoopView view;

	LoopViewHandler(LoopView loopview)
	{
		super();
		view = loopview;
	}
	@Override
	public final void handleMessage(Message message)
	{
		switch (message.what)
		{
			case 1000:
				view.invalidate();
				break;
			case 2000:
				view.setScrollState(LoopView.ScrollState.FLING);
				break;

			case 3000:
				view.finishScroll();
				break;
		}
	}
}

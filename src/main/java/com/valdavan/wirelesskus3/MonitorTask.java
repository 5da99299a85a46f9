/*
 * Timer task that waits for the probe display to run, then posts message 10009 carrying the
 * activity's frameIndex to the activity's handler. If the activity is frozen, it cancels and
 * clears refreshTimer instead. When neither holds, the run does nothing and the next run checks
 * again.
 */
package com.valdavan.wirelesskus3;

import android.os.Message;

import java.util.TimerTask;

class MonitorTask extends TimerTask {
	final MainActivity activity;

	MonitorTask(MainActivity mainActivity) {
		super();
		activity = mainActivity;
	}

	@Override
	public void run() {
		if (activity.frozen) {
			// Timer.cancel drops every task still scheduled on that timer.
			activity.refreshTimer.cancel();
			activity.refreshTimer = null;
		} else if (activity.probeManager.display.isRunning()) {
			Message message = new Message();
			message.what = 10009;
			message.obj = activity.frameIndex;
			activity.messageHandler.sendMessage(message);
			// Posted once: a second 10009 would find refreshTimer already nulled by the first.
			cancel();
		}
	}
}

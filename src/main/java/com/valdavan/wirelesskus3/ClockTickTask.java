/*
 * Posts a tick message to the owner's handler each time the Timer fires, so tick handling moves
 * off the Timer thread onto the handler's thread.
 */
package com.valdavan.wirelesskus3;

import android.os.Message;

import java.util.TimerTask;

class ClockTickTask extends TimerTask {
    final NullViewer owner;

    ClockTickTask(NullViewer in_owner) {
        super();
        owner = in_owner;
    }

    @Override
    public void run() {
        // Runs on the Timer thread.
        Message msg = new Message();
        msg.what = NullViewer.tickWhat;

        owner.handler.sendMessage(msg);
    }
}

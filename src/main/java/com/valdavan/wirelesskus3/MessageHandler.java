/*
 * Passes timer-tick messages on to the owning NullViewer by calling its updateTime.
 */
package com.valdavan.wirelesskus3;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
    final NullViewer owner;

    /**
     * The no-argument Handler constructor binds to the creating thread's Looper, so updateTime
     * runs on that thread.
     */
    MessageHandler(NullViewer viewer) {
        this.owner = viewer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // timer tick message
        if (msg.what == NullViewer.tickWhat) {
            this.owner.updateTime();
        }
    }
}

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
        // Runs on the Timer thread; 100001 matches the tickWhat value NullViewer keeps.
        Message msg = new Message();
        msg.what = 100001;

        owner.handler.sendMessage(msg);
    }
}

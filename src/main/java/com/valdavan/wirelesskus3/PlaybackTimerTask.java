/*
 * TimerTask that drives playback on the Timer's thread. Each run posts the current frameIndex to
 * messageHandler as code 10003 and then advances it. Once the index reaches the frame count, it
 * cancels playTimer, clamps to the last frame, posts 10008 to restore the play icon, and tells
 * MarkCurve that playback stopped.
 */
package com.valdavan.wirelesskus3;

import android.os.Message;

import java.util.TimerTask;

import app.ultrasound.render.MarkCurve;

class PlaybackTimerTask extends TimerTask {
    final MainActivity activity;

    PlaybackTimerTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.frameIndex >= this.activity.frames.size()) {
            // end of recording: stop playback and stay on the last frame
            this.activity.playTimer.cancel();
            this.activity.playTimer = null;
            this.activity.playing = false;
            // With an empty frames list this sets frameIndex to -1.
            this.activity.frameIndex = (this.activity.frames.size() - 1);
            Message msg = new Message();
            msg.what = 10008;
            this.activity.messageHandler.sendMessage(msg);
            MarkCurve.getInstance().setPlaying(false);
            return;
        }
        Message msg2 = new Message();
        msg2.what = 10003;
        // The message carries the index before the increment below, so the handler draws the frame
        // that was current when the tick fired.
        msg2.obj = Integer.valueOf(this.activity.frameIndex);
        this.activity.messageHandler.sendMessage(msg2);
        this.activity.frameIndex = (this.activity.frameIndex + 1);
    }
}

/*
 * Receives numbered messages and applies them to the activity on the thread whose looper this
 * Handler was built on. 8193 and 8194 step frameIndex within 0 to size−1 and move the seekbar to
 * match. The other codes redraw a frame, update buttons, release keep-screen-on, reset the play
 * icon, or end a refresh by cancelling refreshTimer.
 */
package com.valdavan.wirelesskus3;

import android.os.Handler;
import android.os.Message;

class PlaybackHandler extends Handler {
    final MainActivity activity;

    PlaybackHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 8193:
                // step one frame forward
                if (this.activity.frameIndex < (this.activity.frames.size() - 1)) {
                    this.activity.frameIndex = (this.activity.frameIndex + 1);
                    this.activity.frameSeekbar.setProgress(this.activity.frameIndex);
                }
                break;
            case 8194:
                // step one frame back
                if (this.activity.frameIndex > 0) {
                    this.activity.frameIndex = (this.activity.frameIndex - 1);
                    this.activity.frameSeekbar.setProgress(this.activity.frameIndex);
                }
                break;
            case 10002:
                this.activity.updateButtonStates();
                break;
            case 10003:
                // obj must be an Integer frame index, such as the one PlaybackTimerTask sends.
                this.activity.drawFrame(((Integer) message.obj).intValue());
                break;
            case 10007:
                this.activity.setKeepScreenOn(false);
                break;
            case 10008:
                this.activity.playButton.setImageResource(R.mipmap.btn_play);
                break;
            case 10009:
                MainActivity.updateRefreshState(this.activity, true);
                // The reference is cleared after cancelling so the cancelled timer is not kept.
                this.activity.refreshTimer.cancel();
                this.activity.refreshTimer = null;
                break;
            default:
                break;
        }
    }
}

/*
 * Turns each message it receives into one performClick on the wrapped button, on the handler's
 * thread; the message contents are never read.
 */
package com.valdavan.wirelesskus3;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
class ButtonHandler extends Handler {// 手指按下一定时间之后开始重复
    final USButton button;
    ButtonHandler(USButton button) {
        this.button = button;
    }

    @Override
    public void handleMessage(Message msg) {
        button.performClick();
        super.handleMessage(msg);
    }


}

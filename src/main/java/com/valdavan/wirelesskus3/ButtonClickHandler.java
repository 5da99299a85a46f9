/*
 * Processes any message by clicking its USImageButton, whatever the message holds, so posting or
 * delaying a message triggers a programmatic button click.
 */
package com.valdavan.wirelesskus3;

import android.os.Handler;
import android.os.Message;

class ButtonClickHandler extends Handler {
    final USImageButton button;

    ButtonClickHandler(USImageButton target) {
        super();
        button=target;
    }

    @Override
    public void handleMessage(Message m)
    {
        button.performClick();
        super.handleMessage(m);
    }
}

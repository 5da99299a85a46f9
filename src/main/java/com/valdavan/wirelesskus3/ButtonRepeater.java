/*
 * While button.pressed stays true, wakes every 15 ms and sends the button's handler a message on
 * every tenth tick. Clicks therefore repeat about every 150 ms, the first after about 135 ms, and
 * none are sent if the button is already released.
 */
package com.valdavan.wirelesskus3;

import android.os.Message;

class ButtonRepeater extends Thread {
    final USButton button;

    ButtonRepeater(USButton button) {
        this.button = button;
    }

    @Override
    public void run(){
        int start = 0;
        while (button.pressed) {
            try {
                sleep(15);
            } catch (Exception e) {
                e.printStackTrace();
            }
            start += 1;
            if(start % 10 == 9){
                Message message = new Message();
                message.what = 0x1000;
                button.handler.sendMessage(message);
            }
        }
        super.run();
    }
}

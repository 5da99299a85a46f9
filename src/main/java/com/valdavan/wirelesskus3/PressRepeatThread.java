/*
 * Repeats a press while the button stays down. Every 15 ms it checks button.pressed, and on the
 * 9th, 19th and later such ticks it posts message 4096 to the button's handler. The first repeat
 * comes after about 135 ms, and later ones about every 150 ms.
 */
package com.valdavan.wirelesskus3;

import android.os.Message;

class PressRepeatThread extends Thread {
	final USImageButton button;

	PressRepeatThread(USImageButton button) {
		super();
		this.button = button;
	}

	@Override
	public void run() {
		int i = 0;
		while (button.pressed) {
			try {
				// An interrupt is only printed; the loop keeps running while pressed stays true.
				Thread.sleep(15);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			i ++;
			if (i % 10 == 9) {
				Message message = new Message();
				message.what = 4096;
				button.handler.sendMessage(message);
			}
		}
		super.run();
	}
}

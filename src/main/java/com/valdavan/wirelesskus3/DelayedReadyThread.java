/*
 * Sleeps 100 ms on its own thread, then sets gestureReady on the given listener; an interrupt only
 * cuts the wait short.
 */
package com.valdavan.wirelesskus3;

class DelayedReadyThread extends Thread {
    final ImageTouchListener listener;
    DelayedReadyThread(ImageTouchListener l){
        super();
        this.listener = l;
    }

    // Re-enables single-finger dragging shortly after a pointer is lifted.
    @Override
    public void run() {
        super.run();
        try {
            sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        listener.gestureReady = true;
    }
}

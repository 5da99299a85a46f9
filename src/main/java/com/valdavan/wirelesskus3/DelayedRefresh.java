/*
 * Runnable that sleeps 5 ms on the thread running it, then calls initProbeManager. An interrupt is
 * only printed, and the call still happens.
 */
package com.valdavan.wirelesskus3;

class DelayedRefresh implements Runnable {
    final MainActivity activity;

    DelayedRefresh(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(5L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.activity.initProbeManager();
    }
}

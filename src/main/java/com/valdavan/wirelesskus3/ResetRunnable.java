/*
 * Runnable that rebuilds the activity's views, refreshes button states, resets USBiopsyView, and
 * reapplies the navigation bar colour, in that order.
 */
package com.valdavan.wirelesskus3;

class ResetRunnable implements Runnable {
    final MainActivity activity;

    ResetRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.initViews();
        this.activity.updateButtonStates();
        USBiopsyView.reset();
        this.activity.applyNavigationBarColor();
    }
}

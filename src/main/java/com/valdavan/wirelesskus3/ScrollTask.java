/*
 * Eases LoopView's offset through a scroll distance. Each run moves 10 percent of what remains, at
 * least one unit, and sends message 1000. Once nothing remains, it cancels the scroll and sends
 * message 3000.
 */
package com.valdavan.wirelesskus3;

import java.util.TimerTask;

final class ScrollTask extends TimerTask {
    final LoopView loopView;
    int initialDistance;
    int remaining = Integer.MAX_VALUE;
    int step = 0;

    ScrollTask(LoopView in_loopView, int in_distance) {
        loopView = in_loopView;
        initialDistance = in_distance;
        remaining = Integer.MAX_VALUE;
        step = 0;
    }

    @Override
    public final void run() {
        // Integer.MAX_VALUE marks a task that has not run yet; the first run loads the starting
        // distance.
        if (remaining == Integer.MAX_VALUE) {
            remaining = initialDistance;
        }
        // For example, 25 remaining gives a step of 2 and leaves 23. Anything under 10 in size
        // truncates to 0 and becomes 1 or -1, so a distance of 3 takes three steps and then
        // finishes.
        step = (int) (0.1f * remaining);
        if (step == 0) {
            step = (remaining < 0) ? -1 : 1;
        }

        if (Math.abs(remaining) <= 0) {
            loopView.cancelScroll();
            loopView.handler.sendEmptyMessage(3000);
        } else {
            loopView.offset += step;
            loopView.handler.sendEmptyMessage(1000);
            remaining -= step;
        }
    }
}

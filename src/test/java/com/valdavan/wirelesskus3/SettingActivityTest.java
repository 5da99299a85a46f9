/*
 * Robolectric test of SettingActivity, started with a 5 GHz list and channel 149 selected. One
 * test drags and flings the LoopView wheel with synthetic touches, lets its scroll tasks run out
 * through settle, and checks selectedChannel and the result returned by the select button. The
 * other presses plus and minus and checks that the static MainActivity.maxFrames and its label
 * step through a wrapping cycle.
 */
package com.valdavan.wirelesskus3;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SettingActivity: the channel wheel (LoopView) and the cine length buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity start() {
        // The is5g and channel extras make the wheel show the 5G channel list with 149 already
        // selected.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("is5g", true).putExtra("channel", 149);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the wheel's timer tasks and their messages until it rests. */
    private static void settle(LoopView wheel) throws InterruptedException {
        // quiet counts consecutive 30 ms polls with no scroll task, and it resets whenever one
        // runs; three quiet polls in a row count as rest.
        for (int quiet = 0; quiet < 3; ) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            quiet = wheel.scrollTask == null ? quiet + 1 : 0;
        }
    }

    private static void touch(LoopView wheel, long down, long at, int action, float y) {
        // x is fixed at 100. All events of a gesture share one down time, so the wheel sees their
        // real spacing in time.
        MotionEvent event = MotionEvent.obtain(down, at, action, 100, y, 0);
        wheel.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void wheelShowsChannelAndSelectReturnsThePick() throws Exception {
        SettingActivity activity = start();
        LoopView wheel = activity.wheelView;
        assertEquals("5G CHANNEL 149", activity.channelList.get(wheel.getSelectedItem()));
        assertEquals(149, activity.selectedChannel);

        // A slow drag two items down brings "5G CHANNEL 44" to the middle.
        float pitch = wheel.itemHeight * wheel.density;
        long t = SystemClock.uptimeMillis();
        touch(wheel, t, t, MotionEvent.ACTION_DOWN, 50);
        // One second between events keeps the drag slow, so it stops where it is released. 2.2
        // items of drag snap to two items, leaving offset 0.
        touch(wheel, t, t + 1000, MotionEvent.ACTION_MOVE, 50 + pitch);
        touch(wheel, t, t + 2000, MotionEvent.ACTION_MOVE, 50 + 2.2f * pitch);
        touch(wheel, t, t + 3000, MotionEvent.ACTION_UP, 50 + 2.2f * pitch);
        settle(wheel);
        assertEquals(44, activity.selectedChannel);
        assertEquals(0, wheel.offset);

        // A fast upward fling carries the wheel on to later items.
        t = SystemClock.uptimeMillis();
        touch(wheel, t, t, MotionEvent.ACTION_DOWN, 200);
        // 90 px in 30 ms is about 3000 px/s, fast enough to fling the wheel past the release
        // point.
        touch(wheel, t, t + 10, MotionEvent.ACTION_MOVE, 170);
        touch(wheel, t, t + 20, MotionEvent.ACTION_MOVE, 140);
        touch(wheel, t, t + 30, MotionEvent.ACTION_UP, 110);
        settle(wheel);
        assertTrue(wheel.getSelectedItem() > 3);
        assertNotEquals(44, activity.selectedChannel);
        int picked = activity.selectedChannel;

        activity.findViewById(R.id.setting_select).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(picked, shadowOf(activity).getResultIntent().getIntExtra("channel", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void plusAndMinusCycleTheCineLength() {
        // maxFrames is static and may carry over from other tests, so it is reset to put the cycle
        // at a known start.
        MainActivity.maxFrames = 100;
        SettingActivity activity = start();
        TextView label = activity.findViewById(R.id.setting_video_max);
        // Plus steps 100, 200, 500, 1000 and then wraps back to 100.
        int[] cycle = {200, 500, 1000, 100};
        for (int frames : cycle) {
            activity.findViewById(R.id.setting_add).performClick();
            assertEquals(frames, MainActivity.maxFrames);
            assertEquals("" + frames, label.getText().toString());
        }
        // Minus wraps the other way: from 100 to 1000, then to 500.
        activity.findViewById(R.id.setting_minus).performClick();
        assertEquals(1000, MainActivity.maxFrames);
        activity.findViewById(R.id.setting_minus).performClick();
        assertEquals(500, MainActivity.maxFrames);
    }
}

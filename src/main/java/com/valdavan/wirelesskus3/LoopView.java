/*
 * A vertical wheel picker of strings. Its position is currentIndex plus a pixel offset. Touch
 * moves change offset directly, a fling hands it to FlingTask, and every release runs ScrollTask
 * to snap onto an item; finishScroll then folds offset into currentIndex and posts the pick. Both
 * tasks share one Timer and the single scrollTask slot, so starting one cancels the other. The
 * pitch between items is always twice the text size in px.
 */
package com.valdavan.wirelesskus3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wheel picker: the selected item sits between two lines in the middle, its neighbours above and
 * below. A drag or a fling moves the wheel by offset px from currentIndex; FlingTask and ScrollTask
 * run on a timer and signal through handler (LoopViewHandler). Every scroll ends snapped on an
 * item, and the item is reported through ItemSelectRunnable to the listener.
 */
public class LoopView extends View {

    /**
     * DRAG ends a drag without a fling; FLING ends a fling. Both snap to the nearest item.
     */
    public enum ScrollState {
        DRAG, FLING
    }

    Handler handler;
    GestureDetector gestureDetector;
    ItemSelectListener itemSelectListener;
    List<String> items = new ArrayList<>();
    /** Read by FlingTask: false, as here, holds a fling at the list's ends. */
    boolean looping = false;
    /** Pitch between items in dp; itemHeight * density is the pitch in px. */
    float itemHeight;
    float density;
    /** Text size in px. */
    float textSize;
    int currentIndex;
    /** Scroll position in px, relative to currentIndex; moved by touch, FlingTask and ScrollTask. */
    int offset;
    /** 0-based position of the channel in use (setChannelMode), drawn in green. */
    int activeIndex = -1;
    /**
     * Daemon Timer; its one background thread runs FlingTask and ScrollTask every 10 ms.
     */
    Timer timer = new Timer(true);
    TimerTask scrollTask;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Finger y at the last move, less the whole pixels already applied to offset.
     */
    float lastY;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new LoopViewHandler(this);
        gestureDetector = new GestureDetector(context, new FlingListener(this));
        density = getResources().getDisplayMetrics().density;
        // The 16 sp size reaches the paint and the pitch only through refresh, so refresh must
        // follow every setTextSize.
        setTextSize(16);
        refresh();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListener(ItemSelectListener listener) {
        itemSelectListener = listener;
    }

    public void setItems(List<String> list) {
        items = list;
    }

    /**
     * Size in sp; refresh applies it.
     */
    public void setTextSize(float size) {
        textSize = size * getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Takes the text size into the paint and the item pitch (twice the text height), then redraws.
     */
    public void refresh() {
        paint.setTextSize(textSize);
        // Worked: 16 sp at a scaled density and density of 2 gives textSize 32 px and itemHeight
        // 32 dp, so a 64 px pitch.
        itemHeight = textSize * 2f / density;
        invalidate();
    }

    /**
     * Marks the channel in use; position is 1-based in the list SettingActivity built for is5g.
     */
    public void setChannelMode(boolean is5g, int position) {
        // Position 0 gives -1, which no index matches, so no row is green.
        activeIndex = position - 1;
        invalidate();
    }

    /**
     * Shows the item at index and reports it, so it is the selection until the wheel moves.
     */
    public void setInitPosition(int index) {
        cancelScroll();
        currentIndex = index;
        offset = 0;
        invalidate();
        // Posted, so the listener hears of the pick on the UI thread after this call has returned.
        post(new ItemSelectRunnable(this));
    }

    /**
     * The item nearest the middle line, 0-based.
     */
    public int getSelectedItem() {
        // offset 90 over a 64 px pitch is 1.41, one item on; 100 is 1.56, two items on. The result
        // is clamped to the list, and an empty list gives 0.
        int index = currentIndex + Math.round(offset / (itemHeight * density));
        return Math.max(0, Math.min(items.size() - 1, index));
    }

    /**
     * Called by FlingListener with the vertical velocity (px/s); FlingTask moves the wheel.
     */
    void fling(float velocityY) {
        cancelScroll();
        scrollTask = new FlingTask(this, velocityY);
        // Runs at once and then every 10 ms until cancelled.
        timer.schedule(scrollTask, 0, 10);
    }

    /**
     * Stops the running FlingTask or ScrollTask.
     */
    void cancelScroll() {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
    }

    /**
     * A drag or fling has ended: ScrollTask moves the wheel onto the nearest item.
     */
    void setScrollState(ScrollState state) {
        cancelScroll();
        // rest is the part past a whole item. Moving back by rest lands on the item just passed,
        // moving on by pitch - rest on the next one, whichever is shorter. Worked with pitch 64:
        // offset 100 has rest 36, over 32, so it moves +28 to 128; offset -100 has rest -36 and
        // moves -28 to -128; offset 20 moves -20 to 0.
        int pitch = (int) (itemHeight * density);
        int rest = offset % pitch;
        int distance = -rest;
        if (Math.abs(rest) > pitch / 2) {
            distance = rest > 0 ? pitch - rest : -pitch - rest;
        }
        scrollTask = new ScrollTask(this, distance);
        timer.schedule(scrollTask, 0, 10);
    }

    /**
     * The wheel rests on an item: it becomes currentIndex and is reported.
     */
    void finishScroll() {
        currentIndex = getSelectedItem();
        offset = 0;
        invalidate();
        post(new ItemSelectRunnable(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A fling hands the wheel to FlingTask.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any scroll in progress, and offset stays where it stopped, so the
                // drag carries on from there.
                cancelScroll();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up brings the next items to the middle.
                int dy = (int) (lastY - event.getY());
                // Only whole pixels move offset; taking just those off lastY carries the fraction
                // into the next move.
                lastY -= dy;
                offset += dy;
                float pitch = itemHeight * density;
                // Clamps offset so the middle line never passes the first or last item: with
                // currentIndex 2 and a 64 px pitch, offset stays at -128 or above.
                offset = Math.max((int) (-currentIndex * pitch),
                        Math.min((int) ((items.size() - 1 - currentIndex) * pitch), offset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Every release snaps, a cancel included; an UP the gesture detector took as a
                // fling has already returned above.
                setScrollState(ScrollState.DRAG);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        float pitch = itemHeight * density;
        float centerY = getHeight() / 2f;
        int selected = getSelectedItem();
        // Unlike selected, nearest is not clamped and can lie outside the list; rows are counted
        // out from it.
        int nearest = currentIndex + Math.round(offset / pitch);
        // Enough rows to reach both edges: a 400 px view has centerY 200, and with a 64 px pitch
        // that is 4 rows each way around the middle one.
        int rows = (int) (centerY / pitch) + 1;
        for (int k = -rows; k <= rows; k++) {
            int index = nearest + k;
            float y = centerY + (index - currentIndex) * pitch - offset;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            // The active channel's green wins over the selection's white.
            paint.setColor(index == activeIndex ? Color.GREEN : (index == selected ? Color.WHITE : Color.GRAY));
            // Text is centred on y; its baseline sits a third of the text size below.
            canvas.drawText(items.get(index), getWidth() / 2f, y + textSize / 3f, paint);
        }
        paint.setColor(Color.LTGRAY);
        // Lines half a pitch above and below the centre frame the selected row.
        canvas.drawLine(0, centerY - pitch / 2, getWidth(), centerY - pitch / 2, paint);
        canvas.drawLine(0, centerY + pitch / 2, getWidth(), centerY + pitch / 2, paint);
    }
}

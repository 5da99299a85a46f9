/*
 * An image button that clicks as soon as a finger goes down and starts a fresh PressRepeatThread
 * with itself on each press. Each constructor makes the button its own touch listener. The
 * listener consumes every event, so the view's own touch handling never runs and the click on DOWN
 * is the only one. The pressed flag is true from DOWN until UP or any other action except MOVE.
 */
package com.valdavan.wirelesskus3;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class USImageButton extends androidx.appcompat.widget.AppCompatImageButton implements  View.OnTouchListener {
    protected boolean pressed = false;

    protected Handler handler = new ButtonClickHandler(this);

    public USImageButton(Context context) {
        super(context);
        this.setOnTouchListener(this);
    }

    public USImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(this);
    }

    public USImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                Log.d("TTT", "MOVE");
                // Returns before the switch ends, so pressed keeps its value while the finger
                // drags.
                return true;
            case MotionEvent.ACTION_DOWN:
                Log.d("TTT", "DOWN");
                pressed = true;
                performClick();
                // A new thread object is started on every DOWN.
                new PressRepeatThread(this).start();
                break;
            case MotionEvent.ACTION_UP:
                Log.d("TTT", "UP");
                // falls through
            default:
                pressed = false;
                break;
        }
        // Returning true for every action keeps the view's own handling from clicking a second
        // time on UP.
        return true;
    }

}

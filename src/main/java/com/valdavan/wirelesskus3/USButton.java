/*
 * A button that fires its click as soon as a finger goes down instead of on release, then starts a
 * fresh ButtonRepeater with itself. Each constructor registers the button as its own touch
 * listener. The pressed flag is true from DOWN until UP or any other action except MOVE.
 */
package com.valdavan.wirelesskus3;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class USButton extends androidx.appcompat.widget.AppCompatButton implements  View.OnTouchListener {
    /**
     * Protected, so subclasses and code in this package can read it; MOVE leaves it unchanged.
     */
    protected boolean pressed = false;

    protected Handler handler = new ButtonHandler(this);

    public USButton(Context context) {
        super(context);
        this.setOnTouchListener(this);
    }

    public USButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(this);
    }

    public USButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.d("TTT", "DOWN");
                pressed = true;
                performClick();
                // A new one is started on every DOWN, so two quick presses start two of them.
                new ButtonRepeater(this).start();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            // UP and every action not matched above, such as CANCEL, clear the flag.
            default:
                pressed = false;
                break;
        }
        // DOWN is taken here (it clicked above), so the button's own handling does not click
        // again on UP; the other actions still reach it.
        return action == MotionEvent.ACTION_DOWN;
    }

}

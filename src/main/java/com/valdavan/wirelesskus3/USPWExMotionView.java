/*
 * Gives PwExViewer its own view type for the spectrum; the bitmap, baseline and labels all come
 * from USPWMotionView.
 */
package com.valdavan.wirelesskus3;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The spectrum of PwExViewer, drawn as USPWMotionView draws it.
 */
public class USPWExMotionView extends USPWMotionView {

    public USPWExMotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

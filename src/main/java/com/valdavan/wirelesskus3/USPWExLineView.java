/*
 * Gives PwExViewer its own view type for the PW line; all drawing and state come from
 * USPWLineView.
 */
package com.valdavan.wirelesskus3;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The PW line and gate of PwExViewer, drawn as USPWLineView draws them.
 */
public class USPWExLineView extends USPWLineView {

    public USPWExLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

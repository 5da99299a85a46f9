/*
 * Pairs a scan frame with its own LayerManager of marks; either constructor creates a fresh empty
 * mark set, and the frame may stay null.
 */
package com.valdavan.wirelesskus3;

import app.ultrasound.render.ScanFrame;

public class FrameState {
    public ScanFrame frame;
    public LayerManager marks;

    public FrameState() {
        marks = new LayerManager();
    }

    public FrameState(ScanFrame s) {
        marks = new LayerManager();
        frame = s;
    }
}

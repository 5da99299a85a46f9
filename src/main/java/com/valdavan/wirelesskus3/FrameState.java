package com.valdavan.wirelesskus3;

import app.ultrasound.render.ScanFrame;

/**
 * Pairs a frame with its own layer set. The no-arg constructor leaves frame null.
 */
public class FrameState {
    public ScanFrame frame;
    public LayerManager state;

    public FrameState() {
        state = new LayerManager();
    }

    public FrameState(ScanFrame s) {
        state = new LayerManager();
        frame = s;
    }
}

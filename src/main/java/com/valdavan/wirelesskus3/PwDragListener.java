/*
 * Works in image coordinates from the PW_VIEW_DSCOR screen mapping and writes the result into the
 * current probe's ProbeSettings.
 */
package com.valdavan.wirelesskus3;

import android.view.MotionEvent;
import android.view.View;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.ProbeManager;
import app.ultrasound.render.ProbeSettings;

/**
 * Drags the PW gate: its line, sample and size are captured on down and each move applies the
 * total displacement from the down point.
 */
class PwDragListener implements View.OnTouchListener {
    private boolean dragging;
    private float downX, downY;
    final PwViewer owner;

    /**
     * startX, startY and startScale hold the probe's offset and scale as they were at the down
     * event.
     */
    protected int startX, startY, scale;
    protected int startScale;

    PwDragListener(PwViewer owner) {
        this.owner = owner;
        dragging = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent evt) {
        ProbeSettings probe;

        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                probe = (ProbeSettings)ProbeManager.getInstance(null).getCurrent();
                startX = probe.getOffsetX();
                startY = probe.getOffsetY();
                startScale = probe.getScale();
                downX = evt.getX();
                downY = evt.getY();
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = evt.getX(), y = evt.getY();

                AnnotationScreen dscor = AnnotationScreen.getInstance("PW_VIEW_DSCOR");
                // Both points go through toImage, so the delta is in image units and truncates
                // toward zero. A down at image (40, 100) and a move at (43.7, 112.2) give dx 3 and
                // dy 12, so offset X becomes startX+3.
                AnnotationScreen.CoordPoint sourcePoint = new AnnotationScreen.CoordPoint(downX, downY);
                sourcePoint = dscor.toImage(sourcePoint);

                AnnotationScreen.CoordPoint targetPoint = new AnnotationScreen.CoordPoint(x, y);
                targetPoint = dscor.toImage(targetPoint);

                int dx = (int)(targetPoint.x - sourcePoint.x);
                int dy = (int)(targetPoint.y - sourcePoint.y);

                probe = (ProbeSettings)ProbeManager.getInstance(null).getCurrent();

                probe.setOffsetX(startX + dx);
                // The size captured on down is passed back unchanged, so dragging moves the gate
                // without resizing it.
                probe.setPosition(startY + dy, startScale);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return false;
    }
}

/*
 * Pans the current probe image by dragging. A down event saves the probe offsets, the scale and
 * the touch point. Each move converts the down point and the current point to image coordinates
 * through the "PW_VIEW_DSCOR" screen and adds their difference to the saved offsets. Vertical
 * movement goes through setPosition together with the saved scale. Nothing happens when there are
 * no current settings, and every path returns false.
 */
package com.valdavan.wirelesskus3;

import android.view.MotionEvent;
import android.view.View;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.ProbeManager;
import app.ultrasound.render.ProbeSettings;

class PanTouchListener implements View.OnTouchListener {

    final PwExViewer owner;

    private boolean dragging;
    private float downX;
    private float downY;

    protected int startScale;
    protected int startX;
    protected int startY;
    protected int radius;

    PanTouchListener(PwExViewer el) {
        owner = el;

        dragging = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent evt) {
        ProbeManager manager = ProbeManager.getInstance(null);
        ProbeSettings settings = (ProbeSettings) manager.getCurrent();
        if (settings == null) {
            return false;
        }

        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The offsets are saved at the down, so each move is measured from the start of
                // the drag rather than added up. For example, startX 50 with image x moving from
                // 100 to 130 gives offsetX 80.
                startX = settings.getOffsetX();
                startY = settings.getOffsetY();
                startScale = settings.getScale();
                downX = evt.getX();
                downY = evt.getY();
                dragging = true;
                return false;

            case MotionEvent.ACTION_MOVE:
                float x = evt.getX();
                float y = evt.getY();

                AnnotationScreen scr = AnnotationScreen.getInstance("PW_VIEW_DSCOR");
                AnnotationScreen.CoordPoint begin = new AnnotationScreen.CoordPoint(downX, downY);
                begin = scr.toImage(begin);
                AnnotationScreen.CoordPoint end = new AnnotationScreen.CoordPoint(x, y);
                end = scr.toImage(end);

                // The cast truncates toward zero, so 12.9 becomes 12 and -3.7 becomes -3.
                int dx = (int) (end.x - begin.x);
                int dy = (int) (end.y - begin.y);
                settings.setOffsetX(startX + dx);
                settings.setPosition(startY + dy, startScale);
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }

        return false;
    }
}

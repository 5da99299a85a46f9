/*
 * Turns touches on the viewer into changes to the region held by the current ProbeSettings, but
 * only while the current report is ready; otherwise events go to the viewer's gesture detector.
 * Each gesture snapshots the region bounds and finger positions when it starts. Every move
 * rewrites the bounds from that snapshot plus the finger offset in image coordinates, so changes
 * do not pile up across moves. One finger pans, or resizes in size state. Two fingers pan or
 * resize depending on which change is larger, and the gestureReady flag chooses between the one-
 * and two-finger paths.
 */
package com.valdavan.wirelesskus3;

import android.view.MotionEvent;
import android.view.View;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.ImageReport;
import app.ultrasound.render.ProbeManager;
import app.ultrasound.render.ProbeSettings;

import java.util.Date;

/**
 * Pans or resizes the region held in ProbeSettings. Finger movement is converted to image coordinates
 * first.
 */
class ImageTouchListener implements View.OnTouchListener{
    /**
     * Viewer whose activity, gesture detector and sizeState this listener reads.
     */
    final EnhanceViewer view;
    private boolean pointerDown;
    private int pointerCount;
    /**
     * downX and downY anchor one-finger drags; firstX through secondY hold the finger pair that
     * two-finger moves are measured from.
     */
    private float downX,downY,firstX,firstY,secondX,secondY;
    /**
     * Region bounds captured when the current gesture, or its latest rebase, began.
     */
    private int startLeft,startTop,startRight,startBottom;
    /**
     * Time of the last two-finger rebase; it is set on each POINTER_DOWN.
     */
    private Date lastEventTime;
    /**
     * True while a one-finger drag may move the region. It is cleared when a second finger lands
     * and set again from another thread 100 ms after the return to one finger.
     */
    boolean gestureReady;

    ImageTouchListener(EnhanceViewer cl){
        view = cl;
        pointerDown = false;
        pointerCount = 0;
        gestureReady = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Two lookups of the current report: one through the activity for the ready check, and one
        // cast for the region bounds.
        ImageReport report = ProbeManager.getInstance(view.activity).getCurrent();
        // This cast throws if the report is not a ProbeSettings.
        ProbeSettings vs = (ProbeSettings)ProbeManager.getInstance(null).getCurrent();
        if( report == null || !report.isReady() ) {
            view.gestureDetector.onTouchEvent(ev);
            // Returning false here and at the end leaves the event unconsumed.
            return false;
        }

        // ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match whichever
        // finger moved.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerCount++;
                downX = ev.getX();
                downY = ev.getY();
                startLeft = vs.getLeft();
                startTop = vs.getTop();
                startRight = vs.getRight();
                startBottom = vs.getBottom();
                // Pointer indices 0 and 1 are taken as the pair, even when a third finger is the
                // one landing.
                firstX = ev.getX(0);
                firstY = ev.getY(0);
                secondX = ev.getX(1);
                secondY = ev.getY(1);
                lastEventTime = new Date();

                // From the second finger on, moves take the two-finger path.
                if( pointerCount > 1 ) gestureReady = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointerCount--;
                // Back to one finger: rebase the drag on the finger that stays so the region does
                // not jump. Single-finger drag resumes after 100 ms.
                if( pointerCount == 1 ){
                    // If index 0 lifts, the finger that stays is index 1; otherwise it is index 0.
                    // E.g. lifting index 1 of two keeps index 0.
                    int stays = ev.getActionIndex() == 0 ? 1 : 0;
                    downX = ev.getX(stays);
                    downY = ev.getY(stays);
                    startLeft = vs.getLeft();
                    startTop = vs.getTop();
                    startRight = vs.getRight();
                    startBottom = vs.getBottom();

                    new DelayedReadyThread(this).start();

                }
                break;
            case MotionEvent.ACTION_DOWN:
                startLeft = vs.getLeft();
                startTop = vs.getTop();
                startRight = vs.getRight();
                startBottom = vs.getBottom();
                downX = ev.getX();
                downY = ev.getY();
                pointerDown = true;
                // A fresh gesture resets the count and allows one-finger dragging at once.
                pointerCount = 1;
                gestureReady = true;
                break;
            case MotionEvent.ACTION_UP:
                // The snapshot is kept; the next ACTION_DOWN replaces it.
                pointerDown = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pointerDown = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // With gestureReady false, moves never reach the one-finger code, and with any
                // count other than two they change nothing, e.g. with three fingers or in the 100
                // ms after a finger lifts.
                if( ! gestureReady ) {
                    if (pointerCount == 2) {// two fingers: pan or resize

                        AnnotationScreen dscor = AnnotationScreen.getInstance("GENERAL_VIEW_DSCOR");
                        float fx1 = ev.getX(0);
                        float fy1 = ev.getY(0);
                        float fx2 = ev.getX(1);
                        float fy2 = ev.getY(1);
                        float fxC = (fx1 + fx2) / 2;
                        float fyC = (fy1 + fy2) / 2;
                        float fxC0 = (firstX + secondX) / 2;
                        float fyC0 = (firstY + secondY) / 2;
                        // origin_drag_distance is how far the midpoint moved and delta_distance
                        // how much the finger spread changed, both in screen pixels.
                        float origin_drag_distance = (float) Math.sqrt(Math.pow(fxC - fxC0, 2)
                                + Math.pow(fyC - fyC0, 2));
                        float fo_distance = (float) Math.sqrt(Math.pow(fx1 - fx2, 2)
                                + Math.pow(fy1 - fy2, 2));
                        float o_distance = (float) Math.sqrt(Math.pow(firstX - secondX, 2)
                                + Math.pow(firstY - secondY, 2));
                        float delta_distance = Math.abs(fo_distance - o_distance);
                        // A spread change over 80 px with fingers more than 100 px apart forces a
                        // resize. E.g. spread 200 to 300 with the midpoint moved 30 resizes, since
                        // 100 > 80 and 300 > 100; spread 200 to 210 with the midpoint moved 50
                        // pans, since 50 > 10.
                        if( delta_distance > 80 && fo_distance > 100 ) origin_drag_distance = 0;
                        if (origin_drag_distance > delta_distance) {
                            //start coord
                            AnnotationScreen.CoordPoint oBefore = new AnnotationScreen.CoordPoint((firstX + secondX) / 2, (firstY + secondY) / 2);
                            oBefore = dscor.toImage(oBefore);
                            //end coord
                            AnnotationScreen.CoordPoint oAfter = new AnnotationScreen.CoordPoint(fxC, fyC);
                            oAfter = dscor.toImage(oAfter);
                            // Offset in image coordinates, truncated toward zero by the int cast.
                            int x = (int) (oAfter.x - oBefore.x);
                            int y = (int) (oAfter.y - oBefore.y);

                            // Both setHorizontal arguments shift by x and the first setVertical
                            // argument by y; startBottom is passed unchanged.
                            vs.setHorizontal(startLeft + x, startTop + x);
                            vs.setVertical(startRight + y, startBottom);
                        } else {

                            AnnotationScreen.CoordPoint point1 = new AnnotationScreen.CoordPoint(firstX, firstY);
                            AnnotationScreen.CoordPoint point2 = new AnnotationScreen.CoordPoint(secondX, secondY);

                            point1 = dscor.toImage(point1);
                            point2 = dscor.toImage(point2);
                            AnnotationScreen.CoordPoint apoint1 = new AnnotationScreen.CoordPoint(fx1, fy1);
                            AnnotationScreen.CoordPoint apoint2 = new AnnotationScreen.CoordPoint(fx2, fy2);
                            apoint1 = dscor.toImage(apoint1);
                            apoint2 = dscor.toImage(apoint2);

                            // Change in horizontal and vertical finger separation in image
                            // coordinates; it is positive when the fingers spread.
                            int dwidth = (int) (Math.abs(apoint1.x - apoint2.x) - Math.abs(point1.x - point2.x));
                            int dheight = (int) (Math.abs(apoint1.y - apoint2.y) - Math.abs(point1.y - point2.y));

                            // Half of dwidth is taken from the first value and added to the second
                            // with int division, so dwidth 7 moves each by 3.
                            vs.setHorizontal(startLeft - dwidth / 2, startTop + dwidth / 2);
                            // The vertical change is applied only if startBottom + dheight stays
                            // above 20; otherwise the vertical bounds are left as they were.
                            if (startBottom + dheight > 20) {
                                vs.setVertical(startRight - dheight / 2, startBottom + dheight);
                            }
                        }
                        Date now = new Date();
                        // After more than 100 ms the reference positions and bounds are rebased to
                        // the current ones, so later moves are measured from here.
                        if (now.getTime() - lastEventTime.getTime() > 100) {
                            lastEventTime = now;
                            downX = ev.getX(0);
                            downY = ev.getY(0);
                            firstX = ev.getX(0);
                            firstY = ev.getY(0);
                            secondX = ev.getX(1);
                            secondY = ev.getY(1);

                            startLeft = vs.getLeft();
                            startTop = vs.getTop();
                            startRight = vs.getRight();
                            startBottom = vs.getBottom();
                        }
                    }
                    break;
                }
                // getX and getY read pointer index 0, while the anchor downX and downY may have
                // been moved by POINTER_UP to the finger that stays.
                float moveX = ev.getX();
                float moveY = ev.getY();
                AnnotationScreen dscor = AnnotationScreen.getInstance("GENERAL_VIEW_DSCOR");
                AnnotationScreen.CoordPoint start = new AnnotationScreen.CoordPoint(downX,downY);
                AnnotationScreen.CoordPoint end = new AnnotationScreen.CoordPoint(moveX,moveY);
                start = dscor.toImage(start);
                end = dscor.toImage(end);
                int x = (int) (end.x - start.x);
                int y = (int) (end.y - start.y);

                // In size state x is split across the horizontal pair and y grows startBottom,
                // with the same above-20 check; otherwise the region moves as in two-finger
                // panning.
                if (view.sizeState) {
                    vs.setHorizontal(startLeft - x/2,startTop + x/2);
                    if( startBottom + y > 20) vs.setVertical(startRight - y/2,startBottom + y);
                }else{
                    vs.setHorizontal(startLeft + x, startTop + x);
                    vs.setVertical(startRight+ y,startBottom);
                }
                break;

        }
        return false;
    }
}

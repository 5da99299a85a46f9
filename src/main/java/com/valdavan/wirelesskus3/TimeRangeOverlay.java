/*
 * Measures the time between two vertical cursors placed on a motion display. The first two
 * touch-downs create the start and end cursors. draw renders them as dashed lines with a
 * double-headed arrow between them, then drawTimeRange turns their x positions into percentage
 * indices into the current MotionData's dates and prints the difference in seconds. hitTest picks
 * which cursor, if any, a touch grabs, and getMarker hands that cursor out, so hitTest has to run
 * before getMarker returns anything.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.MotionData;

import java.util.Date;

/**
 * 时间范围测量功能
 */

public class TimeRangeOverlay extends SelectableLayer {
    /**
     * Null until placed by onTouchDown; nothing in this class sets them back to null, so once both
     * exist, further touch-downs add nothing.
     */
    protected Marker startCursor = null;
    protected Marker endCursor = null;

    /**
     * The cursor grabbed by the latest hitTest, or null; getMarker returns it.
     */
    protected Marker activeCursor = null;

    @Override
    public void reset() {
        // Clears the grab and the selection but keeps both cursors, so the measurement stays on
        // screen.
        activeCursor = null;
        selected = false;
    }

    @Override
    public void setImages(Bitmap bitmap, Bitmap selectedBitmap) {
        super.setImages(bitmap, selectedBitmap);

        // Runs after super.setImages so existing cursors pick up the image fields as they stand
        // afterwards.
        if (startCursor != null) {
            startCursor.bitmap = image;
            startCursor.selectedBitmap = selectedImage;
        }
        if (endCursor != null) {
            endCursor.bitmap = image;
            endCursor.selectedBitmap = selectedImage;
        }
    }

    private void drawTimeRange(Canvas canvas) {
        String timeRangeStr;
        // With either cursor missing, the label shows '--' seconds.
        if (startCursor == null || endCursor == null) {
            timeRangeStr = MyApplication.getAppContext().getResources().getString(R.string.human_bm_time) + "：--" + " " + MyApplication.getAppContext().getResources().getString(R.string.human_second);
        } else {
            // The time axis spans 70% of the width, starting at 15%; cursor positions become percentages of it
            int cursorLineLength = (int) ((float) canvas.getWidth() * 0.7f);
            int startRatio, endRatio, temp;
            // Example: on a 1000 px wide canvas, the axis is 700 px long and starts at 150. A
            // cursor at x = 500 gives (500 − 150) / 700 × 100 + 0.5 = 50.5, truncated to 50.
            // Positions outside the 15%–85% band give values below 0 or above 100, which are
            // passed on unchanged.
            startRatio = (int) ((startCursor.centerX - (float) canvas.getWidth() * 0.15f) / (float) cursorLineLength * 100f + 0.5f);
            endRatio = (int) ((endCursor.centerX - (float) canvas.getWidth() * 0.15f) / (float) cursorLineLength * 100f + 0.5f);
            // Swapping lets the cursors be placed in either order and still gives a start no later
            // than the end on the axis.
            if (endRatio < startRatio) {
                temp = endRatio;
                endRatio = startRatio;
                startRatio = temp;
            }

            MotionData motion = (MotionData) AppState.getInstance().currentData;
            Date startDate = motion.dates.getDate(startRatio);
            Date endDate = motion.dates.getDate(endRatio);
            // If either index yields no date, the label falls back to '--'.
            if (startDate != null && endDate != null) {
                // Rounds the millisecond gap to one decimal of a second: 2345 ms gives 23.45 + 0.5
                // = 23.95, truncated to 23, shown as 2.3.
                float timeRange = ((int) ((float) (endDate.getTime() - startDate.getTime()) / 1000f * 10f + 0.5f)) / 10f;
                timeRangeStr = MyApplication.getAppContext().getResources().getString(R.string.human_bm_time) + "：" + (timeRange) +
                        MyApplication.getAppContext().getResources().getString(R.string.human_second);
            } else {
                timeRangeStr = MyApplication.getAppContext().getResources().getString(R.string.human_bm_time) + "：--" + " " + MyApplication.getAppContext().getResources().getString(R.string.human_second);
            }
        }

        Paint paint = new Paint();
        paint.setColor(MyApplication.getAppContext().getResources().getColor(R.color.colorYellowDark));
        paint.setStrokeWidth(2);
        paint.setTextSize(LayerItem.textSize);

        // Printed in dark yellow, half an icon in from the region's left and one lineHeight below
        // its top.
        canvas.drawText(timeRangeStr, region.left + iconSize / 2f, region.top + lineHeight, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        if (selected) {
            // 给图层设置半透明背景
            Paint bgPaint = new Paint();
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setColor(0x7000FF00);
            canvas.drawRect(region.left, region.top, region.left + region.width,
                    region.top + region.height,
                    bgPaint);
        }

        // Each cursor becomes a dashed vertical line from 60% of the canvas height to the bottom,
        // with 10 px dashes and 10 px gaps. The end cursor is drawn only once a start cursor
        // exists.
        if (startCursor != null) {
            Paint mPaint = new Paint();
            mPaint.setStrokeWidth(2);
            mPaint.setColor(MyApplication.getAppContext().getResources().getColor(R.color.colorGreenDark));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10, 10}, 2));

            Path path = new Path();
            path.moveTo(startCursor.centerX, (float) canvas.getHeight() * 0.6f);
            path.lineTo(startCursor.centerX, canvas.getHeight());
            canvas.drawPath(path, mPaint);

            if (endCursor != null) {
                Path path1 = new Path();
                path1.moveTo(endCursor.centerX, (float) canvas.getHeight() * 0.6f);
                path1.lineTo(endCursor.centerX, canvas.getHeight());
                canvas.drawPath(path1, mPaint);

                // The end cursor's dashed line is drawn before this colour change, so both cursor
                // lines stay green and only the arrow turns yellow; the dash effect stays on for
                // the arrow.
                mPaint.setColor(MyApplication.getAppContext().getResources().getColor(R.color.colorYellowDark));

                // The arrow always runs left to right between the two cursors, whichever was
                // placed first.
                float start = startCursor.centerX < endCursor.centerX ? startCursor.centerX : endCursor.centerX;
                float end = startCursor.centerX < endCursor.centerX ? endCursor.centerX : startCursor.centerX;

                Path path2 = new Path();
                path2.moveTo(start, (float) canvas.getHeight() * 0.8f);
                path2.lineTo(end, (float) canvas.getHeight() * 0.8f);
                canvas.drawPath(path2, mPaint);

                // The four 20 px diagonal strokes form the arrowheads, pointing outward at each
                // end of the line at 80% height.
                Path path3 = new Path();
                path3.moveTo(start, (float) canvas.getHeight() * 0.8f);
                path3.lineTo(start + 20, (float) canvas.getHeight() * 0.8f - 20);
                canvas.drawPath(path3, mPaint);

                Path path4 = new Path();
                path4.moveTo(start, (float) canvas.getHeight() * 0.8f);
                path4.lineTo(start + 20, (float) canvas.getHeight() * 0.8f + 20);
                canvas.drawPath(path4, mPaint);

                Path path5 = new Path();
                path5.moveTo(end, (float) canvas.getHeight() * 0.8f);
                path5.lineTo(end - 20, (float) canvas.getHeight() * 0.8f - 20);
                canvas.drawPath(path5, mPaint);

                Path path6 = new Path();
                path6.moveTo(end, (float) canvas.getHeight() * 0.8f);
                path6.lineTo(end - 20, (float) canvas.getHeight() * 0.8f + 20);
                canvas.drawPath(path6, mPaint);
            }
        }

        // Drawn on every call, so the label shows even before any cursor exists.
        drawTimeRange(canvas);
    }

    @Override
    public boolean hasFourthMarker() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        // The layer only counts as selectable once both cursors are placed.
        return startCursor != null && endCursor != null;
    }

    /**
     * 选择测量的点位
     *
     * @param p 触摸点
     */
    @Override
    public void onTouchDown(AnnotationScreen.CoordPoint p) {
        // The first touch-down places the start cursor and the second the end cursor; later
        // touch-downs do nothing. Each new cursor takes the layer's current image pair and index,
        // and activeCursor is cleared so a placing touch does not report a grabbed cursor.
        if (startCursor == null) {
            startCursor = new Marker(p.x, p.y, index);
            startCursor.bitmap = image;
            startCursor.selectedBitmap = selectedImage;
            activeCursor = null;
        } else if (endCursor == null) {
            endCursor = new Marker(p.x, p.y, index);
            endCursor.bitmap = image;
            endCursor.selectedBitmap = selectedImage;
            activeCursor = null;
        }
    }

    @Override
    public LayerItem hitTest(AnnotationScreen.CoordPoint p) {
        // The end cursor is checked first, so when both are within reach the end cursor becomes
        // active. A cursor picked by an earlier hit does not count.
        activeCursor = null;
        if (endCursor != null) {
            // Only horizontal distance counts, so a touch anywhere up the cursor's vertical line
            // can grab it when it is within four times MyApplication.getMmPx() of the line.
            float dx = Math.abs(p.x - endCursor.centerX);
            float threshold = MyApplication.getMmPx() * 4.0f;
            if (dx < threshold) {
                activeCursor = endCursor;
            }
            if (activeCursor != null) {
                return this;
            }
        }
        if (startCursor != null) {
            float dx = Math.abs(p.x - startCursor.centerX);
            float threshold = MyApplication.getMmPx() * 4.0f;
            if (dx < threshold) {
                activeCursor = startCursor;
            }
            if (activeCursor != null) {
                return this;
            }
        }
        // A touch that misses both cursors but lands in the region selects the layer without
        // grabbing a cursor; a touch outside clears both.
        if (super.checkRegion(p)) {
            selected = true;
            return this;
        }

        selected = false;
        activeCursor = null;
        selected = false;
        return null;
    }

    @Override
    public Marker getMarker() {
        // Null unless the latest hitTest landed near a cursor.
        return activeCursor;
    }
}

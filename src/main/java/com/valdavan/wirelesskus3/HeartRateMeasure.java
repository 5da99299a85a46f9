/*
 * Marks two time points on a trace and reports a heart rate, assuming five beats between them. The
 * first two taps become markers, each drawn as a dashed vertical line over the lower 40% of the
 * canvas. Once both exist, four more lines split the span into fifths. drawBpmLabel maps the
 * marker x-positions to percent positions on the trace, looks up their timestamps in the current
 * MotionData, and turns the gap into beats per minute. hitTest matches markers by horizontal
 * distance only, preferring the second marker, then falls back to the label region.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Date;

import app.ultrasound.render.AnnotationScreen.CoordPoint;
import app.ultrasound.render.MotionData;

public class HeartRateMeasure extends SelectableLayer {
    protected SelectableLayer.Marker point1 = null;
    protected SelectableLayer.Marker point2 = null;
    protected SelectableLayer.Marker selectedMarker = null;

    @Override
    public void reset() {
        this.selectedMarker = null;
        this.selected = false;
    }

    @Override
    public void setImages(Bitmap icon, Bitmap selimage) {
        super.setImages(icon, selimage);
        if (this.point1 != null) {
            this.point1.bitmap = this.image;
            this.point1.selectedBitmap = this.selectedImage;
        }
        if (this.point2 != null) {
            this.point2.bitmap = this.image;
            this.point2.selectedBitmap = this.selectedImage;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The highlight is drawn first so the lines and label paint over it.
        if (this.selected) {
            Paint background = new Paint();
            background.setStyle(Paint.Style.FILL);
            background.setColor(0x7000FF00);
            canvas.drawRect(this.region.left, this.region.top, this.region.left + this.region.width, this.region.top + this.region.height, background);
        }
        if (this.point1 != null) {
            Paint paint = new Paint();
            paint.setStrokeWidth(2.0f);
            paint.setColor(MyApplication.getAppContext().getResources().getColor(R.color.colorGreenDark));
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(new DashPathEffect(new float[]{10.0f, 10.0f, 10.0f, 10.0f}, 2.0f));
            Path p = new Path();
            // Lines run from 60% of the canvas height to the bottom edge, ignoring the marker's y.
            p.moveTo(this.point1.centerX, ((float) canvas.getHeight()) * 0.6f);
            p.lineTo(this.point1.centerX, (float) canvas.getHeight());
            canvas.drawPath(p, paint);
            if (this.point2 != null) {
                Path p1 = new Path();
                p1.moveTo(this.point2.centerX, ((float) canvas.getHeight()) * 0.6f);
                p1.lineTo(this.point2.centerX, (float) canvas.getHeight());
                canvas.drawPath(p1, paint);
                paint.setColor(MyApplication.getAppContext().getResources().getColor(R.color.colorYellowDark));
                // four lines dividing the marked span into five beats
                float step = (this.point2.centerX - this.point1.centerX) / 5.0f;
                // step is negative when point2 lies left of point1, so the dividers still fall
                // between the two markers.
                for (int stepIndex = 1; stepIndex <= 4; stepIndex++) {
                    Path p2 = new Path();
                    p2.moveTo(this.point1.centerX + (((float) stepIndex) * step), ((float) canvas.getHeight()) * 0.6f);
                    p2.lineTo(this.point1.centerX + (((float) stepIndex) * step), (float) canvas.getHeight());
                    canvas.drawPath(p2, paint);
                }
            }
        }
        drawBpmLabel(canvas);
    }

    @Override
    public void onTouchDown(CoordPoint pt) {
        SelectableLayer.Marker marker;
        if (this.point1 == null) {
            this.point1 = new SelectableLayer.Marker(pt.x, pt.y, this.index);
            marker = this.point1;
        } else if (this.point2 == null) {
            this.point2 = new SelectableLayer.Marker(pt.x, pt.y, this.index);
            marker = this.point2;
        } else {
            return;
        }
        // The third and later taps return above, so only two markers ever get bitmaps here.
        marker.bitmap = this.image;
        marker.selectedBitmap = this.selectedImage;
        this.selectedMarker = null;
    }

    @Override
    public LayerItem hitTest(CoordPoint pt) {
        // Cleared up front so a miss on both markers leaves no stale selection.
        this.selectedMarker = null;
        if (this.point2 != null) {
            // Only x is compared, within four times MyApplication.getMmPx(), so a tap anywhere in
            // the line's column matches.
            if (Math.abs(pt.x - this.point2.centerX) < MyApplication.getMmPx() * 4.0f) {
                this.selectedMarker = this.point2;
            }
            if (this.selectedMarker != null) {
                return this;
            }
        }
        if (this.point1 != null) {
            if (Math.abs(pt.x - this.point1.centerX) < MyApplication.getMmPx() * 4.0f) {
                this.selectedMarker = this.point1;
            }
            if (this.selectedMarker != null) {
                return this;
            }
        }
        // A tap on the label region selects the whole layer with selectedMarker null.
        if (super.checkRegion(pt)) {
            this.selected = true;
            return this;
        }
        this.selected = false;
        this.selectedMarker = null;
        this.selected = false;
        return null;
    }

    private void drawBpmLabel(Canvas canvas) {
        String pulse;
        if (this.point1 == null || this.point2 == null) {
            pulse = MyApplication.getAppContext().getResources().getString(R.string.heart_beat) + "-- bpm（5）";
        } else {
            // marker positions as percent of the trace width (trace spans 15%..85% of the canvas)
            float traceWidth = (int) (((float) canvas.getWidth()) * 0.7f);
            // Rounded percent along the trace, with the trace taken as 70% of the canvas width
            // starting at 15%. Example: width 1000, x=500 gives (500−150)/700·100 + 0.5 = 50.5,
            // which becomes 50.
            int time1 = (int) ((this.point1.centerX - ((float) canvas.getWidth()) * 0.15f) / traceWidth * 100.0f + 0.5f);
            int time2 = (int) ((this.point2.centerX - ((float) canvas.getWidth()) * 0.15f) / traceWidth * 100.0f + 0.5f);
            // After the swap time1 ≥ time2, so d1 comes from the smaller position and d2 from the
            // larger.
            if (time2 >= time1) {
                int temp = time1;
                time1 = time2;
                time2 = temp;
            }
            MotionData dataSet = (MotionData) AppState.getInstance().currentData;
            Date d1 = dataSet.dates.getDate(time2);
            Date d2 = dataSet.dates.getDate(time1);
            // Missing dates or a zero gap show the placeholder instead of dividing by zero.
            if (d1 == null || d2 == null || d1.getTime() == d2.getTime()) {
                pulse = MyApplication.getAppContext().getResources().getString(R.string.heart_beat) + "-- bpm（5）";
            } else {
                // bpm = 5 beats / minutes between the dates. Example: 3000 ms is 0.05 min, giving
                // 100 bpm. Equal dates show the placeholder above.
                pulse = MyApplication.getAppContext().getResources().getString(R.string.heart_beat) + ((int) ((5.0f / ((d2.getTime() - d1.getTime()) / 1000.0f / 60.0f)) + 0.5f)) + "bpm（5）";
            }
        }
        Paint paint = new Paint();
        paint.setColor(MyApplication.getAppContext().getResources().getColor(R.color.colorYellowDark));
        paint.setStrokeWidth(2.0f);
        paint.setTextSize(LayerItem.textSize);
        // The label sits half an icon right of region.left, one lineHeight down.
        canvas.drawText(pulse, this.region.left + (LayerItem.iconSize / 2.0f), this.region.top + LayerItem.lineHeight, paint);
    }

    @Override
    public SelectableLayer.Marker getMarker() {
        return this.selectedMarker;
    }

    @Override
    public boolean isSelectable() {
        // Selectable only once both markers exist.
        return this.point1 != null && this.point2 != null;
    }

    @Override
    public boolean hasSecondMarker() {
        return true;
    }
}

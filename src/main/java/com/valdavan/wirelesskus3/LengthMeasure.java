/*
 * Measures the straight-line distance between two point markers placed by the first two touches;
 * later touches are ignored. hitTest tries the end marker, then the start marker, then the label
 * region, and stores the result in selectedMarker. draw uses that field to highlight a marker and
 * getMarker returns it. measureLength turns the pixel distance into a scaled value, which
 * GestationalAgeMarker reuses for its own label.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import app.ultrasound.render.AnnotationScreen.CoordPoint;

import java.text.DecimalFormat;

public class LengthMeasure extends SelectableLayer{
    protected Marker startMarker = null;
    protected Marker endMarker = null;
    /**
     * The marker picked by the last hitTest, or null.
     */
    protected Marker selectedMarker = null;

    @Override
    public void reset(){
        selectedMarker = null;
        this.selected = false;
    }

    @Override
    public void setImages(Bitmap bmp, Bitmap selBmp){
        // Markers copy the bitmaps only when they are created, so existing ones are updated here.
        super.setImages(bmp, selBmp);
        if (startMarker != null) {
            startMarker.bitmap = image;
            startMarker.selectedBitmap = selectedImage;
        }
        if (endMarker != null) {
            endMarker.bitmap = image;
            endMarker.selectedBitmap = selectedImage;
        }
    }

    @Override
    public void draw(Canvas canvas){
        // The dashed connector appears only once both markers exist; a lone start marker is drawn
        // without it.
        if (startMarker != null && endMarker != null) {
            Paint paint = new Paint();
            paint.setStrokeWidth(2f);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(new DashPathEffect(new float[]{10,10,10,10}, 1));
            Path path = new Path();
            path.moveTo(startMarker.centerX, startMarker.centerY);
            path.lineTo(endMarker.centerX, endMarker.centerY);
            canvas.drawPath(path, paint);
        }

        // Markers are drawn after the line so they sit on top of it, and each is told whether it
        // is the selected one.
        if (startMarker != null)
            startMarker.draw(canvas, (startMarker == selectedMarker));
        if (endMarker != null) {
            endMarker.draw(canvas, (endMarker == selectedMarker));
        }
        this.drawLabels(canvas);
    }

    @Override
    public void onTouchDown(CoordPoint point){
        Marker m = null;
        // Only the first two touches create markers, and each new marker clears the current
        // selection.
        if (startMarker == null) {
            m = new Marker(point.x,point.y,index);
            startMarker = m;
        } else if (endMarker == null){
            m = new Marker(point.x,point.y,index);
            endMarker = m;
        } else
            return;
        m.bitmap = image;
        m.selectedBitmap = selectedImage;
        selectedMarker = null;
    }

    @Override
    public LayerItem hitTest(CoordPoint point){
        // checkHit's result is assigned directly, so a miss on endMarker resets selectedMarker to
        // null before startMarker is tried; the end marker wins where both are hit.
        if (endMarker != null) {
            selectedMarker = endMarker.checkHit(point);
            if (selectedMarker != null)
                return this;
        }
        if (startMarker != null) {
            selectedMarker = startMarker.checkHit(point);
            if (selectedMarker != null)
                return this;
        }
        // When no marker is hit, a touch inside the label region selects the whole item; otherwise
        // selection is cleared and null is returned.
        if (super.checkRegion(point)) {
            this.selected = true;
            return this;
        } else {
            this.selected = false;
            selectedMarker = null;
        }
        this.selected = false;
        return null;
    }

    public void drawLabels(Canvas canvas){
        if (selected) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x7000FF00);
            canvas.drawRect(region.left, region.top, region.left + region.width, region.top + region.height, paint);
        }

        float bitmapWidth = image.getWidth();
        float bitmapHeight = image.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(LayerItem.iconSize / 2 / bitmapWidth, LayerItem.iconSize / 2 / bitmapHeight);
        Bitmap bitmap = Bitmap.createBitmap(image, 0, 0, (int)bitmapWidth, (int)bitmapHeight, matrix, true);
        canvas.drawBitmap(bitmap, region.left + LayerItem.iconSize / 2, region.top, null);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2f);
        paint.setTextSize(LayerItem.textSize);
        // Two decimals, e.g. 7.5 becomes 7.50.
        DecimalFormat df = new DecimalFormat("##0.00");
        String lt = MyApplication.getAppContext().getResources().getString(R.string.human_length);
        String tag = lt + ": " + df.format(measureLength()) + "mm";
        canvas.drawText(tag, region.left + LayerItem.iconSize, region.top + LayerItem.lineHeight, paint);
    }

    @Override
    public Marker getMarker(){
        return selectedMarker;
    }

    @Override
    public boolean isSelectable(){
        // The item becomes selectable only after both markers exist.
        return (startMarker != null && endMarker != null);
    }

    @Override
    public boolean isDraggable(){
        // Returning false keeps ElementGroup.findFocusedChild from picking this item, or any
        // subclass that does not override this method.
        return false;
    }

    /**
     * Returns the pixel distance times scale, or 0 until both markers exist; markers at (0,0) and
     * (30,40) with scale 0.2 give 50 × 0.2 = 10.0.
     */
    protected float measureLength(){
        float distance = 0;
        if (startMarker != null && endMarker != null){
            float dx = (startMarker.centerX - endMarker.centerX);
            float dy = (startMarker.centerY - endMarker.centerY);
            distance = (float)Math.sqrt(dx * dx + dy * dy) * scale;
        }
        return distance;
    }
}

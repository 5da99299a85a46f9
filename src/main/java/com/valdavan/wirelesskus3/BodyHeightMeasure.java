/*
 * Measures a vertical distance between two horizontal guide lines placed by touches. The first
 * onTouchDown sets topMarker and the second sets bottomMarker; later touches are ignored. hitTest
 * picks a line by its Y distance from the touch, or else the label region. draw renders the dashed
 * lines, a short stroke at the region corner and the label whose value comes from measureHeight.
 * selectedMarker is the state that hitTest writes, draw and getMarker read, and reset clears.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import app.ultrasound.render.AnnotationScreen.CoordPoint;

import java.text.DecimalFormat;

public class BodyHeightMeasure extends SelectableLayer{
    /**
     * Set by the first touch; nothing keeps it above bottomMarker, so measureHeight takes an
     * absolute difference.
     */
    protected Marker topMarker = null;
    protected Marker bottomMarker = null;
    /**
     * The line chosen by the last hitTest, or null; draw colors it with colorGreenDark and
     * getMarker returns it.
     */
    protected Marker selectedMarker = null;

    @Override
    public void reset(){
        selectedMarker = null;
        this.selected = false;
    }

    @Override
    public void setImages(Bitmap bmp, Bitmap selBmp){
        // onTouchDown copies image and selectedImage only when it creates a marker, so markers
        // already placed must be given the new bitmaps here.
        super.setImages(bmp, selBmp);
        if (topMarker != null) {
            topMarker.bitmap = image;
            topMarker.selectedBitmap = selectedImage;
        }
        if (bottomMarker != null) {
            bottomMarker.bitmap = image;
            bottomMarker.selectedBitmap = selectedImage;
        }
    }

    @Override
    public void draw(Canvas canvas){
        Paint paint = new Paint();
        paint.setStrokeWidth(2f);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // Dashes are 10 px on and 10 px off, with a phase of 1.
        paint.setPathEffect(new DashPathEffect(new float[]{10,10,10,10}, 1));

        // One Paint serves both lines, so each branch sets the color before drawing.
        if (topMarker != null) {
            if (selectedMarker == topMarker)
                paint.setColor(MyApplication.getAppContext().getResources().getColor(R.color.colorGreenDark));
            else
                paint.setColor(Color.WHITE);
            Path path = new Path();
            // Each line spans the middle 70% of the canvas width at the marker's Y, and marker X
            // is ignored; on a 1000 px canvas it runs from x = 150 to x = 850.
            path.moveTo(canvas.getWidth() * 0.15f, topMarker.centerY);
            path.lineTo(canvas.getWidth() * 0.85f, topMarker.centerY);
            canvas.drawPath(path, paint);
        }
        if (bottomMarker != null) {
            if (selectedMarker == bottomMarker)
                paint.setColor(MyApplication.getAppContext().getResources().getColor(R.color.colorGreenDark));
            else
                paint.setColor(Color.WHITE);

            Path path = new Path();
            path.moveTo(canvas.getWidth() * 0.15f, bottomMarker.centerY);
            path.lineTo(canvas.getWidth() * 0.85f, bottomMarker.centerY);
            canvas.drawPath(path, paint);
        }
        // This stroke is still dashed because the path effect stays on the paint. It runs from the
        // region's top-left corner one iconSize down and to the right.
        paint.setColor(MyApplication.getAppContext().getResources().getColor(R.color.colorYellowDark));
        Path path = new Path();
        path.moveTo(region.left, region.top);
        path.lineTo(region.left + LayerItem.iconSize, region.top + LayerItem.iconSize);
        canvas.drawPath(path, paint);
        this.drawLabels(canvas);
    }

    @Override
    public void onTouchDown(CoordPoint point){
        Marker m = null;
        // A marker is created at most twice; once both exist the method returns before touching
        // the selection.
        if (topMarker == null) {
            m = new Marker(point.x,point.y,index);
            topMarker = m;
        } else if (bottomMarker == null){
            m = new Marker(point.x,point.y,index);
            bottomMarker = m;
        } else
            return;
        m.bitmap = image;
        m.selectedBitmap = selectedImage;
        // A new marker clears the line selection, so the next hitTest decides again.
        selectedMarker = null;
    }

    @Override
    public LayerItem hitTest(CoordPoint point){
        // Bottom is tested first, so it wins when both lines are within reach. The tolerance is 4
        // × getMmPx() in Y only, and X is ignored. An earlier pick does not count.
        selectedMarker = null;
        if (bottomMarker != null) {
            // For example, if getMmPx() returns 10, a line catches touches less than 40 px above
            // or below it.
            if (Math.abs(point.y - bottomMarker.centerY) < MyApplication.getMmPx() * 4)
                selectedMarker = bottomMarker;
            if (selectedMarker != null)
                return this;
        }
        if (topMarker != null) {
            if (Math.abs(point.y - topMarker.centerY) < MyApplication.getMmPx() * 4)
                selectedMarker = topMarker;
            if (selectedMarker != null)
                return this;
        }
        // When no line is hit, a touch inside the label region selects the whole item. Outside it
        // the selection is cleared, and null tells the caller nothing here was hit.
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
        // A translucent green fill over the region shows that the item is selected.
        if (selected) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x7000FF00);
            canvas.drawRect(region.left, region.top, region.left + region.width, region.top + region.height, paint);
        }

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2f);
        paint.setTextSize(LayerItem.textSize);
        // The pattern always shows two decimals and at least one integer digit, e.g. 12.5 becomes
        // 12.50 and 0.333 becomes 0.33.
        DecimalFormat df = new DecimalFormat("##0.00");
        String bmHeight = MyApplication.getAppContext().getResources().getString(R.string.human_bm_height);
        String tag = bmHeight + ": " + df.format(measureHeight()) + "mm";
        canvas.drawText(tag, region.left + LayerItem.iconSize, region.top + LayerItem.lineHeight, paint);
    }

    @Override
    public Marker getMarker(){
        return selectedMarker;
    }

    @Override
    public boolean isSelectable(){
        // The item becomes selectable only after both lines exist.
        return (topMarker != null && bottomMarker != null);
    }

    @Override
    public boolean hasAngle(){
        // Returning true lets ElementGroup.findEditingChild pick this item.
        return true;
    }

    /**
     * Returns the Y gap in pixels times scale, or 0 until both lines are placed; lines at y = 200
     * and y = 350 with scale 0.1 give 15.0.
     */
    protected float measureHeight(){
        float distance = 0;
        if (topMarker != null && bottomMarker != null){
            distance = (float)Math.abs((topMarker.centerY - bottomMarker.centerY)) * scale;
        }
        return distance;
    }
}

/*
 * Lets the user place two markers on an image and shows a heart rate derived from their horizontal
 * gap. onTouchDown places the start marker on the first touch and the end marker on the second,
 * and ignores later touches. hitTest decides which marker, if any, is selected, and draw renders
 * dashed guide lines, both markers and a readout. The marker fields, selectedMarker and the
 * inherited selected flag are shared between touch handling, hit testing and drawing. The layer
 * reports itself selectable only once both markers exist.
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

public class HeartRateMarkerView extends SelectableLayer {

    protected Marker startMarker = null;
    protected Marker endMarker = null;
    /**
     * Holds startMarker, endMarker or null; hitTest sets it, and draw and getMarker read it to
     * highlight or hand out the chosen marker.
     */
    protected Marker selectedMarker = null;

    @Override
    public void reset() {
        selectedMarker = null;
        selected = false;
    }

    @Override
    public void setImages(Bitmap image, Bitmap selectedImage) {
        super.setImages(image, selectedImage);
        // Markers that already exist take both new bitmaps.
        if(startMarker != null){
            startMarker.bitmap = this.image;
            startMarker.selectedBitmap = this.selectedImage;
        }
        if(endMarker != null){
            endMarker.bitmap = this.image;
            endMarker.selectedBitmap = this.selectedImage;
        }

    }

    /**
     * Draws the readout block: a translucent green box over region when the whole layer is
     * selected, then the icon, then the rate text one lineHeight below region top and one iconSize
     * in from its left edge.
     */
    private void drawHeartRate(Canvas canvas){
        if(selected){
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(0x7000FF00);
            canvas.drawRect(region.left, region.top,
                    region.left + region.width,
                    region.top + region.height, p);
        }

        float imgWidth = image.getWidth(), imgHeight = image.getHeight();
        Matrix matrix = new Matrix();
        // The icon is shrunk to half of iconSize on each side and drawn half an iconSize in from
        // region left; the scaled copy is rebuilt from the current image on every draw.
        matrix.setScale(LayerItem.iconSize / 2f / imgWidth,
                LayerItem.iconSize / 2f / imgHeight);
        Bitmap scaled = Bitmap.createBitmap(image, 0, 0, (int) imgWidth,
                (int) imgHeight, matrix, true);
        canvas.drawBitmap(scaled,region.left + LayerItem.iconSize / 2f, region.top, null);

        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setStrokeWidth(2);
        p.setTextSize(LayerItem.textSize);
        // Adding 0.5 before the int cast rounds a positive rate to the nearest whole number, for
        // example 59.6 becomes 60; with fewer than two markers getHeartRate gives 0, so the text
        // shows 0.
        int hr = (int)(getHeartRate() + 0.5f);
        StringBuilder text = new StringBuilder(MyApplication.getAppContext().getString(R.string.heart_beat) + hr + "bpm（2）");
        canvas.drawText(text.toString(), region.left + LayerItem.iconSize, region.top + LayerItem.lineHeight, p);
    }

    @Override
    public void draw(Canvas canvas) {
        if(startMarker != null){
            Paint p = new Paint();
            p.setStrokeWidth(1);
            p.setColor(Color.WHITE);
            p.setStyle(Paint.Style.STROKE);
            // The dashed guide lines run from 60% of the canvas height down to its bottom, for
            // example from y 600 to 1000 on a canvas 1000 high.
            p.setPathEffect(new DashPathEffect(new float[]{10f, 10f, 10f, 10f}, 1f));

            //draw line

            Path l = new Path();
            l.moveTo(startMarker.centerX, canvas.getHeight() * 0.6f);
            l.lineTo(startMarker.centerX, canvas.getHeight());

            // The same paint is reused, so the start line turns green only while the start marker
            // is the selected one.
            if(selectedMarker == startMarker)
                p.setColor(Color.GREEN);
            canvas.drawPath(l, p);


            if(endMarker != null){
                l = new Path();
                // The middle line sits halfway between the two markers, for example at x 200 for
                // markers at 100 and 300, and it is always drawn white.
                l.moveTo((startMarker.centerX + endMarker.centerX) / 2, canvas.getHeight() * 0.6f);
                l.lineTo((startMarker.centerX + endMarker.centerX) / 2, canvas.getHeight());
                p.setColor(Color.WHITE);
                canvas.drawPath(l, p);
                l = new Path();
                l.moveTo(endMarker.centerX, canvas.getHeight() * 0.6f);
                l.lineTo(endMarker.centerX, canvas.getHeight());

                if(selectedMarker == endMarker)
                    p.setColor(Color.GREEN);
                else
                    p.setColor(Color.WHITE);

                canvas.drawPath(l, p);

            }
        }

        // Markers are drawn after the lines so their icons sit on top, each in its selected look
        // when it matches selectedMarker.
        if(startMarker != null)
            startMarker.draw(canvas, startMarker == selectedMarker);
        if(endMarker != null)
            endMarker.draw(canvas, endMarker == selectedMarker);

        // The readout is drawn last and even before any marker is placed, in which case it shows a
        // rate of 0.
        drawHeartRate(canvas);
    }

    @Override
    public void onTouchDown(CoordPoint point) {
        if (startMarker == null) {
            // The new marker uses the current image pair, and selectedMarker is cleared so a fresh
            // placement starts unselected.
            startMarker = new Marker(point.x, point.y, index);
            startMarker.bitmap = image;
            startMarker.selectedBitmap = selectedImage;
            selectedMarker = null;
        } else {
            // Once both markers exist, further touches change nothing here.
            if (endMarker != null)
                return;
            endMarker = new Marker(point.x, point.y, index);
            endMarker.bitmap = image;
            endMarker.selectedBitmap = selectedImage;
            selectedMarker = null;
        }
    }

    @Override
    public LayerItem hitTest(CoordPoint point) {
        // The end marker is tested before the start marker, so where the two overlap a touch
        // selects the end one.
        if(endMarker != null){
            selectedMarker = endMarker.checkHit(point);
            if(selectedMarker != null)
                return this;
        }
        if(startMarker != null){
            selectedMarker = startMarker.checkHit(point);
            if(selectedMarker != null)
                return this;
        }
        // With no marker hit, a touch inside the readout region selects the whole layer with no
        // marker chosen; anywhere else both selections are cleared and null is returned.
        if(super.checkRegion(point)){
            selected = true;
            return this;
        }else {
            selected = false;
            selectedMarker = null;
        }
        selected = false;
        return null;
    }

    @Override
    public Marker getMarker(){
        return selectedMarker;
    }

    @Override
    public boolean isSelectable() {
        return startMarker != null && endMarker != null;
    }

    protected float getHeartRate(){
        // The absolute difference makes the result the same whichever marker lies further left.
        if(startMarker != null && endMarker != null){
            float heartRateDistance = Math.abs(startMarker.centerX - endMarker.centerX);
            // Rate = 2 / (distance / pxPerSecond) * 60. For example, distance 100 and pxPerSecond 50 give 2 /
            // 2 * 60 = 60. A zero distance gives positive infinity.
            return 2f / (heartRateDistance / pxPerSecond) * 60f;
        }

        return 0;
    }
}

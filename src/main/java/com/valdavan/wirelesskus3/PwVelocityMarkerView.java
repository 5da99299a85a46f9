/*
 * Lets the user place one marker on a velocity trace and shows the velocity at that point. The
 * first touch creates the marker and later touches are ignored. hitTest chooses the marker or the
 * whole readout block, and draw renders a green guide for a selected marker, the marker itself and
 * the readout. The velocity comes from the marker's height above a baseline set by the inherited
 * baseLineIndex and scale.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import java.text.DecimalFormat;

import app.ultrasound.render.AnnotationScreen.CoordPoint;

public class PwVelocityMarkerView extends SelectableLayer {

    protected Marker marker = null;
    /**
     * Either the placed marker or null; set by hitTest and compared in draw to show the highlight.
     */
    protected Marker selectedMarker = null;

    @Override
    public void reset() {
        // Clears only selection; a placed marker is kept.
        selectedMarker = null;
        selected = false;
    }

    @Override
    public void setImages(Bitmap image, Bitmap selectedImage) {
        super.setImages(image, selectedImage);
        if(marker != null){
            marker.bitmap = this.image;
            marker.selectedBitmap = this.selectedImage;
        }
    }

    /**
     * Draws an optional translucent green box when the layer is selected, the icon at half of
     * iconSize, and one text row a lineHeight below region top.
     */
    private void drawPwVelocity(Canvas canvas){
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
        matrix.setScale(LayerItem.iconSize / 2f / imgWidth,
                LayerItem.iconSize / 2f / imgHeight);
        Bitmap scaled = Bitmap.createBitmap(image, 0, 0, (int) imgWidth,
                (int) imgHeight, matrix, true);
        canvas.drawBitmap(scaled,region.left + LayerItem.iconSize / 2f, region.top, null);

        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setStrokeWidth(2);
        p.setTextSize(LayerItem.textSize);
        String text = null;
        if(marker != null){
            DecimalFormat df = new DecimalFormat("##0.00");
            // Velocity = (canvas height * (0.6 + baseLineIndex / 10) - centerY) * scale. For example,
            // height 1000, baseLineIndex 0, centerY 400 and scale 0.05 give 15.00. Points below the
            // baseline read negative.
            float velc = (canvas.getHeight() * (0.6f + baseLineIndex / 10f) - marker.centerY) * scale;
            text = MyApplication.getAppContext().getString(R.string.human_pw_velocity) + ": " + df.format(velc) + "cm/s";
        }else {
            // With no marker placed the readout shows a fixed zero value rather than a computed
            // one.
            text = MyApplication.getAppContext().getString(R.string.human_pw_velocity) + ": 0.0" + " cm/s";
        }

        canvas.drawText(text, region.left + LayerItem.iconSize, region.top + LayerItem.lineHeight, p);
    }

    @Override
    public void draw(Canvas canvas) {
        if(marker != null){
            Paint p = new Paint();
            p.setStrokeWidth(1);
            p.setColor(Color.WHITE);
            p.setStyle(Paint.Style.STROKE);
            p.setPathEffect(new DashPathEffect(new float[]{10f, 10f, 10f, 10f}, 1f));

            // A selected marker gets a green dashed horizontal guide at its height, from 15% of
            // the canvas width to 85% minus 140 pixels, for example x 150 to 710 when the width is
            // 1000.
            if(selectedMarker == marker)
            {

                p.setColor(Color.GREEN);
                Path t1 = new Path();
                t1.moveTo(canvas.getWidth() * 0.15f, marker.centerY);
                t1.lineTo(canvas.getWidth() * 0.85f- 140, marker.centerY);
                canvas.drawPath(t1, p);
            }

        }

        if(marker != null)
            marker.draw(canvas, marker == selectedMarker);

        // The readout is drawn on every call, including before the marker is placed.
        drawPwVelocity(canvas);
    }

    @Override
    public void onTouchDown(CoordPoint point) {
        // Only the first touch creates the marker, using the current image pair and starting
        // unselected; any later touch does nothing.
        if (marker == null) {
            marker = new Marker(point.x, point.y, index);
            marker.bitmap = image;
            marker.selectedBitmap = selectedImage;
            selectedMarker = null;
        }
    }

    @Override
    public LayerItem hitTest(CoordPoint point) {
        if(marker != null){
            selectedMarker = marker.checkHit(point);
            if(selectedMarker != null)
                return this;
        }

        // With the marker not hit, a touch inside the readout region selects the whole layer;
        // anywhere else both selections are cleared and null is returned.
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
        return marker != null;
    }
}

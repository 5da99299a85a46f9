/*
 * Lets the user place a start marker and an end marker on a velocity trace, and shows the two
 * velocities at those points together with two ratios built from them. onTouchDown places the
 * start marker on the first touch and the end marker on the second. hitTest chooses the selected
 * marker or the whole layer, and draw renders guide lines, markers and, once both markers exist,
 * the readout. Velocities are read from each marker's vertical distance to a baseline set by the
 * inherited baseLineIndex and scale. The layer becomes selectable only when both markers are
 * placed.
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

public class PwSdRiMarkerView extends SelectableLayer {

    protected Marker startMarker = null;
    protected Marker endMarker = null;
    /**
     * Holds startMarker, endMarker or null; hitTest writes it, and draw uses it to pick which
     * marker gets the green guide and highlight.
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
     * Draws the readout block: an optional translucent green box when the layer is selected, the
     * icon at half of iconSize, and four text rows at 0.7, 1.4, 2.1 and 2.8 lineHeights below
     * region top.
     */
    private void drawPwSdRi(Canvas canvas){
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
        // The pattern gives at least one integer digit and exactly two decimals, for example 0.5
        // becomes "0.50" and 123.456 becomes "123.46".
        DecimalFormat df = new DecimalFormat("##0.00");
        String text = null;
        if(startMarker != null && endMarker != null){
            // A velocity is the marker's height above a baseline at canvas height * (0.6 +
            // baseLineIndex / 10), times scale. For example, height 1000 and baseLineIndex 1 put the
            // baseline at 700. With centerY 500 and scale 0.1 that gives 20. Points below the
            // baseline give negative values.
            float ps = (canvas.getHeight() * (0.6f + baseLineIndex / 10f) - startMarker.centerY) * scale;
            float ed = (canvas.getHeight() * (0.6f + baseLineIndex / 10f) - endMarker.centerY) * scale;
            text = MyApplication.getAppContext().getString(R.string.human_pw_sd_ps) + ": " + df.format(ps) + "cm/s";
            canvas.drawText(text, region.left + LayerItem.iconSize, (float) (region.top + LayerItem.lineHeight * 0.7), p);
            text = MyApplication.getAppContext().getString(R.string.human_pw_sd_ed) + ": " + df.format(ed) + "cm/s";
            canvas.drawText(text, region.left + LayerItem.iconSize, (float) (region.top + LayerItem.lineHeight * 1.4), p);
            // The first ratio is |ps / ed|; for example ps 20 and ed 5 give 4.00.
            text = MyApplication.getAppContext().getString(R.string.human_pw_sd) + ": " + df.format(Math.abs(ps / ed));
            canvas.drawText(text, region.left + LayerItem.iconSize, (float) (region.top + LayerItem.lineHeight * 2.1), p);
            // The second ratio is |(ps - ed) / ps|; with ps 20 and ed 5 that is 15 / 20 = 0.75.
            text = MyApplication.getAppContext().getString(R.string.human_pw_ri) + ": " + df.format(Math.abs((ps - ed) / ps));
            canvas.drawText(text, region.left + LayerItem.iconSize, (float) (region.top + LayerItem.lineHeight * 2.8), p);
        }else {
            // Without both markers every row shows zero in fixed text instead of a computed value.
            text = MyApplication.getAppContext().getString(R.string.human_pw_sd_ps) + ": 0.0 cm/s";
            canvas.drawText(text, region.left + LayerItem.iconSize, (float) (region.top + LayerItem.lineHeight * 0.7), p);
            text = MyApplication.getAppContext().getString(R.string.human_pw_sd_ed) + ": 0.0 cm/s";
            canvas.drawText(text, region.left + LayerItem.iconSize, (float) (region.top + LayerItem.lineHeight * 1.4), p);
            text = MyApplication.getAppContext().getString(R.string.human_pw_sd) + ": 0.00";
            canvas.drawText(text, region.left + LayerItem.iconSize, (float) (region.top + LayerItem.lineHeight * 2.1), p);
            text = MyApplication.getAppContext().getString(R.string.human_pw_ri) + ": 0.00";
            canvas.drawText(text, region.left + LayerItem.iconSize, (float) (region.top + LayerItem.lineHeight * 2.8), p);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        // One dashed paint is shared by every line in this method, so the colour set for one line
        // carries over to the next until it is changed.
        Paint p = new Paint();
        p.setStrokeWidth(1);
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.STROKE);
        p.setPathEffect(new DashPathEffect(new float[]{10f, 10f, 10f, 10f}, 1f));

        if(startMarker != null){

            // The selected marker also gets a green horizontal guide at its height, from 15% of
            // the canvas width to 85% minus 140 pixels, for example x 150 to 710 on a canvas 1000
            // wide.
            if(selectedMarker == startMarker)
            {

                p.setColor(Color.GREEN);
                Path t1 = new Path();
                t1.moveTo(canvas.getWidth() * 0.15f, startMarker.centerY);
                t1.lineTo(canvas.getWidth() * 0.85f- 140f, startMarker.centerY);
                canvas.drawPath(t1, p);
            }
            //draw line
            Path l = new Path();
            // The vertical dashed line runs from 60% of the canvas height down to the bottom; it
            // is green when the start marker is selected, because the paint is still green from
            // the guide.
            l.moveTo(startMarker.centerX, canvas.getHeight() * 0.6f);
            l.lineTo(startMarker.centerX, canvas.getHeight());
            canvas.drawPath(l, p);

            if (endMarker != null) {

                // The colour is set again here so that a green start selection does not tint the
                // end marker's line.
                if(selectedMarker == endMarker){
                    p.setColor(Color.GREEN);
                    Path t1 = new Path();
                    t1.moveTo(canvas.getWidth() * 0.15f, endMarker.centerY);
                    t1.lineTo(canvas.getWidth() * 0.85f - 140f, endMarker.centerY);
                    canvas.drawPath(t1, p);
                }else {
                    p.setColor(Color.WHITE);
                }
                l = new Path();
                l.moveTo(endMarker.centerX, canvas.getHeight() * 0.6f);
                l.lineTo(endMarker.centerX, canvas.getHeight());
                canvas.drawPath(l, p);

                // The readout is drawn only once both markers exist, and before the marker icons
                // so they stay on top of it.
                drawPwSdRi(canvas);
            }
        }

        // Markers are drawn last, each in its selected look when it is selectedMarker.
        if(startMarker != null)
            startMarker.draw(canvas, startMarker == selectedMarker);
        if(endMarker != null)
            endMarker.draw(canvas, endMarker == selectedMarker);
    }

    @Override
    public void onTouchDown(CoordPoint point) {
        if (startMarker == null) {
            // The first touch places the start marker and the second the end marker; each starts
            // unselected with the current image pair.
            startMarker = new Marker(point.x, point.y, index);
            startMarker.bitmap = image;
            startMarker.selectedBitmap = selectedImage;
            selectedMarker = null;
        } else {
            // After both markers exist, further touches are ignored.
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
        // The end marker is tested first, so when the two overlap the end marker wins.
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
        // With no marker hit, a touch inside the readout region selects the whole layer; anywhere
        // else both selections are cleared and null is returned.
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
}

/*
 * Lets the user trace a polygon with successive touches and shows an area estimated from it. The
 * first touch starts the path and records the point; each later touch adds a straight segment, and
 * closePath closes the shape. draw strokes the path and, on every call, recomputes the area by
 * sampling a grid of points inside it. hitTest on the readout region sets the filled flag, which
 * draws a green box and is what isSelected reports. The layer is selectable only after the path
 * has been closed.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.ultrasound.render.AnnotationScreen;
import app.ultrasound.render.AnnotationScreen.CoordPoint;

public class TraceAreaView extends SelectableLayer{

    /**
     * Every touched point in order, including the first; it is cleared when a new path starts.
     */
    protected ArrayList<CoordPoint> points = new ArrayList<>();
    protected Marker startMarker = null;
    protected Path path;
    /**
     * Assigned only on the first touch, so it always holds the path's starting point.
     */
    CoordPoint lastPoint;
    /**
     * Serves as this layer's selection flag; hitTest sets it and reset clears it.
     */
    protected boolean filled = false;
    private boolean closed = false;

    // Counts sample points on a 10px grid inside the path and scales the count by the DSCOR setting.
    protected float calculateArea(Path p, Canvas canv) {
        // A missing path yields an area of 0 before any region work is done.
        if(p == null)
            return 0f;
        double p0 = AnnotationScreen.getInstance("GENERAL_VIEW_DSCOR").getScale();
        RectF r = new RectF();
        p.computeBounds(r, true);
        android.graphics.Region region = new android.graphics.Region();
        // The region is built from the path, clipped to the path's bounding box rounded to whole
        // pixels.
        region.setPath(p, new android.graphics.Region((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));
        int count = 0;
        // Samples are taken at every 10th pixel in both directions across the canvas; integer
        // division drops any partial cell at the right or bottom edge.
        for(int i = 0; i < canv.getWidth() / 10; i++){
            for(int j = 0; j < canv.getHeight() / 10; j++){
                if(region.contains(i * 10, j * 10))
                    count ++;
            }
        }

        if(count == 0)
            return 0f;
        // Each sample stands for a 10 by 10 pixel cell, so the result is count times the scale
        // squared; for example 50 hits and scale 0.1 give 5000 * 0.01 / 100 = 0.5.
        double S = count * 100;
        return (float)(S * p0 * p0 / 100d);

    }

    @Override
    public void reset() {
        // Clears only the selection flag; the traced path and points are kept.
        filled = false;
    }

    @Override
    public void setImages(Bitmap image, Bitmap selectedImage) {
        super.setImages(image, selectedImage);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint p = new Paint();
        p.setStrokeWidth(2);
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.STROKE);
        p.setPathEffect(new DashPathEffect(new float[]{10f, 10f, 10f, 10f}, 1f));

        // Nothing is drawn until the first touch has created the path.
        if(path != null) {
            canvas.drawPath(path, p);
            drawArea(canvas);
        }
    }

    @Override
    public void onTouchDown(CoordPoint point) {
        // The first touch starts a new path and creates the start marker with the current image
        // pair; any later touch only extends the path with a straight line.
        if(path == null){
            points.clear();

            path = new Path();
            path.moveTo(point.x, point.y);
            lastPoint = point;

            startMarker = new Marker(point.x, point.y, index);
            startMarker.bitmap = image;
            startMarker.selectedBitmap = selectedImage;
        }else {
            path.lineTo(point.x, point.y);
        }
        points.add(point);

    }

    @Override
    public void setRegion(Region region) {
        super.setRegion(region);
    }

    @Override
    public LayerItem hitTest(CoordPoint point) {
        // A touch inside the readout region selects the layer; anywhere else clears the selection
        // and returns null.
        if(super.checkRegion(point)){
            filled = true;
            return this;
        }
        filled = false;
        return null;
    }

    protected void drawArea(Canvas canvas) {
        if(filled){
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(0x7000FF00);
            canvas.drawRect(region.left, region.top,
                    region.left + region.width,
                    region.top + region.height, p);
        }

        // Unlike the marker layers, the icon here is scaled to the full iconSize and drawn at
        // region left.
        float imgWidth = image.getWidth(), imgHeight = image.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(LayerItem.iconSize / imgWidth,
                LayerItem.iconSize / imgHeight);
        Bitmap scaled = Bitmap.createBitmap(image, 0, 0, (int) imgWidth,
                (int) imgHeight, matrix, true);
        canvas.drawBitmap(scaled, region.left, region.top, null);

        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setStrokeWidth(2);
        p.setTextSize(LayerItem.textSize);
        // The area is recomputed from the whole canvas on every draw, so its cost grows with the
        // canvas size.
        float area1 = calculateArea(path, canvas);
        DecimalFormat df = new DecimalFormat("##0.00");
        String area1Str = df.format(area1);


        String text = MyApplication.getAppContext().getResources().getString(R.string.human_area1);
        text = text + ": " + area1Str + "cm²";
        canvas.drawText(text, region.left + LayerItem.iconSize, region.top + LayerItem.lineHeight, p);
    }


    @Override
    public Region getRegion() {
        return super.getRegion();
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
    }

    @Override
    public boolean isSelectable() {
        return path != null && closed;
    }

    @Override
    public boolean isSelected() {
        // Selection is held in filled, not in the inherited selected flag.
        return filled;
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    public void closePath() {
        // Because lastPoint is the first touched point, this draws the closing segment back to the
        // start before close; it must only be called after at least one touch, since path and
        // lastPoint are first set there.
        path.lineTo(lastPoint.x, lastPoint.y);
        closed = true;
        path.close();
    }

    public ArrayList<CoordPoint> getPoints() {
        // Callers receive the live list, so any changes they make show up here.
        return points;
    }

    public boolean isClosed() {
        return closed;
    }
}

/*
 * Measures an ellipse from three taps on the image. The first two markers are the ends of one
 * axis, and the third sets the other semi-axis. onTouchDown places the markers in order. draw
 * renders a dashed ellipse through arcThroughPoints, then moves the third marker onto the ellipse
 * point stored in arcCenter before drawing the markers and labels. getArea and getCircumference
 * read the marker centres and the inherited scale, so the labels use the snapped third marker.
 * hitTest picks one marker, or the whole layer through its label region, and records the choice in
 * selectedMarker.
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

public class AreaMeasure extends SelectableLayer {
    /**
     * Rewritten by arcThroughPoints on every full draw: the ellipse point at θ = -π/2. draw then
     * copies it into point3's centre.
     */
    CoordPoint arcCenter;
    protected float offset = 0.0f;
    protected SelectableLayer.Marker point1 = null;
    protected SelectableLayer.Marker point2 = null;
    protected SelectableLayer.Marker point3 = null;
    /**
     * The marker last matched by hitTest, or null. draw passes the comparison against it to each
     * marker so that marker can show its selected bitmap.
     */
    protected SelectableLayer.Marker selectedMarker = null;

    // Ellipse area in cm²: half of point1-point2 and the distance of point3 from their midpoint are the semi-axes.
    protected float getArea() {
        // Any missing marker yields 0, so the label reads 0.00 until all three taps have landed.
        if (this.point1 == null || this.point2 == null || this.point3 == null) {
            return 0.0f;
        }
        float cx = (this.point1.centerX + this.point2.centerX) / 2.0f;
        float cy = (this.point1.centerY + this.point2.centerY) / 2.0f;
        // r is half the point1-point2 distance, the semi-axis along the tapped axis.
        float r = (float) Math.sqrt((this.point1.centerX - this.point2.centerX) * (this.point1.centerX - this.point2.centerX) + (this.point1.centerY - this.point2.centerY) * (this.point1.centerY - this.point2.centerY)) / 2.0f;
        // After draw has moved point3 onto the ellipse, this distance equals the drawn
        // perpendicular semi-axis b. Before the first draw, it is the raw tap distance, which can
        // be larger.
        float r3 = (float) Math.sqrt((this.point3.centerX - cx) * (this.point3.centerX - cx) + (this.point3.centerY - cy) * (this.point3.centerY - cy));
        // π·r·r3 in pixels², times scale² for a per-pixel length, then divided by 100 for cm².
        // Example: r=50, r3=20, scale=0.1 gives 3141.6·0.01/100 ≈ 0.31.
        return (float) (r3 * Math.PI * r * this.scale * this.scale / 100.0d);
    }

    // Approximate ellipse circumference in mm: 2*PI*min(a, b) + 4*|a - b|.
    protected float getCircumference() {
        if (this.point1 == null || this.point2 == null || this.point3 == null) {
            return 0.0f;
        }
        float cx = (this.point1.centerX + this.point2.centerX) / 2.0f;
        float cy = (this.point1.centerY + this.point2.centerY) / 2.0f;
        float r = (float) Math.sqrt((this.point1.centerX - this.point2.centerX) * (this.point1.centerX - this.point2.centerX) + (this.point1.centerY - this.point2.centerY) * (this.point1.centerY - this.point2.centerY)) / 2.0f;
        float r3 = (float) Math.sqrt((this.point3.centerX - cx) * (this.point3.centerX - cx) + (this.point3.centerY - cy) * (this.point3.centerY - cy));
        // Example: r=50, r3=20, scale=0.1 gives (20·2π + 30·4)·0.1 = (125.66 + 120)·0.1 ≈ 24.57.
        return (float) (((r3 < r ? r3 : r) * (2 * Math.PI) + Math.abs(r - r3) * 4.0f) * this.scale);
    }

    // Ellipse with p1-p2 as one axis; the distance of p3 from the line p1-p2 gives the other semi-axis.
    private Path arcThroughPoints(CoordPoint p1, CoordPoint p2, CoordPoint p3) {
        Path p = new Path();
        // a is half the p1-p2 length, the semi-axis along the tapped axis.
        float a = (float) Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y)) / 2.0f;
        float dx = p2.x - p1.x;
        // atan keeps alpha within ±90°, so cos(alpha) ≥ 0. When dx is 0 with a non-zero dy, float
        // division gives ±Infinity and atan gives ±90°; two taps on one pixel give 0.
        float alpha = dx == 0.0f && p2.y == p1.y ? 0.0f : (float) Math.atan((p2.y - p1.y) / dx);
        // The midpoint of p1-p2 is the ellipse centre used by every point below.
        float cpx = (p1.x + p2.x) / 2.0f;
        float cpy = (p1.y + p2.y) / 2.0f;
        float b;
        // A vertical axis has no finite slope, so b becomes the plain horizontal distance of p3.
        if (p2.x == p1.x) {
            b = Math.abs(p3.x - p1.x);
        } else {
            // The line through p1 and p2 is y = slope·x + c, with c = (p1.y·p2.x −
            // p2.y·p1.x)/(p2.x − p1.x). b is the usual point-to-line distance |slope·x3 − y3 + c|
            // / √(slope² + 1).
            float slope = (p2.y - p1.y) / (p2.x - p1.x);
            double k = p3.x * slope - p3.y + (p1.y * p2.x - p2.y * p1.x) / (p2.x - p1.x);
            b = (float) Math.abs(k / Math.sqrt(slope * slope + 1.0f));
        }
        this.arcCenter = new CoordPoint();
        // At θ = -π/2 the formulas reduce to x ≈ cpx + b·sin α and y ≈ cpy − b·cos α. The point is
        // therefore always on the same side of the axis, whichever side p3 was tapped.
        this.arcCenter.x = (float) (Math.cos(-Math.PI / 2) * a * Math.cos(alpha) - Math.sin(-Math.PI / 2) * b * Math.sin(alpha) + cpx);
        this.arcCenter.y = (float) (Math.cos(-Math.PI / 2) * a * Math.sin(alpha) + Math.sin(-Math.PI / 2) * b * Math.cos(alpha) + cpy);
        CoordPoint tmp;
        // Because cos(alpha) ≥ 0, the θ=0 point is the axis end with the larger x, or p2 on a
        // vertical axis. Starting there means the first lineTo does not draw a stray segment.
        if (dx >= 0.0f) {
            tmp = p2;
        } else {
            tmp = p1;
        }
        p.moveTo(tmp.x, tmp.y);
        float theta = 0.0f;
        // The step of π/100 gives about 200 segments; float accumulation decides whether the last
        // one lands just under 2π. close() joins the final point back to the start.
        while (theta < 2 * Math.PI) {
            p.lineTo((float) (Math.cos(theta) * a * Math.cos(alpha) - Math.sin(theta) * b * Math.sin(alpha) + cpx),
                    (float) (Math.cos(theta) * a * Math.sin(alpha) + Math.sin(theta) * b * Math.cos(alpha) + cpy));
            theta = (float) (theta + Math.PI / 100);
        }
        p.close();
        return p;
    }

    @Override
    public void reset() {
        // Clears the selection only; the placed markers and the measurement stay.
        this.selectedMarker = null;
        this.selected = false;
    }

    @Override
    public void setImages(Bitmap icon, Bitmap selimage) {
        super.setImages(icon, selimage);
        if (this.point1 != null) {
            this.point1.bitmap = this.image;
            this.point1.selectedBitmap = selimage;
        }
        if (this.point2 != null) {
            this.point2.bitmap = this.image;
            this.point2.selectedBitmap = selimage;
        }
        if (this.point3 != null) {
            // point3 takes the icon argument directly, while the axis markers take this.image
            // after the base call.
            this.point3.bitmap = icon;
            this.point3.selectedBitmap = selimage;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Besides drawing, this call refreshes arcCenter, which the point3 branch below reads.
        if (!(this.point1 == null || this.point2 == null || this.point3 == null)) {
            Paint paint = new Paint();
            paint.setStrokeWidth(2.0f);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(new DashPathEffect(new float[]{10.0f, 10.0f, 10.0f, 10.0f}, 1.0f));
            canvas.drawPath(arcThroughPoints(new CoordPoint(this.point1.centerX, this.point1.centerY), new CoordPoint(this.point2.centerX, this.point2.centerY), new CoordPoint(this.point3.centerX, this.point3.centerY)), paint);
        }
        if (this.point1 != null) {
            this.point1.draw(canvas, this.point1 == this.selectedMarker);
        }
        if (this.point2 != null) {
            this.point2.draw(canvas, this.point2 == this.selectedMarker);
        }
        // Taps fill point1, point2 and point3 in that order, so a non-null point3 means the
        // ellipse branch above ran and arcCenter is current.
        if (this.point3 != null) {
            this.point3.centerX = this.arcCenter.x;
            this.point3.centerY = this.arcCenter.y;
            this.point3.draw(canvas, this.point3 == this.selectedMarker);
        }
        // Labels come after point3 is moved, so area and circumference match the ellipse just
        // drawn.
        drawLabels(canvas);
    }

    @Override
    public void onTouchDown(CoordPoint pt) {
        SelectableLayer.Marker marker;
        // Each tap fills the first empty slot; a fourth tap returns without changes.
        if (this.point1 == null) {
            this.point1 = new SelectableLayer.Marker(pt.x, pt.y, this.index);
            marker = this.point1;
        } else if (this.point2 == null) {
            this.point2 = new SelectableLayer.Marker(pt.x, pt.y, this.index);
            marker = this.point2;
        } else if (this.point3 == null) {
            this.point3 = new SelectableLayer.Marker(pt.x, pt.y, this.index);
            marker = this.point3;
        } else {
            return;
        }
        marker.bitmap = this.image;
        marker.selectedBitmap = this.selectedImage;
        // A newly placed marker starts unselected.
        this.selectedMarker = null;
    }

    @Override
    public LayerItem hitTest(CoordPoint pt) {
        // Later markers are checked first, so where markers overlap, point3 wins over point2 and
        // point2 over point1.
        if (this.point3 != null) {
            this.selectedMarker = this.point3.checkHit(pt);
            if (this.selectedMarker != null) {
                return this;
            }
        }
        if (this.point2 != null) {
            this.selectedMarker = this.point2.checkHit(pt);
            if (this.selectedMarker != null) {
                return this;
            }
        }
        if (this.point1 != null) {
            this.selectedMarker = this.point1.checkHit(pt);
            if (this.selectedMarker != null) {
                return this;
            }
        }
        // Reaching here, the last checkHit returned null, so a region hit selects the whole layer
        // with no marker.
        if (super.checkRegion(pt)) {
            this.selected = true;
            return this;
        }
        this.selectedMarker = null;
        this.selected = false;
        return null;
    }

    protected void drawLabels(Canvas canvas) {
        // A translucent green fill marks the label region while the layer is selected.
        if (this.selected) {
            Paint background = new Paint();
            background.setStyle(Paint.Style.FILL);
            background.setColor(0x7000FF00);
            canvas.drawRect(this.region.left, this.region.top, this.region.left + this.region.width, this.region.top + this.region.height, background);
        }
        float width = (float) this.image.getWidth();
        float height = (float) this.image.getHeight();
        Matrix matrix = new Matrix();
        // Scales the marker image to half of iconSize in each direction, whatever its pixel size.
        matrix.setScale((LayerItem.iconSize / 2.0f) / width, (LayerItem.iconSize / 2.0f) / height);
        canvas.drawBitmap(Bitmap.createBitmap(this.image, 0, 0, (int) width, (int) height, matrix, true), this.region.left + (LayerItem.iconSize / 2.0f), this.region.top, (Paint) null);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2.0f);
        paint.setTextSize(LayerItem.textSize);
        float area = getArea();
        float arclength_len = getCircumference();
        // At least one integer digit and exactly two decimals, for example 0.314 becomes "0.31".
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        String area1 = decimalFormat.format((double) area);
        String arclength_len1 = decimalFormat.format((double) arclength_len);
        canvas.drawText(MyApplication.getAppContext().getResources().getString(R.string.human_area1) + ": " + area1 + "cm²", this.region.left + LayerItem.iconSize, this.region.top + LayerItem.lineHeight, paint);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(MyApplication.getAppContext().getResources().getString(R.string.human_circumference));
        stringBuilder.append(": ");
        stringBuilder.append(arclength_len1);
        stringBuilder.append("mm");
        canvas.drawText(stringBuilder.toString(), this.region.left + LayerItem.iconSize, this.region.top + (LayerItem.lineHeight * 2.0f), paint);
    }

    @Override
    public SelectableLayer.Marker getMarker() {
        return this.selectedMarker;
    }

    @Override
    public boolean isSelectable() {
        // The layer becomes selectable only once all three taps exist.
        return this.point1 != null && this.point2 != null && this.point3 != null;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }
}

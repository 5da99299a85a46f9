/*
 * Measures a vertical distance between two horizontal lines. The first tap sets topPoint and the
 * second sets bottomPoint, whatever their positions. Each is drawn as a dashed line across 15% to
 * 85% of the canvas width: green when it is the selected marker, white otherwise. hitTest matches
 * a line by vertical distance alone, checking bottomPoint first. drawHeightLabel prints the
 * absolute gap, multiplied by the inherited scale, in millimetres.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import java.text.DecimalFormat;

import app.ultrasound.render.AnnotationScreen.CoordPoint;

public class HeightMeasure extends SelectableLayer {
    protected SelectableLayer.Marker bottomPoint = null;
    protected SelectableLayer.Marker selectedMarker = null;
    protected SelectableLayer.Marker topPoint = null;

    @Override
    public void reset() {
        this.selectedMarker = null;
        this.selected = false;
    }

    @Override
    public void setImages(Bitmap icon, Bitmap selimage) {
        super.setImages(icon, selimage);
        if (this.topPoint != null) {
            this.topPoint.bitmap = this.image;
            this.topPoint.selectedBitmap = this.selectedImage;
        }
        if (this.bottomPoint != null) {
            this.bottomPoint.bitmap = this.image;
            this.bottomPoint.selectedBitmap = this.selectedImage;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The translucent highlight goes under the lines and label.
        if (this.selected) {
            Paint background = new Paint();
            background.setStyle(Paint.Style.FILL);
            background.setColor(0x7000FF00);
            canvas.drawRect(this.region.left, this.region.top, this.region.left + this.region.width, this.region.top + this.region.height, background);
        }
        Paint paint = new Paint();
        paint.setStrokeWidth(2.0f);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{10.0f, 10.0f, 10.0f, 10.0f}, 2.0f));
        // The colour is chosen per line, so only the selected line turns green.
        if (this.topPoint != null) {
            if (this.selectedMarker == this.topPoint) {
                paint.setColor(MyApplication.getAppContext().getResources().getColor(R.color.colorGreenDark));
            } else {
                paint.setColor(Color.WHITE);
            }
            Path p = new Path();
            p.moveTo(((float) canvas.getWidth()) * 0.15f, (float) this.topPoint.centerY);
            p.lineTo(((float) canvas.getWidth()) * 0.85f, (float) this.topPoint.centerY);
            canvas.drawPath(p, paint);
            // bottomPoint is only filled after topPoint, so this nesting draws every placed line.
            if (this.bottomPoint != null) {
                if (this.selectedMarker == this.bottomPoint) {
                    paint.setColor(MyApplication.getAppContext().getResources().getColor(R.color.colorGreenDark));
                } else {
                    paint.setColor(Color.WHITE);
                }
                p = new Path();
                p.moveTo(((float) canvas.getWidth()) * 0.15f, (float) this.bottomPoint.centerY);
                p.lineTo(((float) canvas.getWidth()) * 0.85f, (float) this.bottomPoint.centerY);
                canvas.drawPath(p, paint);
            }
        }
        drawHeightLabel(canvas);
    }

    @Override
    public void onTouchDown(CoordPoint pt) {
        SelectableLayer.Marker marker;
        if (this.topPoint == null) {
            this.topPoint = new SelectableLayer.Marker(pt.x, pt.y, this.index);
            marker = this.topPoint;
        } else if (this.bottomPoint == null) {
            this.bottomPoint = new SelectableLayer.Marker(pt.x, pt.y, this.index);
            marker = this.bottomPoint;
        } else {
            return;
        }
        marker.bitmap = this.image;
        marker.selectedBitmap = this.selectedImage;
        this.selectedMarker = null;
    }

    @Override
    public LayerItem hitTest(CoordPoint pt) {
        // Reset first so a miss on both lines leaves no marker selected.
        this.selectedMarker = null;
        if (this.bottomPoint != null) {
            // Only y is compared, within four times MyApplication.getMmPx(), so a tap anywhere
            // along the line matches.
            if (Math.abs(pt.y - this.bottomPoint.centerY) < MyApplication.getMmPx() * 4.0f) {
                this.selectedMarker = this.bottomPoint;
            }
            if (this.selectedMarker != null) {
                return this;
            }
        }
        if (this.topPoint != null) {
            if (Math.abs(pt.y - this.topPoint.centerY) < MyApplication.getMmPx() * 4.0f) {
                this.selectedMarker = this.topPoint;
            }
            if (this.selectedMarker != null) {
                return this;
            }
        }
        // There is no region check here: this method never sets selected to true, and any tap away
        // from both lines clears it.
        this.selectedMarker = null;
        this.selected = false;
        return null;
    }

    private void drawHeightLabel(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(MyApplication.getAppContext().getResources().getColor(R.color.colorYellowDark));
        paint.setStrokeWidth(2.0f);
        paint.setTextSize(LayerItem.textSize);
        String height;
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        // With fewer than two lines, the label shows "--" instead of a number.
        if (this.topPoint == null || this.bottomPoint == null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(MyApplication.getAppContext().getString(R.string.human_bm_height));
            stringBuilder.append(": --mm");
            height = stringBuilder.toString();
        } else {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(MyApplication.getAppContext().getString(R.string.human_bm_height));
            stringBuilder2.append(": ");
            // abs() makes tap order irrelevant. Example: top y=200, bottom y=350, scale=0.2 gives
            // 150·0.2 = "30.00".
            stringBuilder2.append(decimalFormat.format((Math.abs(this.bottomPoint.centerY - this.topPoint.centerY) * this.scale)));
            stringBuilder2.append("mm");
            height = stringBuilder2.toString();
        }
        float f = this.region.left + (LayerItem.iconSize / 2.0f);
        double d = (double) this.region.top;
        double d2 = (double) LayerItem.lineHeight;
        // The baseline is 0.7 of a lineHeight below region.top, half an icon in from the left.
        canvas.drawText(height, f, (float) (d + (d2 * 0.7d)), paint);
    }

    @Override
    public SelectableLayer.Marker getMarker() {
        return this.selectedMarker;
    }

    @Override
    public boolean isSelectable() {
        // Selectable only once both lines exist.
        return this.topPoint != null && this.bottomPoint != null;
    }

    @Override
    public boolean hasThirdMarker() {
        return true;
    }
}

/*
 * Shows a length together with an estimated weight in grams instead of an age and due date.
 * drawLabels draws the same highlight, icon and first line layout as its parent, then a second
 * line from estimateWeight. updateDates is not called here, so the inherited gaText and eddText
 * are not refreshed or drawn.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.text.DecimalFormat;

/**
 * 头径（体重）测量功能
 */
public class BpdWeightOverlay extends BpdGestationalOverlay {

    /**
     * Linear estimate: length / 10 × 900 − 5200. For example, 80 gives 8 × 900 − 5200 = 2000. Any
     * length up to about 57.8 gives zero or less.
     */
    private float estimateWeight(float value) {
        return value / 10f * 900f - 5200f;
    }

    @Override
    public void drawLabels(Canvas canvas) {
        if (this.selected) {
            // 给图层设置半透明背景
            Paint bgPaint = new Paint();
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setColor(0x7000FF00);
            canvas.drawRect(this.region.left, this.region.top, this.region.left + this.region.width,
                    this.region.top + this.region.height,
                    bgPaint);
        }

        float srcW = this.image.getWidth();
        float srcH = this.image.getHeight();
        Matrix matrix = new Matrix();
        float scaleToW = LayerItem.iconSize / 2f / srcW;
        float scaleToH = LayerItem.iconSize / 2f / srcH;
        matrix.setScale(scaleToW, scaleToH);

        Bitmap bmp = Bitmap.createBitmap(this.image, 0, 0, (int) srcW, (int) srcH, matrix, true);
        canvas.drawBitmap(bmp, this.region.left + iconSize / 2f, this.region.top, null);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setTextSize(LayerItem.textSize);
        DecimalFormat fnum = new DecimalFormat("##0.0");
        // Read once and used for both the length line and the weight estimate, so the two lines
        // always agree.
        float bpdValue = this.measureLength();
        String distance = fnum.format(bpdValue);

        String bpdText = MyApplication.getAppContext().getString(R.string.human_bpd1) + ": " + distance + "mm";

        float estimate = estimateWeight(bpdValue);
        String weightText;
        // Zero or negative estimates print a bare '--', without the weight label.
        if (estimate > 0) {
            weightText = MyApplication.getAppContext().getString(R.string.human_efw) + ": " + fnum.format(estimate) + "g";
        } else {
            weightText = "--";
        }

        // Only two lines are drawn, so a region sized for three keeps its third line empty.
        canvas.drawText(bpdText, this.region.left + iconSize, this.region.top + lineHeight, paint);
        canvas.drawText(weightText, this.region.left + iconSize, this.region.top + 2f * lineHeight, paint);
    }
}

/*
 * Shows a length with an estimated weight in grams instead of age and due date. drawLabels repeats
 * its parent's highlight, icon and first line layout, then draws a weight line from
 * estimateWeight. updateDates is not called, so the inherited gaText and eddText are neither
 * refreshed nor drawn.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.text.DecimalFormat;

/**
 * 股骨长（体重）测量功能
 */
public class FlWeightOverlay extends FlGestationalOverlay {

    private float estimateWeight(float value) {
        // Linear estimate: length × 747.42 / 10 − 2232.56. For example, 60 gives 4484.52 − 2232.56
        // ≈ 2252.0. Lengths up to about 29.9 give zero or less.
        return value * 747.42f / 10f - 2232.56f;
    }

    @Override
    public void drawLabels(Canvas canvas) {
        if (this.selected) {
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
        // Read once so the length line and the estimate come from the same value.
        float flValue = this.measureLength();
        String distance = fnum.format(flValue);

        String flText = MyApplication.getAppContext().getString(R.string.human_fl1) + ": " + distance + "mm";

        float estimate = estimateWeight(flValue);
        String weightText;
        // Zero or negative estimates print a bare '--', without the weight label.
        if (estimate > 0) {
            weightText = MyApplication.getAppContext().getString(R.string.human_efw) + ": " + fnum.format(estimate) + "g";
        } else {
            weightText = "--";
        }

        // Only two lines are drawn; a three-line region leaves its last line empty.
        canvas.drawText(flText, this.region.left + iconSize, this.region.top + lineHeight, paint);
        canvas.drawText(weightText, this.region.left + iconSize, this.region.top + 2f * lineHeight, paint);
    }
}

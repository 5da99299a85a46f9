/*
 * Draws a length measurement's label block: the measured length in millimetres, a gestational age
 * looked up from that length in bpdToGaTable, and a due date counted forward from today.
 * drawLabels reads measureLength once per draw and passes it to updateDates, which rewrites gaText
 * and eddText. It then prints the three lines beside a scaled icon. The two text fields hold
 * whatever the latest updateDates call left, so updateDates has to run before they are drawn.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 头径（孕期）测量功能
 */
public class BpdGestationalOverlay extends LengthMeasure {

    /**
     * Each row pairs a length key, compared against measureLength's value as is, with an age coded
     * as weeks × 10 + days, so 230 reads as 23w+0d. The -1 in the first and last rows is a
     * negative value that updateDates shows as '-'. Keys rise from row to row.
     */
    public static final int[][] bpdToGaTable = {
            {23, -1}, {26, 130}, {29, 140},
            {32, 150}, {36, 160}, {39, 170},
            {43, 180}, {46, 190}, {49, 200},
            {52, 210}, {55, 220}, {58, 230},
            {61, 240}, {64, 250}, {67, 260},
            {70, 270}, {72, 280}, {75, 290},
            {78, 300}, {80, 310}, {82, 320},
            {84, 330}, {86, 340}, {87, 350},
            {88, 360}, {89, 370}, {90, 380},
            {91, 390}, {92, 400}, {93, -1}
    };

    /**
     * Second and third label lines; updateDates writes both in either branch, on every drawLabels
     * call, before they are drawn.
     */
    protected String gaText;
    protected String eddText;

    /**
     * 画头径（孕期）测量功能
     *
     * @param canvas：画布
     */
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
        // The icon is scaled to a square of iconSize/2 on each side, whatever its source aspect,
        // and drawn half an icon in from the region's left edge; the text starts a full iconSize
        // in.
        float scaleToW = LayerItem.iconSize / 2f / srcW;
        float scaleToH = LayerItem.iconSize / 2f / srcH;
        matrix.setScale(scaleToW, scaleToH);

        Bitmap bmp = Bitmap.createBitmap(this.image, 0, 0, (int) srcW, (int) srcH, matrix, true);
        canvas.drawBitmap(bmp, this.region.left + iconSize / 2f, this.region.top, null);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setTextSize(LayerItem.textSize);
        // '##0.0' keeps one decimal and at least one integer digit, so 5 prints as 5.0.
        DecimalFormat fnum = new DecimalFormat("##0.0");
        float bpdValue = this.measureLength();

        // Must come before the gaText and eddText lines below are drawn, since it sets both from
        // this same length.
        updateDates(bpdValue);
        String distance = fnum.format(bpdValue);
        String bpdText = MyApplication.getAppContext().getResources().getString(R.string.human_bpd) + ": " + distance + "mm";

        // drawText places the baseline, so the lines sit one, two and three lineHeights below the
        // region's top.
        canvas.drawText(bpdText, this.region.left + iconSize, this.region.top + lineHeight, paint);
        canvas.drawText(gaText, this.region.left + iconSize, this.region.top + 2f * lineHeight, paint);
        canvas.drawText(eddText, this.region.left + iconSize, this.region.top + 3f * lineHeight, paint);
    }

    /**
     * Looks up the coded age for the length; a negative result blanks both lines to '-'. Otherwise
     * the code is split into weeks and days, e.g. 230 gives week 23, day 0, '23w+0d'.
     */
    protected void updateDates(float length) {
        int weekDays = lookupValue(length, bpdToGaTable);
        if (weekDays < 0) {
            this.gaText = MyApplication.getAppContext().getResources().getString(R.string.human_ga) + ": -";
            this.eddText = MyApplication.getAppContext().getResources().getString(R.string.human_edd) + ": -";
        } else {
            long week = weekDays / 10;
            long day = weekDays % 10;
            String weekStr = week + "w+" + day + "d";

            long now = new Date().getTime();
            // The due date is now plus (40 − week) whole weeks in milliseconds, with the day part
            // left out; week 23 adds 17 × 7 = 119 days.
            long edd = now + ((40 - week) * 7l * 24l * 60l * 60l * 1000l);
            Date date = new Date();
            date.setTime(edd);
            // Formatted from the current clock in the default time zone, so the same length yields
            // a later date on a later day.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String eddStr = formatter.format(date);

            this.gaText = MyApplication.getAppContext().getResources().getString(R.string.human_ga) + ": " + weekStr;
            this.eddText = MyApplication.getAppContext().getResources().getString(R.string.human_edd) + ": " + eddStr;
        }
    }
}

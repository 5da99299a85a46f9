/*
 * Draws a length measurement's label block: the length in millimetres, a gestational age looked up
 * in crlToGaTable, and a due date. drawLabels reads measureLength once, hands it to updateDates to
 * rewrite gaText and eddText, then prints the three lines beside a scaled icon. updateDates scales
 * the length by ten before the lookup, and its due date counts both the weeks and the days of the
 * age. Both text fields are only valid after updateDates has run in the same draw.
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
 * 头臀长（孕期）测量功能
 */
public class CrlGestationalOverlay extends LengthMeasure {

    /**
     * Keys are compared against ten times the measured length, so 50 to 800 span 5.0 to 80.0 mm.
     * Values code the age as weeks × 10 + days, e.g. 62 is 6w+2d. The -1 at both ends is the
     * negative result updateDates shows as '-'. Keys rise from row to row.
     */
    public static final int[][] crlToGaTable = {
            {50, -1}, {55, 62}, {60, 63},
            {65, 64}, {75, 65}, {80, 66},
            {90, 70}, {95, 71}, {100, 72},
            {110, 73}, {120, 74}, {130, 75},
            {140, 76}, {150, 80}, {160, 81},
            {170, 82}, {180, 83}, {190, 84},
            {200, 85}, {210, 86}, {220, 90},
            {230, 91}, {240, 92}, {250, 93},
            {260, 94}, {280, 95}, {290, 96},
            {300, 100}, {320, 101}, {330, 102},
            {340, 103}, {360, 104}, {370, 105},
            {390, 106}, {400, 110}, {420, 111},
            {430, 112}, {450, 113}, {460, 114},
            {480, 115}, {500, 116}, {510, 120},
            {530, 121}, {550, 122}, {570, 123},
            {590, 124}, {610, 125}, {630, 126},
            {640, 130}, {660, 131}, {680, 132},
            {700, 133}, {720, 134}, {740, 135},
            {760, 136}, {780, 140}, {800, -1}
    };

    /**
     * Rewritten by updateDates in both branches on every draw, before drawLabels prints them.
     */
    protected String gaText;
    protected String eddText;

    /**
     * 画头臀长（孕期）测量功能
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
        // Scales the icon to an iconSize/2 square regardless of its aspect; it is drawn half an
        // icon in, and the text a full icon in.
        float scaleToW = LayerItem.iconSize / 2f / srcW;
        float scaleToH = LayerItem.iconSize / 2f / srcH;
        matrix.setScale(scaleToW, scaleToH);

        Bitmap bmp = Bitmap.createBitmap(this.image, 0, 0, (int) srcW, (int) srcH, matrix, true);
        canvas.drawBitmap(bmp, this.region.left + iconSize / 2f, this.region.top, null);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setTextSize(LayerItem.textSize);
        // One decimal with at least one integer digit, e.g. 5 prints as 5.0.
        DecimalFormat fnum = new DecimalFormat("##0.0");
        float crlValue = this.measureLength();

        // Has to precede the gaText and eddText drawText calls, which read the fields it sets.
        updateDates(crlValue);
        String distance = fnum.format(crlValue);
        String crlText = MyApplication.getAppContext().getResources().getString(R.string.human_crl) + ": " + distance + "mm";

        // Baselines are one, two and three lineHeights below the region's top.
        canvas.drawText(crlText, this.region.left + iconSize, this.region.top + lineHeight, paint);
        canvas.drawText(gaText, this.region.left + iconSize, this.region.top + 2f * lineHeight, paint);
        canvas.drawText(eddText, this.region.left + iconSize, this.region.top + 3f * lineHeight, paint);
    }

    protected void updateDates(float length) {
        // Scaling by ten matches the table's tenth-of-a-millimetre keys, so a 12.3 mm reading is
        // looked up as 123.
        int weekDays = lookupValue(length * 10, crlToGaTable);
        if (weekDays < 0) {
            this.gaText = MyApplication.getAppContext().getResources().getString(R.string.human_ga) + ": -";
            this.eddText = MyApplication.getAppContext().getResources().getString(R.string.human_edd) + ": -";
        } else {
            // Splits the coded age, e.g. 93 gives week 9, day 3, shown as '9w+3d'.
            long week = weekDays / 10;
            long day = weekDays % 10;
            String weekStr = week + "w+" + day + "d";

            long now = new Date().getTime();
            // Both weeks and days count: 9w+3d puts the date (40 − 9) × 7 − 3 = 214 days after
            // now, in milliseconds.
            long edd = now + (((40l - week) * 7l - day) * 24l * 60l * 60l * 1000l);
            Date date = new Date();
            date.setTime(edd);
            // Formatted from the current clock in the default time zone, so the date moves with
            // the day the label is drawn.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String eddStr = formatter.format(date);

            this.eddText = MyApplication.getAppContext().getResources().getString(R.string.human_edd) + ": " + eddStr;
            this.gaText = MyApplication.getAppContext().getResources().getString(R.string.human_ga) + ": " + weekStr;
        }
    }
}

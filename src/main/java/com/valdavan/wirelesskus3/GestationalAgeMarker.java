/*
 * Extends the straight-line length measurement with an age readout. The label shows the measured
 * length, then an age text and a date text derived from it. drawLabels calls updateTexts with the
 * current measureLength before drawing, so gaText and eddText follow the current marker positions
 * and the current clock on every draw.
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

public class GestationalAgeMarker extends LengthMeasure{
    /**
     * The first column rises strictly. updateTexts reads a lookup result as weeks × 10 + days, and
     * every non-negative entry in the second column has a last digit of 6 or less.
     */
    public static final int weekTable[][] = {
            {3,-1},
            {4,41},
            {5,42},
            {6,43},
            {7,44},
            {8,45},
            {9,46},
            {10,50},
            {11,51},
            {12,52},
            {13,53},
            {14,54},
            {15,55},
            {16,56},
            {17,60},
            {18,61},
            {19,62},
            {20,63},
            {21,64},
            {22,65},
            {23,66},
            {24,70},
            {25,71},
            {26,72},
            {27,73},
            {28,74},
            {29,75},
            {30,76},
            {31,80},
            {32,81},
            {33,82},
            {34,83},
            {35,84},
            {36,85},
            {37,86},
            {38,90},
            {39,91},
            {40,92},
            {41,93},
            {42,94},
            {43,95},
            {44,96},
            {45,100},
            {46,101},
            {47,102},
            {48,-1}
    };
    /**
     * Rebuilt by updateTexts just before drawLabels prints it.
     */
    protected String gaText;
    protected String eddText;

    @Override
    public void drawLabels(Canvas canvas){
        if (selected) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x7000FF00);
            canvas.drawRect(region.left, region.top, region.left + region.width, region.top + region.height, paint);
        }

        // The icon is scaled to half of iconSize on each side and drawn half an icon in from the
        // region's left edge; a new scaled bitmap is created on every draw.
        float bitmapWidth = image.getWidth();
        float bitmapHeight = image.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(LayerItem.iconSize / 2 / bitmapWidth, LayerItem.iconSize / 2 / bitmapHeight);
        Bitmap bitmap = Bitmap.createBitmap(image, 0, 0, (int)bitmapWidth, (int)bitmapHeight, matrix, true);
        canvas.drawBitmap(bitmap, region.left + LayerItem.iconSize / 2, region.top, null);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2f);
        paint.setTextSize(LayerItem.textSize);
        // One decimal here, e.g. 23.46 is shown as 23.5.
        DecimalFormat df = new DecimalFormat("##0.0");
        float value = measureLength();
        updateTexts(value);
        String gs = MyApplication.getAppContext().getResources().getString(R.string.human_gs);
        String tag = gs + ": " + df.format(value) + "mm";
        canvas.drawText(tag, region.left + LayerItem.iconSize, region.top + LayerItem.lineHeight, paint);
        canvas.drawText(this.gaText, region.left + LayerItem.iconSize, region.top + 2*LayerItem.lineHeight, paint);
        canvas.drawText(this.eddText, region.left + LayerItem.iconSize, region.top + 3*LayerItem.lineHeight, paint);
    }

    protected void updateTexts(float value){
        // A negative lookup result gives dash placeholders for both texts. Otherwise the date is
        // today plus the days left until 40 weeks: a code of 123 gives 12w+3d, 28 weeks left and
        // 28 × 7 − 3 = 193 days ahead.
        int week = lookupValue(value, GestationalAgeMarker.weekTable);
        if (week < 0) {
            String tag = MyApplication.getAppContext().getResources().getString(R.string.human_edd);
            this.eddText = tag + ": " + "-";
            tag = MyApplication.getAppContext().getResources().getString(R.string.human_ga);
            this.gaText = tag + ": " + "-";
        } else {
            long w = week / 10;
            long d = week % 10;
            String wStr = w + "w+" + d + "d";
            long weeks = 40 - w;
            long daysSum = weeks * 7 - d;
            long current = new Date().getTime();
            // daysSum is a long, so the whole millisecond product is computed in long arithmetic
            // and cannot wrap at int range.
            long edd_ms = current + daysSum * 24*60*60*1000;		//millisecond
            Date eddDate = new Date();
            eddDate.setTime(edd_ms);
            // The date is formatted in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String eddStr = sdf.format(eddDate);
            String tagEdd = MyApplication.getAppContext().getResources().getString(R.string.human_edd);
            this.eddText = tagEdd + ": " + eddStr;
            String tagGa = MyApplication.getAppContext().getResources().getString(R.string.human_ga);
            this.gaText = tagGa + ": " + wStr;
        }
    }
}

/*
 * Adds an age readout and a date readout to the area measurement, keyed on getCircumference
 * instead of a length. drawLabels prints the circumference, the age text and the date text on
 * three successive lines. It calls updateTexts with the current value right before drawing them,
 * using the same layout as GestationalAgeMarker.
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

public class HeadCircumferenceMarker extends AreaMeasure{
    /**
     * The first column rises strictly. Every non-negative second-column value ends in 0, so under
     * updateTexts' split its days part is 0.
     */
    public static final int headTable[][] = {
        {70,-1},
        {80,130},
        {90,140},
        {105,150},
        {121,160},
        {135,170},
        {149,180},
        {163,190},
        {175,200},
        {188,210},
        {199,220},
        {210,230},
        {221,240},
        {231,250},
        {241,260},
        {251,270},
        {261,280},
        {269,290},
        {277,300},
        {285,310},
        {293,320},
        {301,330},
        {309,340},
        {316,350},
        {323,360},
        {330,370},
        {337,380},
        {344,390},
        {350,400},
        {356,410},
        {366,-1}
    };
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

        // The icon is scaled to half of iconSize per side and redrawn from a new bitmap on each
        // call.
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
        // One decimal; with the default half-even rounding, 312.25 is shown as 312.2.
        DecimalFormat df = new DecimalFormat("##0.0");
        float value = getCircumference();
        updateTexts(value);
        String hc = MyApplication.getAppContext().getResources().getString(R.string.human_hc);
        String tag = hc + ": " + df.format(value) + "mm";
        canvas.drawText(tag, region.left + LayerItem.iconSize, region.top + LayerItem.lineHeight, paint);
        canvas.drawText(this.gaText, region.left + LayerItem.iconSize, region.top + 2*LayerItem.lineHeight, paint);
        canvas.drawText(this.eddText, region.left + LayerItem.iconSize, region.top + 3*LayerItem.lineHeight, paint);
    }

    protected void updateTexts(float value){
        // Here the day part appears only in the text, and the date offset counts whole weeks: a
        // code of 150 gives 15w+0d, 25 weeks left and 175 days ahead. A negative result gives dash
        // placeholders.
        int week = lookupValue(value, HeadCircumferenceMarker.headTable);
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
            long daysSum = weeks * 7;
            long current = new Date().getTime();
            // Long arithmetic keeps the millisecond product from wrapping.
            long edd_ms = current + daysSum * 24*60*60*1000;		//millisecond
            Date eddDate = new Date();
            eddDate.setTime(edd_ms);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String eddStr = sdf.format(eddDate);
            String tagEdd = MyApplication.getAppContext().getResources().getString(R.string.human_edd);
            this.eddText = tagEdd + ": " + eddStr;
            String tagGa = MyApplication.getAppContext().getResources().getString(R.string.human_ga);
            this.gaText = tagGa + ": " + wStr;
        }
    }
}

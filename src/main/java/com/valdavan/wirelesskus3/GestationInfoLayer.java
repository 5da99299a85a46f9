/*
 * Shows a measured value in mm together with an estimated gestational age and due date. drawLabels
 * highlights the label region when the layer is selected, draws a half-size icon and calls
 * updateTexts with getCircumference(). It then prints three lines: the value, the age and the due
 * date. updateTexts maps the value to an age through weekTable using the nearest-key lookupValue,
 * and keeps both texts in fields for drawLabels.
 */
package com.valdavan.wirelesskus3;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GestationInfoLayer extends AreaMeasure {
	// measured value (mm) to gestational age encoded as weeks * 10 + days; -1 is out of range
	public static final int[][] weekTable = {
			{86, -1}, {96, 150}, {104, 160}, {118, 170}, {128, 180},
			{139, 190}, {150, 200}, {164, 210}, {174, 220}, {184, 230},
			{194, 240}, {208, 250}, {218, 260}, {228, 270}, {238, 280},
			{248, 290}, {258, 300}, {268, 310}, {278, 320}, {288, 330},
			{298, 340}, {308, 350}, {318, 360}, {328, 370}, {338, 380},
			{348, 390}, {358, 400}, {368, -1}
	};

	/**
	 * Both texts are rebuilt on every drawLabels call, so they always follow the current
	 * measurement.
	 */
	protected String gestationText;
	protected String dueDateText;


	@Override
	public void drawLabels(Canvas canvas) {
		if (selected) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x70010000);

			Region region = this.region;
			canvas.drawRect(region.left, region.top, region.left + region.width, region.top + region.height, paint);
		}

		float fWidth = image.getWidth();
		float fHeight = image.getHeight();
		Matrix matrix = new Matrix();
		matrix.setScale(iconSize / 2f / fWidth, iconSize / 2f / fHeight);
		Bitmap scaledBitmap = Bitmap.createBitmap(image, 0, 0, (int) fWidth, (int) fHeight, matrix, true);
		Region region = this.region;
		canvas.drawBitmap(scaledBitmap, region.left + iconSize / 2f, region.top, null);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2f);
		paint.setTextSize(textSize);
		DecimalFormat decimalFormat = new DecimalFormat("##0.0");
		float circumference = getCircumference();
		updateTexts(circumference);
		Resources res = MyApplication.getAppContext().getResources();
		String acText = res.getString(R.string.human_ac) + ": " + decimalFormat.format(circumference) + "mm";
		Region region1 = this.region;
		canvas.drawText(acText, region1.left + iconSize, region1.top + lineHeight, paint);
		Region region2 = this.region;
		canvas.drawText(gestationText, region2.left + iconSize, region2.top + lineHeight * 2f, paint);
		Region region3 = this.region;
		canvas.drawText(dueDateText, region3.left + iconSize, region3.top + lineHeight * 3f, paint);
	}

	protected void updateTexts(float circumference) {
		// Ties keep the earlier row. Values from 86 to 91 therefore map to the first row's -1, 363
		// maps to 400, and anything above 363 maps to -1.
		int val = lookupValue(circumference, weekTable);

		if (val < 0) {
			Resources res = MyApplication.getAppContext().getResources();
			gestationText = res.getString(R.string.human_ga) + ": " + "-";
			dueDateText = res.getString(R.string.human_edd) + ": " + "-";
		} else {

			// Example: 150 mm gives 200, which is 20 weeks and 0 days. Every value in the table
			// ends in 0, so days is always 0.
			long weeks = val / 10;
			long days = val % 10;
			String text = weeks + "w+" + days + "d";

			long now = new Date().getTime();
			// remaining weeks up to week 40, in milliseconds
			long msToDueDate = (40 - weeks) * 7 * 24 * 60 * 60 * 1000;

			now += msToDueDate;
			Date date = new Date();
			date.setTime(now);

			// The date is formatted in the device's default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String dueDate = formatter.format(date);

			Resources res = MyApplication.getAppContext().getResources();
			dueDateText = res.getString(R.string.human_edd) + ": " + dueDate;
			gestationText = res.getString(R.string.human_ga) + ": " + text;
		}

	}

}

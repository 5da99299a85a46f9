/*
 * Lets the user mark an angle with three taps and shows its size. onTouchDown places the first,
 * second and third markers in turn. draw paints the markers, dashed white lines from the first
 * marker to each of the other two, and the label from drawAngle. hitTest picks a marker, newest
 * first, or else the whole label region, and stores the result in selectedMarker and selected,
 * which draw and getMarker then read. computeAngle returns the angle at the first marker in
 * degrees, or 0 until all three markers exist.
 */
package com.valdavan.wirelesskus3;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import java.text.DecimalFormat;

import app.ultrasound.render.AnnotationScreen;

public class AngleLayer extends SelectableLayer {

	/**
	 * Vertex of the angle: both drawn lines start here, and computeAngle measures the angle at
	 * this point.
	 */
	protected Marker firstMarker = null;
	protected Marker secondMarker = null;
	protected Marker thirdMarker = null;
	/**
	 * Marker found by the latest hitTest; draw shows it with its selected bitmap. It is null when
	 * the last hit missed every marker.
	 */
	protected Marker selectedMarker = null;

	@Override
	public void reset() {
		// Only the selection is cleared; the placed markers stay, so the measured angle is kept.
		selectedMarker = null;
		selected = false;
	}

	@Override
	public void setImages(Bitmap icon, Bitmap selectedImage) {
		super.setImages(icon, selectedImage);

		// super has just set image to icon, so all three markers get the same bitmap pair.
		if (firstMarker != null) {
			firstMarker.bitmap = image;
			firstMarker.selectedBitmap = selectedImage;
		}
		if (secondMarker != null) {
			secondMarker.bitmap = image;
			secondMarker.selectedBitmap = selectedImage;
		}
		if (thirdMarker != null) {
			thirdMarker.bitmap = icon;
			thirdMarker.selectedBitmap = selectedImage;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStrokeWidth(2f);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		// Dash pattern of 10 px drawn and 10 px skipped, with the pattern shifted by 1 px.
		paint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10, 10}, 1f));

		if (firstMarker != null) {
			firstMarker.draw(canvas, (firstMarker == selectedMarker));
		}
		if (secondMarker != null) {
			secondMarker.draw(canvas, (secondMarker == selectedMarker));
		}
		if (thirdMarker != null) {
			thirdMarker.draw(canvas, (thirdMarker == selectedMarker));
		}

		// Lines run only from the vertex to each other marker, so after two taps one line shows
		// and after three the angle is visible; the second and third markers are never joined.
		if (firstMarker != null && secondMarker != null) {
			Path path = new Path();
			path.moveTo(firstMarker.centerX, firstMarker.centerY);
			path.lineTo(secondMarker.centerX, secondMarker.centerY);
			canvas.drawPath(path, paint);
		}

		if (firstMarker != null && thirdMarker != null) {
			Path path = new Path();
			path.moveTo(firstMarker.centerX, firstMarker.centerY);
			path.lineTo(thirdMarker.centerX, thirdMarker.centerY);
			canvas.drawPath(path, paint);
		}

		// Runs on every draw, even before any marker exists, so region and image must already be
		// set.
		drawAngle(canvas);
	}

	@Override
	public void onTouchDown(AnnotationScreen.CoordPoint coordPoint) {
		// Each tap fills the next empty slot; once all three markers exist, further taps change
		// nothing.
		if (firstMarker == null) {
			firstMarker = new Marker(coordPoint.x, coordPoint.y, index);
			firstMarker.bitmap = image;
			firstMarker.selectedBitmap = selectedImage;
			selectedMarker = null;
		} else if (secondMarker == null) {
			secondMarker = new Marker(coordPoint.x, coordPoint.y, index);
			secondMarker.bitmap = image;
			secondMarker.selectedBitmap = selectedImage;
			selectedMarker = null;
		} else if (thirdMarker == null) {
			thirdMarker = new Marker(coordPoint.x, coordPoint.y, index);
			thirdMarker.bitmap = image;
			thirdMarker.selectedBitmap = selectedImage;
			selectedMarker = null;
		}
	}

	@Override
	public void setRegion(Region region2) {
		super.setRegion(region2);
	}

	@Override
	public int getType() {
		return super.getType();
	}

	@Override
	public LayerItem hitTest(AnnotationScreen.CoordPoint coordPoint) {
		LayerItem resultItem = null;

		// Markers are tested newest first, so where markers overlap the later one wins. Each test
		// overwrites selectedMarker, which leaves it null when all three miss.
		if (thirdMarker != null) {
			selectedMarker = thirdMarker.checkHit(coordPoint);
			if (selectedMarker != null) {
				resultItem = this;
				return resultItem;
			}
		}

		if (secondMarker != null) {
			selectedMarker = secondMarker.checkHit(coordPoint);
			if (selectedMarker != null) {
				resultItem = this;
				return resultItem;
			}
		}

		if (firstMarker != null) {
			selectedMarker = firstMarker.checkHit(coordPoint);
			if (selectedMarker != null) {
				resultItem = this;
				return resultItem;
			}
		}

		// Reached only when no marker was hit, so selectedMarker is already null; a hit on the
		// label region selects the whole layer instead.
		if (super.checkRegion(coordPoint)) {
			selected = true;
			resultItem = this;
			return resultItem;
		} else {
			selected = false;
			selectedMarker = null;
			return null;
		}
	}

	protected void drawAngle(Canvas canvas) {
		// Translucent fill behind the label while the layer is selected; alpha 0x70 is about 44%
		// opacity.
		if (selected) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x70010000);
			Region region2 = region;
			canvas.drawRect(region2.left, region2.top, region2.left + region2.width, region2.top + region2.height, paint);
		}

		float width = image.getWidth();
		float height = image.getHeight();
		Matrix matrix = new Matrix();
		// The icon is shrunk to half of iconSize and drawn from left + iconSize / 2, so it ends
		// where the text starts at left + iconSize.
		matrix.setScale(iconSize / 2f / width, iconSize / 2f / height);
		Bitmap scaledBitmap = Bitmap.createBitmap(image, 0, 0, (int) width, (int) height, matrix, true);
		Region region2 = region;
		canvas.drawBitmap(scaledBitmap, region2.left + iconSize / 2f, region2.top, null);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2f);
		paint.setTextSize(textSize);
		float angle = computeAngle();
		// One decimal place, with at least one integer digit: 90 degrees prints as 90.0.
		DecimalFormat decimalFormat = new DecimalFormat("##0.0");
		String text = decimalFormat.format(angle);
		Resources res = MyApplication.getAppContext().getResources();
		String angleText = res.getString(R.string.human_angle) + ": " + text + '\u00b0';
		Region region1 = region;
		canvas.drawText(angleText, region1.left + iconSize, region1.top + lineHeight, paint);
	}

	@Override
	public void setScale(float f) {
		super.setScale(f);
	}

	@Override
	public Marker getMarker() {
		return selectedMarker;
	}

	@Override
	public boolean isSelectable() {
		// The layer becomes selectable only after all three markers are placed.
		return firstMarker != null && secondMarker != null && thirdMarker != null;
	}

	@Override
	public boolean isDraggable() {
		return super.isDraggable();
	}

	// angle at the first marker between the lines to the second and third markers (law of cosines)
	protected float computeAngle() {
		float angle = 0f;

		// The ORs do not short-circuit; warning is true if any of the three markers is null, and
		// then the result stays 0.
		boolean warning = firstMarker == null | (secondMarker == null | (thirdMarker != null?false: true));
		if (!warning) {
			// NO is the side opposite the vertex; MN and MO run from the vertex to the second and
			// third markers.
			float lenNO = (float) Math.sqrt(Math.pow(secondMarker.centerX - thirdMarker.centerX, 2) + Math.pow(secondMarker.centerY - thirdMarker.centerY, 2));
			float lenMN = (float) Math.sqrt(Math.pow(firstMarker.centerX - secondMarker.centerX, 2) + Math.pow(firstMarker.centerY - secondMarker.centerY, 2));
			float lenMO = (float) Math.sqrt(Math.pow(firstMarker.centerX - thirdMarker.centerX, 2) + Math.pow(firstMarker.centerY - thirdMarker.centerY, 2));

			// Example: vertex (0,0), second (10,0) and third (0,10) give MN = MO = 10 and NO about
			// 14.14, so cosA = (100 + 100 - 200) / 200 = 0 and the angle is 90. If the vertex
			// coincides with another marker, the divisor is 0 and the result is NaN, not an
			// exception.
			double cosA = (Math.pow(lenMN, 2) + Math.pow(lenMO, 2) - Math.pow(lenNO, 2)) / (lenMN * 2.0f * lenMO);
			// Math.acos returns radians from 0 to pi, so the angle lies between 0 and 180 degrees.
			angle = (float) (Math.acos((float) cosA) * 180 / Math.PI);
		}

		return angle;
	}

}

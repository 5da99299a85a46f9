/*
 * Base for measurement layers that can be touched and selected. It keeps the layer's index, its
 * normal and selected bitmaps, the label Region that checkRegion tests, and the selection flag.
 * hitTest, getMarker and the has… predicates are defaults for subclasses to override. Marker is
 * one touch point with a square hit box, drawn as an iconSize bitmap, and Region is an
 * axis-aligned rectangle.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;

import app.ultrasound.render.AnnotationScreen;

public class SelectableLayer extends LayerItem {
	protected int index;
	protected Bitmap image;
	/**
	 * Null until setRegion is called; checkRegion then reports a miss, but subclasses that draw
	 * labels read this field directly.
	 */
	protected SelectableLayer.Region region = null;

	protected boolean selected = false;
	protected Bitmap selectedImage;
	protected float scale = 1f;
	protected float pxPerSecond = 1f;
	protected int baseLineIndex = 2;

	protected boolean locked = false;

	// value of the table row whose key is nearest to f; -1 outside the table's key range
	public int lookupValue(float f, int[][] ai) {
		if (ai == null) {
			return -1;
		}

		// A single row returns its value for any f, with no range check. A non-null table needs at
		// least one row, because ai[0] is read below.
		if (ai.length == 1) {
			return ai[0][1];
		}

		boolean flag = f < ai[0][0] | f > ai[ai.length - 1][0];
		if (flag) {
			return -1;
		}

		// Linear scan for the nearest key; the strict < keeps the earlier row on ties. With
		// weekTable, 100 is 4 away from both 96 and 104, so the 96 row wins and returns 150.
		int i = 0;
		float f2 = Math.abs(ai[0][0] - f);
		for (int k = 1; k < ai.length; k++) {
			float f3 = Math.abs(ai[k][0] - f);
			if (f3 < f2) {
				i = k;
				f2 = f3;
			}
		}

		return ai[i][1];
	}

	public void setIndex(int i) {
		index = i;
	}

	public void setImages(Bitmap bitmap1, Bitmap bitmap) {
		selectedImage = bitmap;
		image = bitmap1;
	}

	public void onTouchDown(AnnotationScreen.CoordPoint coordPoint) {
	}

	public void setRegion(Region region) {
		this.region = region;
	}

	public void setLocked(boolean flag) {
		locked = flag;
	}

	@Override
	public int getType() {
		// Type 1 places this layer in LayerManager's lineLayer.
		return 1;
	}

	protected boolean checkRegion(AnnotationScreen.CoordPoint coordPoint) {
		boolean resultHit = false;

		// A null region counts as a miss; each hit is logged.
		if (region != null && region.contains(coordPoint.x, coordPoint.y)) {
			resultHit = true;
			Log.d("TTT", "resultHit succ");
		}

		return resultHit;
	}

	public LayerItem hitTest(AnnotationScreen.CoordPoint coordPoint) {
		return null;
	}

	public void setBaseLineIndex(int i) {
		baseLineIndex = i;
	}

	public int getIndex() {
		return index;
	}

	public Region getRegion() {
		return region;
	}

	public void setScale(float f) {
		scale = f;
	}

	public SelectableLayer.Marker getMarker() {
		return null;
	}

	public void setPxPerSecond(float f) {
		pxPerSecond = f;
	}

	public boolean hasSecondMarker() {
		return false;
	}

	public boolean hasThirdMarker() {
		return false;
	}

	public boolean hasFourthMarker() {
		return false;
	}

	public boolean isSelectable() {
		return true;
	}

	public boolean hasAngle() {
		return false;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isDraggable() {
		return false;
	}

	public static class Marker {
		public Bitmap bitmap;
		public Bitmap selectedBitmap;
		public float centerX;
		public float centerY;
		public int index;

		public Marker(float cx, float cy, int idx) {
			centerX = cx;
			centerY = cy;
			index = idx;
		}

		public Marker checkHit(AnnotationScreen.CoordPoint coordPoint) {
			float f = coordPoint.x;
			float f1 = coordPoint.y;
			Marker marker1;

			// Square hit box of ±0.4 × markerSize around the centre; a size of 30 allows ±12.
			if (Math.abs(f - centerX) < GeneralViewer.markerSize * 0.4
					&& Math.abs(f1 - centerY) < GeneralViewer.markerSize * 0.4) {
				marker1 = this;
			} else {
				marker1 = null;
			}

			return marker1;
		}

		public void draw(Canvas canvas, boolean flag) {
			// The source size always comes from bitmap, even when selectedBitmap is drawn, so
			// selectedBitmap must be at least as large or createBitmap throws
			// IllegalArgumentException.
			float fWidth = bitmap.getWidth();
			float fHeight = bitmap.getHeight();
			Matrix matrix = new Matrix();
			// The bitmap is scaled to an iconSize square and drawn centred on (centerX, centerY).
			matrix.setScale(iconSize / fWidth, iconSize / fHeight);
			Bitmap scaledBitmap = Bitmap.createBitmap(flag ? selectedBitmap : bitmap, 0, 0, (int) fWidth, (int) fHeight, matrix, true);
			canvas.drawBitmap(scaledBitmap, centerX - iconSize / 2f, centerY - iconSize / 2f, null);
		}
	}

	public static class Region {

		public float left;
		public float top;
		public float width;
		public float height;


		public Region(float fLeft, float fTop, float fWidth, float fHeight) {
			left = fLeft;
			top = fTop;
			width = fWidth;
			height = fHeight;
		}

		/**
		 * Returns a moved copy; this region is unchanged.
		 */
		public Region translate(float offsetX, float offsetY) {
			return new Region(left + offsetX, top + offsetY, width, height);
		}

		public boolean contains(float fx, float fy) {
			// Left and top edges count as inside, but right and bottom edges do not: Region(10,
			// 10, 20, 20) contains x = 10 but not x = 30.
			boolean inside = fx >= left && fx < left + width && fy >= top && fy < top + height;

			return inside;
		}
	}
}

/*
 * Base for drawable annotation layers, with no-op draw and reset and type 0. Text size, line
 * height and icon size are static, so every layer shares them and each setter changes them for all
 * layers.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Canvas;
import android.util.TypedValue;

public class LayerItem {
	/**
	 * Converted to pixels once, when the class loads: 10 sp text, 15 dp lines and 20 dp icons. The
	 * application context must exist by then.
	 */
	protected static float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, MyApplication.getAppContext().getResources().getDisplayMetrics());
	protected static float lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, MyApplication.getAppContext().getResources().getDisplayMetrics());
	protected static float iconSize  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, MyApplication.getAppContext().getResources().getDisplayMetrics());

	public static void setIconSize(float f) {
		iconSize = f;
	}

	public static void setLineHeight(float f) {
		lineHeight = f;
	}

	public static void setTextSize(float f) {
		textSize = f;
	}

	public void draw(Canvas canvas) {
	}

	public int getType() {
		return 0;
	}

	public void reset() {
	}
}

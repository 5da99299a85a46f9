/*
 * Turns an arrow view according to the list's scroll position. The arrow is upright while items
 * remain below the visible window and turned 180 degrees once the last item is visible.
 */
package com.valdavan.wirelesskus3;

import android.widget.AbsListView;
import android.widget.ImageView;

class ArrowScrollListener implements AbsListView.OnScrollListener {
	final MainActivity activity;
	final ImageView arrowView;

	ArrowScrollListener(MainActivity mainActivity, ImageView imageView) {
		activity = mainActivity;
		arrowView = imageView;
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first item 5, with 10 visible out of 20, gives 15 < 20, so items remain below.
		if (firstVisibleItem + visibleItemCount < totalItemCount) {
			arrowView.setRotation(0f);
		} else {
			arrowView.setRotation(180f);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {

	}
}

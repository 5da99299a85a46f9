/*
 * Holds the annotations in two groups chosen by getType: type 1 SelectableLayer items go into
 * lineLayer and type 2 TextAnnotation items go into pointLayer. addItem and removeItem ignore
 * items of any other type. draw paints lines first so that points appear on top, and hitTest
 * checks points first so they win over lines beneath them.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Canvas;

import app.ultrasound.render.AnnotationScreen;

public class LayerManager extends LayerItem {
	protected ElementGroup lineLayer = new ElementGroup();
	protected GroupAnnotation pointLayer = new GroupAnnotation();

	public boolean hasLineFlag = false;
	public boolean hasAngleFlag = false;
	public boolean hasOffsetFlag = false;
	public boolean hasFixFlag = false;
	public boolean hasDragFlag = false;

	public int getCount(int type) {
		if (type == 2) {
			return pointLayer.getChildCount();
		}

		if (type == 1) {
			return lineLayer.childCount();
		}

		// Any type other than 1 or 2 counts both groups.
		return pointLayer.getChildCount() + lineLayer.childCount();
	}

	public LayerItem hitTest(AnnotationScreen.CoordPoint point) {
		LayerItem item = pointLayer.hitTest(point);
		if (item != null) {
			return item;
		}

		return lineLayer.hitTest(point);
	}

	@Override
	public void reset() {
		lineLayer.reset();
		pointLayer.reset();
	}

	@Override
	public void draw(Canvas screen) {
		lineLayer.draw(screen);
		pointLayer.draw(screen);
	}

	public void addItem(LayerItem layerItem) {
		// A type 2 item that is not a TextAnnotation, or a type 1 item that is not a
		// SelectableLayer, throws ClassCastException at the cast.
		if (layerItem.getType() == 2) {
			pointLayer.addChild((TextAnnotation) layerItem);
		} else if (layerItem.getType() == 1) {
			// Each flag follows one predicate: hasLineFlag isDraggable, hasAngleFlag
			// hasThirdMarker, hasOffsetFlag hasSecondMarker, hasFixFlag hasFourthMarker and
			// hasDragFlag hasAngle. SelectableLayer returns false for all five, and AngleLayer
			// changes none of them, so adding an AngleLayer sets no flag.
			SelectableLayer selectableLayer = (SelectableLayer) layerItem;
			// removeItem, reset and clear leave these flags as they are.
			if (selectableLayer.isDraggable()) {
				hasLineFlag = true;
			}

			if (selectableLayer.hasThirdMarker()) {
				hasAngleFlag = true;
			}

			if (selectableLayer.hasSecondMarker()) {
				hasOffsetFlag = true;
			}

			if (selectableLayer.hasFourthMarker()) {
				hasFixFlag = true;
			}

			if (selectableLayer.hasAngle()) {
				hasDragFlag = true;
			}

			lineLayer.addChild(selectableLayer);
		}
	}

	public void removeItem(LayerItem layerItem) {
		if (layerItem.getType() == 2) {
			pointLayer.removeChild((TextAnnotation)layerItem);
		} else if (layerItem.getType() == 1) {
			lineLayer.removeChild((SelectableLayer)layerItem);
		}
	}

	public void clear() {
		lineLayer.clearChildren();
		pointLayer.clearChildren();
	}

	public SelectableLayer getFirstPoint() {
		return lineLayer.findActiveChild();
	}

	public SelectableLayer getSecondPoint() {
		return lineLayer.findHoveredChild();
	}

	public SelectableLayer getThirdPoint() {
		return lineLayer.findDraggedChild();
	}

	public SelectableLayer getFourthPoint() {
		return lineLayer.findEditingChild();
	}

	public SelectableLayer getFifthPoint() {
		return lineLayer.findFocusedChild();
	}

	public boolean isComplete() {
		// True only when lineLayer.isSelectable() and pointLayer.hasBounds() both hold.
		return !lineLayer.isSelectable()?false : pointLayer.hasBounds();
	}
}

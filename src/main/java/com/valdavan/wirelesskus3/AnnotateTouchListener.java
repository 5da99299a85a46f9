/*
 * Handles touches on the annotation overlay. Every event first hides the soft keyboard, then
 * onTouchAt does the work. On a down it places a pending text annotation, feeds a point to an
 * unfinished measure, or hit-tests the existing marks to choose a selected measure or text. That
 * choice then decides where the clean button and the edit box go and whether the mark view stays
 * clickable. Moves shift the selected layer's marker inside a band of the view, and a release
 * closes a draggable trace. All state lives on the shared AppState's markView.
 */
package com.valdavan.wirelesskus3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.ultrasound.render.AnnotationScreen;

class AnnotateTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent evt) {
        // The keyboard is hidden for every event kind before any handling, so any touch on the
        // overlay ends text entry.
        InputMethodManager imm = (InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(owner.annotateEditText.getWindowToken(), 0);

        return onTouchAt(v, evt);
    }

    final AppState owner;

    AnnotateTouchListener(AppState owner) {
        this.owner = owner;
    }

    float downY;

    /**
     * Always returns false, so the event is never consumed here; whether later move and up events
     * of the gesture arrive depends on the view's own handling, which the setClickable calls below
     * control.
     */
    protected boolean onTouchAt(View v, MotionEvent evt) {
        float x = evt.getX(), y = evt.getY();
        AnnotationScreen.CoordPoint point = new AnnotationScreen.CoordPoint(x, y);

        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN: {
            	downY = evt.getY();
            	
            	// place a new text annotation where it was touched, kept inside the container
            	if (owner.markView.activeText != null && !owner.markView.activeText.hasBounds()) {
            		// The new text box is clamped so it stays inside the view. With a 1000x600
            		// view and a 300x50 edit box, a touch at y 580 becomes 550, and x 700 becomes
            		// 1000-300-80 = 620.
            		if(y > owner.view.getHeight() - owner.annotateEditText.getHeight()) {
            			y = owner.view.getHeight() - owner.annotateEditText.getHeight();
            		}
            		if(x > owner.view.getWidth() - owner.annotateEditText.getWidth() - 80) {
            			x = owner.view.getWidth() - owner.annotateEditText.getWidth() - 80;
            		}
                    SelectableLayer.Region rect = new SelectableLayer.Region(x, y, owner.annotateEditText.getWidth(), 50);
                    owner.markView.activeText.setBounds(rect);
                    owner.markView.invalidate();

                    // setBounds is checked again because it may not take; only once the bounds
                    // stick does the pending text become the selected text and the pending slot
                    // clear.
                    if(owner.markView.activeText.hasBounds()) {
                        owner.markView.selectedText = owner.markView.activeText;
                        owner.markView.activeText = null;
                    }
                }

                // layer type 1: measure layer, type 2: text annotation
                if(owner.markView.activeLayer != null && !owner.markView.activeLayer.isSelectable()) {
                    // A non-selectable active layer is still being built. A draggable one takes a
                    // point anywhere, while others take one only from 60% of the height down to
                    // the bottom, which is y 300 to 500 on a 500-high view.
                    if(owner.markView.activeLayer.isDraggable()) {
                        owner.markView.activeLayer.onTouchDown(point);
                    } else if(evt.getY() > owner.markView.getHeight() * 0.6f && evt.getY() < owner.markView.getHeight()) {
                        owner.markView.activeLayer.onTouchDown(point);
                        owner.markView.invalidate();
                        // The point may complete the layer, making it selectable, and it then
                        // stops being the active layer; a following hit on a type 1 item makes
                        // that item the selected measure.
                        if (owner.markView.activeLayer.isSelectable())
                            owner.markView.activeLayer = null;

                        LayerItem selected = owner.markView.mainMark.hitTest(point);
                        if (selected != null && selected.getType() == 1) {
                            owner.markView.selectedLayer = (SelectableLayer)selected;
                        }
                    }
                } else {
                    // Reached with no active layer or a completed one. A miss commits the current
                    // annotation, a measure hit selects it, and a text hit commits first and then
                    // selects that text.
                    owner.markView.mainMark.reset();
                    owner.markView.selectedLayer = null;

                    LayerItem selected = owner.markView.mainMark.hitTest(point);
                    if (selected == null) {
                        owner.markView.selectedLayer = null;
                        owner.commitAnnotation();
                    } else if (selected.getType() == 1) {
                        owner.markView.selectedLayer = (SelectableLayer)selected;
                    } else if (selected.getType() == 2) {
                        owner.commitAnnotation();
                        owner.markView.selectedText = (TextAnnotation) selected;
                    }
                }

                if (owner.markView.selectedLayer != null) {
                    // The button sits 40 left of the region's right edge and 10 below its top, so
                    // a region with left 100, width 200 and top 50 gives (260, 60). A layer that
                    // is not selected leaves the button as it was.
                    if (owner.markView.selectedLayer.isSelected()) {
                        // show the action button only when the layer is selected
                        owner.cleanButton.setX(owner.markView.selectedLayer.getRegion().left + owner.markView.selectedLayer.getRegion().width - 40.0f);
                        owner.cleanButton.setY(owner.markView.selectedLayer.getRegion().top + 10.0f);
                        owner.cleanButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (owner.markView.selectedText == null) {
                        owner.cleanButton.setVisibility(View.INVISIBLE);
                    } else {
                        owner.cleanButton.setX(owner.markView.selectedText.getBounds().left + owner.markView.selectedText.getBounds().width);
                        owner.cleanButton.setY(owner.markView.selectedText.getBounds().top);
                        owner.cleanButton.setVisibility(View.VISIBLE);
                    }
                }

                owner.markView.invalidate();

                // Draggable active layers are cast to TraceAreaView here. The view turns
                // unclickable only once such a trace is closed, and a non-draggable active layer
                // leaves clickability unchanged.
                if(owner.markView.selectedLayer != null) {
                    owner.markView.setClickable(true);
                } else {
                    if(owner.markView.activeLayer != null) {
                        if(owner.markView.activeLayer.isDraggable() && ((TraceAreaView) owner.markView.activeLayer).isClosed()) {
                            owner.markView.setClickable(false);
                        }
                    } else {
                        owner.markView.setClickable(false);
                    }
                }

                // The edit box is laid over the selected text's bounds and shows its text, or the
                // hint when the text is null or empty.
                if (owner.markView.selectedText != null) {
                	SelectableLayer.Region rect = owner.markView.selectedText.getBounds();
                    owner.annotateEditText.setX(rect.left);
                    owner.annotateEditText.setY(rect.top);
                    owner.annotateEditText.setWidth((int) rect.width);

                    String content = owner.markView.selectedText.getText();
                    if (content != null && content.length() > 0)
                    	owner.annotateEditText.setText(content);
                    else
                    	owner.annotateEditText.setHint("ANNOTATE");
                    
                    owner.annotateEditText.setVisibility(View.VISIBLE);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The marker follows the finger only inside a band: y between 60% of the height
                // and the height, and x between 15% of the width plus 20 and 85% of the width,
                // which is 170 to 850 on a 1000-wide view.
                if (owner.markView.selectedLayer != null && owner.markView.selectedLayer.getMarker() != null &&
                        evt.getY() > 0.0f &&
                        evt.getY() > owner.markView.getHeight() * 0.6f && evt.getY() < owner.markView.getHeight() &&
                        evt.getX() > owner.markView.getWidth() * 0.15f + 20.0f && evt.getX() < owner.markView.getWidth() * 0.85f) {
                    owner.markView.selectedLayer.getMarker().centerX = evt.getX();
                    owner.markView.selectedLayer.getMarker().centerY = evt.getY();
                    owner.markView.invalidate();
                }
            	break;
            }
            case MotionEvent.ACTION_UP:{
                // Any release with y at or above the bottom edge gives a draggable active layer
                // its last point, closes its path and clears it as active.
                if(!(evt.getY() > owner.markView.getHeight())) {
                    if(owner.markView.activeLayer != null && owner.markView.activeLayer.isDraggable()) {
                        point = new AnnotationScreen.CoordPoint(evt.getX(), evt.getY());
                        owner.markView.activeLayer.onTouchDown(point);
                        ((TraceAreaView) owner.markView.activeLayer).closePath();
                        owner.markView.activeLayer = null;
                    }
                }
                break;
            }
        }
        return false;
    }
}

/*
 * Routes every touch on the mark view to one of two handlers after hiding the soft keyboard: a
 * no-op idle handler while biopsy mode is on, otherwise the mark editor. The editor keeps no state
 * of its own beyond startY. It reads and writes the shared GeneralViewer: markView's activeLayer
 * (a mark still being built), activeText (a label waiting for a position), selectedLayer and
 * selectedText, and the touching and measuring flags. ACTION_DOWN places, builds or hit-tests,
 * then sets up the clean button, the edit buttons, clickability and the edit box. ACTION_MOVE
 * extends a draggable trace or drags a selected marker, and ACTION_UP closes the trace.
 */
package com.valdavan.wirelesskus3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import app.ultrasound.render.AnnotationScreen.CoordPoint;

/**
 * Touch handler for marks and text annotations on owner.markView; all selection state is kept on
 * owner.
 */
class MarkTouchListener implements View.OnTouchListener {
    /**
     * Y of the latest ACTION_DOWN.
     */
    float startY;
    /**
     * Viewer whose fields carry all selection and editing state between events.
     */
    final GeneralViewer owner;

    MarkTouchListener(GeneralViewer ctx) {
        owner = ctx;
    }

    /**
     * Biopsy-mode hook; returning false leaves the event to the view's own onTouchEvent, as
     * handleMarkTouch also does.
     */
    protected boolean handleIdleTouch(View v, MotionEvent event){
        return false;
    }

    protected boolean handleMarkTouch(View v, MotionEvent event) {
        // point is the raw finger position. For example, if markerSize were 20, a touch at (100,
        // 100) would give a shiftedPoint of (86, 86).
        CoordPoint point = new CoordPoint(event.getX(), event.getY());
        // Shifted up-left by 0.7 label size, the same offset the ACTION_MOVE branch applies to a
        // dragged marker centre.
        CoordPoint shiftedPoint = new CoordPoint((float) (event.getX() - (GeneralViewer.markerSize * 0.7)), (float) (event.getY() - (GeneralViewer.markerSize * 0.7)));

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                // A draggable layer takes the lift point as its last vertex, then is closed and
                // released; it must be a TraceAreaView.
                if (owner.markView.activeLayer != null && owner.markView.activeLayer.isDraggable()) {
                    // point1 has the same coordinates as point.
                    CoordPoint point1 = new CoordPoint(event.getX(), event.getY());
                    owner.markView.activeLayer.onTouchDown(point1);
                    ((TraceAreaView) owner.markView.activeLayer).closePath();
                    owner.markView.activeLayer = null;
                }
                // Cleared on every lift, whether or not a trace was closed.
                owner.touching = false;
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // touching holds from DOWN until UP, or until a marker drag starts.
                owner.touching = true;
                startY = event.getY();
                // A label that has no bounds yet is placed where the finger lands, instead of
                // being hit-tested.
                if (owner.markView.activeText != null && !owner.markView.activeText.hasBounds()) {
                    float posY = event.getY();
                    float posX = event.getX();

                    // Keep the annotation box inside the root view
                    if(posY > owner.view.getHeight() - owner.annotateEditText.getHeight())posY = owner.view.getHeight()- owner.annotateEditText.getHeight();
                    // The right edge keeps an extra 80 px margin. For example, with a 1000 px root
                    // and a 300 px edit box, posX is capped at 620.
                    if(posX > owner.view.getWidth() - owner.annotateEditText.getWidth() - 80) posX = owner.view.getWidth() - owner.annotateEditText.getWidth() - 80;

                    // The region's height is fixed at 50, whatever the edit box's height.
                    SelectableLayer.Region region =
                            new SelectableLayer.Region(posX, posY, owner.annotateEditText.getWidth(), 50);
                    owner.markView.activeText.setBounds(region);
                    owner.markView.invalidate();
                    // setBounds may not take, so the label moves to selectedText only once it reports
                    // bounds.
                    if (owner.markView.activeText.hasBounds()) {
                        owner.markView.selectedText = owner.markView.activeText;
                        owner.markView.activeText = null;
                    }
                } else if (owner.markView.activeLayer != null && !owner.markView.activeLayer.isSelectable()) {
                    // A non-draggable layer gets the offset point and is released as soon as it
                    // becomes selectable; a draggable one gets the raw finger point.
                    if(!owner.markView.activeLayer.isDraggable()) {
                        owner.markView.activeLayer.onTouchDown(shiftedPoint);
                        owner.markView.invalidate();
                        if(owner.markView.activeLayer.isSelectable()){
                            owner.markView.activeLayer = null;
                        }
                        // Hit-tests with the shifted point even when the layer was just released,
                        // so a newly finished mark of type 1 becomes the selection.
                        LayerItem objAtTouch = owner.markView.mainMark.hitTest(shiftedPoint);
                        if (objAtTouch != null && objAtTouch.getType() == 1) {
                            owner.markView.selectedLayer = (SelectableLayer) objAtTouch;
                        }
                    }
                    else{
                        owner.markView.activeLayer.onTouchDown(point);
                    }

                } else {
                    // mainMark is reset and the selection cleared before the hit test, so a miss
                    // leaves nothing selected.
                    owner.markView.mainMark.reset();
                    owner.markView.selectedLayer = null;
                    LayerItem objAtTouch = owner.markView.mainMark.hitTest(point);
                    // Empty spot. While measuring, a touch near a vertex of the last trace
                    // reselects that trace by hitting just inside its region's top-left corner.
                    // Any pending annotation is then committed.
                    if (objAtTouch == null) {
                        if(owner.measuring) {
                            // The layer that getFifthPoint returns is cast to TraceAreaView, so it
                            // must be a trace.
                            TraceAreaView pmark = (TraceAreaView)owner.markView.mainMark.getFifthPoint();
                            if(pmark != null && owner.isNearExistingPoint(pmark.getPoints(), point)) {
                                float x = pmark.getRegion().left + 5;
                                float y = pmark.getRegion().top + 5;
                                CoordPoint mpoint = new CoordPoint(x, y);
                                owner.markView.mainMark.hitTest(mpoint);
                            }
                        }
                        owner.markView.selectedLayer = null;
                        owner.commitAnnotation();
                    } else if (objAtTouch.getType() == 1) {
                        owner.markView.selectedLayer = (SelectableLayer) objAtTouch;
                    }
                    else if (objAtTouch.getType() == 2) {
                        // Commit the annotation being edited before switching to the touched one.
                        owner.commitAnnotation();
                        owner.markView.selectedText = (TextAnnotation) objAtTouch;
                    }
                }

                // A selected layer takes precedence over selected text when placing the clean
                // button.
                if (owner.markView.selectedLayer != null) {
                    if (owner.markView.selectedLayer.isSelected()) {
                        // The clean button sits 40 px in from the mark's right edge and 10 px
                        // below its top.
                        owner.cleanButton.setX(owner.markView.selectedLayer.getRegion().left + owner.markView.selectedLayer.getRegion().width - 40.0f);
                        owner.cleanButton.setY(owner.markView.selectedLayer.getRegion().top + 10.0f);
                        owner.cleanButton.setVisibility(View.VISIBLE);
                        if (owner.markView.selectedLayer.isDraggable()) {
                            // Selecting a draggable mark turns measuring back on.
                            owner.measuring = true;
                        }
                    }
                } else if (owner.markView.selectedText != null) {
                    // For text, the clean button sits exactly at the label's top-right corner,
                    // with no inset.
                    owner.cleanButton.setX(owner.markView.selectedText.getBounds().left + owner.markView.selectedText.getBounds().width);
                    owner.cleanButton.setY(owner.markView.selectedText.getBounds().top);
                    owner.cleanButton.setVisibility(View.VISIBLE);
                } else {
                    owner.cleanButton.setVisibility(View.INVISIBLE);
                }
                owner.markView.invalidate();
                // With no selected mark the view becomes non-clickable. The exception is while
                // activeLayer is not a closed draggable trace; then its state is left as is.
                if (owner.markView.selectedLayer == null) {
                    owner.setButtonsVisible(false);

                    if (owner.markView.activeLayer != null) {
                        if(owner.markView.activeLayer.isDraggable() && ((TraceAreaView)owner.markView.activeLayer).isClosed()){
                            owner.markView.setClickable(false);
                        }
                    } else {
                        owner.markView.setClickable(false);
                    }

                } else {
                    owner.markView.setClickable(true);
                    // Edit buttons appear only for a layer with a marker, the same condition under
                    // which ACTION_MOVE drags it.
                    if (owner.markView.selectedLayer.getMarker() != null) {
                        owner.setButtonsVisible(true);
                    }
                }

                if (owner.markView.selectedText != null) {
                    SelectableLayer.Region b = owner.markView.selectedText.getBounds();
                    // The edit box is laid over the selected label's bounds, taking its left, top
                    // and width.
                    owner.annotateEditText.setX(b.left);
                    owner.annotateEditText.setY(b.top);
                    owner.annotateEditText.setWidth((int) b.width);

                    String s = owner.markView.selectedText.getText();
                    if (s != null && s.length() > 0) {
                        owner.annotateEditText.setText(s);
                    } else {
                        // An empty label shows only the hint.
                        owner.annotateEditText.setHint("ANNOTATE");
                    }
                    owner.annotateEditText.setVisibility(View.VISIBLE);
                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Each move feeds another point to the draggable layer through onTouchDown.
                if (owner.markView.activeLayer != null && owner.markView.activeLayer.isDraggable()) {
                    CoordPoint point1 = new CoordPoint(event.getX(), event.getY());
                    owner.markView.activeLayer.onTouchDown(point1);
                    owner.markView.invalidate();
                    // Measuring is switched on again by every move of a trace.
                    owner.measuring = true;
                } else if (owner.markView.selectedLayer != null && owner.markView.selectedLayer.getMarker() != null) {
                    // Dragging a marker clears touching and moves its centre, using the same offset as
                    // shiftedPoint.
                    owner.touching = false;
                    owner.markView.selectedLayer.getMarker().centerX = (float) (event.getX() - (GeneralViewer.markerSize * 0.7));
                    owner.markView.selectedLayer.getMarker().centerY = (float) (event.getY() - (GeneralViewer.markerSize * 0.7));
                    owner.markView.invalidate();
                }
                break;
            }
        }
        // Returning false lets the view's own onTouchEvent run. MOVE and UP reach this listener
        // only if the DOWN is claimed there, which for a plain View depends on it being clickable.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The soft keyboard is hidden on every touch event, before either handler runs.
        InputMethodManager imm = (InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(owner.annotateEditText.getWindowToken(), 0);

        // In biopsy mode handleIdleTouch returns false unless overridden, so mark editing is
        // skipped.
        if(owner.biopsyActive){
            // The listener's return value is the chosen handler's return value.
            return handleIdleTouch(v, event);
        }
        else {
            return handleMarkTouch(v, event);
        }

    }
}

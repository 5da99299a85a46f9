/*
 * Handles touches on the annotation view. Every touch first hides the soft keyboard. A down event
 * then does one of three things: it places a pending text label, passes the point to the active
 * mark, or hit-tests existing marks and labels to select one. After a down, the code repositions
 * the clean button, updates the mark buttons and clickability, and moves the annotation editor
 * over any selected label. An up event inside the lower band finishes a draggable trace, and a
 * move event drags the selected mark's centre within the band that fits its kind.
 */
package com.valdavan.wirelesskus3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.ultrasound.render.AnnotationScreen;

class EditorTouchListener implements View.OnTouchListener {

    /**
     * The owning viewer holds all the state read and changed here: markView's active and selected
     * items, annotateEdit, cleanButton, markerSize and touching.
     */
    final PwViewer owner;

    float startY;

    EditorTouchListener(PwViewer in_owner) {
        owner = in_owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent evt) {
        // The keyboard is hidden on every action, including move and up, before the event is
        // handled.
        InputMethodManager imm =
                (InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(owner.annotateEdit.getWindowToken(), 0);

        return handleTouch(v, evt);
    }

    /**
     * The view is split into an upper 60 percent band for angle marks and a lower band for other
     * marks. Each band is offset by 0.7 times markerSize. The method returns false on every path,
     * so the event is never consumed here.
     */
    protected boolean handleTouch(View v, MotionEvent evt) {
        float x = evt.getX();
        float y = evt.getY();
        // The raw point is used to hit-test draggable layers and to select when no layer is
        // active.
        AnnotationScreen.CoordPoint namedPoint = new AnnotationScreen.CoordPoint(x, y);
        // Copy shifted up and left by 0.7 times markerSize; e.g. markerSize 3 shifts by 2.1 px. namedPoint
        // stays unshifted.
        AnnotationScreen.CoordPoint coordPoint = new AnnotationScreen.CoordPoint((float) (x - owner.markerSize * 0.7), (float) (y - owner.markerSize * 0.7));

        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                owner.touching = true;
                startY = evt.getY();

                // A pending label without bounds takes this tap as its top-left corner, clamped so
                // the editor fits. For example, a view 1000 wide with a 300 wide editor caps x at
                // 620, which leaves 80 px on the right.
                if (owner.markView.activeText != null && ! owner.markView.activeText.hasBounds()) {
                    float actualY = y;
                    // For example, a view 800 high with a 100 high editor caps y at 700.
                    if (y > owner.view.getHeight() - owner.annotateEdit.getHeight()) {
                        actualY = owner.view.getHeight() - owner.annotateEdit.getHeight();
                    }
                    float actualX = x;
                    if (x > owner.view.getWidth() - owner.annotateEdit.getWidth() - 80) {
                        actualX = owner.view.getWidth() - owner.annotateEdit.getWidth() - 80;
                    }

                    // The label box is as wide as the editor and a fixed 50 px high.
                    SelectableLayer.Region labelBounds = new SelectableLayer.Region(
                            actualX, actualY,
                            owner.annotateEdit.getWidth(), 50
                    );
                    owner.markView.activeText.setBounds(labelBounds);
                    owner.markView.invalidate();
                    // Once the label has bounds it moves from active to selected, so the editor
                    // block below opens over it.
                    if (owner.markView.activeText.hasBounds()) {
                        owner.markView.selectedText = owner.markView.activeText;
                        owner.markView.activeText = null;
                    }

                } else {
                    // A non-selectable active layer takes the point only if it is draggable or the
                    // tap falls in the band for its kind.
                    if (owner.markView.activeLayer != null && !owner.markView.activeLayer.isSelectable()) {
                        if (owner.markView.activeLayer.isDraggable()) {
                            owner.markView.activeLayer.onTouchDown(namedPoint);
                        } else if (owner.markView.activeLayer.hasAngle()) {
                            // Angle marks accept taps in the upper band only. For example, with
                            // markView height 1000 and markerSize 20, y must lie strictly between
                            // 14 and 600.
                            if (evt.getY() > owner.markerSize * 0.7f
                                    && evt.getY() < owner.markView.getHeight() * 0.6f) {
                                owner.markView.activeLayer.onTouchDown(coordPoint);
                                owner.markView.invalidate();

                                LayerItem child = null;
                                // If the layer reports selectable after the down, it stops being
                                // the active layer.
                                if (owner.markView.activeLayer.isSelectable()) {
                                    owner.markView.activeLayer = null;
                                }

                                //find marker
                                child = owner.markView.mainMark.hitTest(coordPoint);
                                if (child != null && child.getType() == 1) {
                                    SelectableLayer targetLayer = (SelectableLayer) child;
                                    owner.markView.selectedLayer = targetLayer;
                                }

                            }
                        } else {
                            // Non-angle marks accept the lower band. With height 1000 and
                            // markerSize 20, y must lie strictly between 614 and 1014.
                            if (evt.getY() > owner.markView.getHeight() * 0.6f + owner.markerSize * 0.7f
                                    && evt.getY() < owner.markView.getHeight() + owner.markerSize * 0.7f) {
                                owner.markView.activeLayer.onTouchDown(coordPoint);
                                owner.markView.invalidate();

                                LayerItem child = null;
                                if (owner.markView.activeLayer.isSelectable()) {
                                    owner.markView.activeLayer = null;
                                }

                                //find marker
                                child = owner.markView.mainMark.hitTest(coordPoint);
                                if (child != null && child.getType() == 1) {
                                    SelectableLayer targetLayer = (SelectableLayer) child;
                                    owner.markView.selectedLayer = targetLayer;
                                }
                            }
                        }
                    } else {

                        // With no active layer, all marks are reset and the raw point picks the
                        // selection. Nothing hit commits the annotation. Type 1 selects a layer.
                        // Type 2 commits first and then selects that label. selectedText is not
                        // cleared on this path.
                        owner.markView.mainMark.reset();
                        owner.markView.selectedLayer = null;

                        LayerItem child = owner.markView.mainMark.hitTest(namedPoint);

                        if (child == null) {
                            owner.markView.selectedLayer = null;
                            owner.commitAnnotation();
                        } else if (child.getType() == 1) {
                            owner.markView.selectedLayer = (SelectableLayer) child;
                        } else if (child.getType() == 2) {
                            owner.commitAnnotation();
                            owner.markView.selectedText = (TextAnnotation) child;
                        }
                    }
                }

                // For a selected layer, the clean button sits 40 px in from the region's right
                // edge and 10 px below its top. For example, left 100, width 200 and top 50 give
                // (260, 60). For a label, the button sits at the box's top-right corner.
                if (owner.markView.selectedLayer != null) {
                    // A selected layer whose isSelected is false leaves the button as it was.
                    if (owner.markView.selectedLayer.isSelected()) {
                        owner.cleanButton.setX(
                                owner.markView.selectedLayer.getRegion().left +
                                        owner.markView.selectedLayer.getRegion().width - 40
                        );
                        owner.cleanButton.setY(owner.markView.selectedLayer.getRegion().top + 10);
                        owner.cleanButton.setVisibility(View.VISIBLE);
                    }
                } else if (owner.markView.selectedText != null) {
                    owner.cleanButton.setX(
                            owner.markView.selectedText.getBounds().left + owner.markView.selectedText.getBounds().width
                    );
                    owner.cleanButton.setY(owner.markView.selectedText.getBounds().top);
                    owner.cleanButton.setVisibility(View.VISIBLE);
                } else {
                    owner.cleanButton.setVisibility(View.INVISIBLE);
                }

                owner.markView.invalidate();

                // With no selected layer, the mark buttons hide. The view becomes non-clickable
                // when no layer is active, or when the active one is draggable and its trace is
                // closed; otherwise clickability is unchanged.
                if (owner.markView.selectedLayer == null) {
                    owner.setButtonsVisible(false);
                    if (owner.markView.activeLayer != null) {
                        // Draggable marks must be TraceAreaView, or this cast throws.
                        if (owner.markView.activeLayer.isDraggable() && ((TraceAreaView) owner.markView.activeLayer).isClosed()) {
                            owner.markView.setClickable(false);
                        }
                    } else {
                        owner.markView.setClickable(false);
                    }
                } else {
                    owner.markView.setClickable(true);
                    // A selected layer makes the view clickable, but the buttons show only when it
                    // has a marker.
                    if (owner.markView.selectedLayer.getMarker() != null) {
                        owner.setButtonsVisible(true);
                    }
                }

                // The editor is moved to the label's corner and width. A null or empty text sets
                // the "ANNOTATE" hint instead of setting text.
                if (owner.markView.selectedText != null) {
                    SelectableLayer.Region labelBounds = owner.markView.selectedText.getBounds();

                    owner.annotateEdit.setX(labelBounds.left);
                    owner.annotateEdit.setY(labelBounds.top);
                    owner.annotateEdit.setWidth((int) labelBounds.width);

                    String text = owner.markView.selectedText.getText();
                    if (text == null || text.length() <= 0) {
                        owner.annotateEdit.setHint("ANNOTATE");
                    } else {
                        owner.annotateEdit.setText(text);
                    }

                    owner.annotateEdit.setVisibility(View.VISIBLE);
                }
                break;

            case MotionEvent.ACTION_UP:
                // An up event outside the lower band is ignored. With height 1000 and markerSize
                // 20, y must lie between 614 and 1014.
                if (evt.getY() < owner.view.getHeight() * 0.6f + owner.markerSize * 0.7f
                        || evt.getY() > owner.view.getHeight() + owner.markerSize * 0.7f) {
                    break;
                }

                // The release point is given to an active draggable layer, unshifted, as one more
                // down. Its trace is then closed and the layer is no longer active.
                if (owner.markView.activeLayer != null && owner.markView.activeLayer.isDraggable()) {
                    x = evt.getX();
                    y = evt.getY();
                    coordPoint = new AnnotationScreen.CoordPoint(x, y);
                    owner.markView.activeLayer.onTouchDown(coordPoint);
                    ((TraceAreaView) owner.markView.activeLayer).closePath();
                    owner.markView.activeLayer = null;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A move drags only a selected layer that has a marker; any other move is ignored.
                if (owner.markView.selectedLayer == null || owner.markView.selectedLayer.getMarker() == null) {
                    break;
                }

                owner.touching = false;
                boolean valid = false;
                // The allowed band differs from the down checks. The angle band reaches height
                // times 0.6 plus the shift, and the lower band stops 10 px short. For example,
                // with height 1000 and markerSize 20, that gives (14, 614) and (614, 1004).
                if (owner.markView.selectedLayer.hasAngle()) {
                    if (evt.getY() > owner.markerSize * 0.7f
                            && evt.getY() < owner.markView.getHeight() * 0.6f + owner.markerSize * 0.7f) {
                        valid = true;
                    }
                } else {
                    if (evt.getY() > owner.markView.getHeight() * 0.6f + owner.markerSize * 0.7f
                            && evt.getY() < owner.markView.getHeight() + owner.markerSize * 0.7f - 10.0f) {
                        valid = true;
                    }
                }

                if (valid) {
                    SelectableLayer activeMark = owner.markView.selectedLayer;
                    // The centre follows the finger with the same 0.7 times markerSize shift used when
                    // placing.
                    activeMark.getMarker().centerX = (float) (evt.getX() - owner.markerSize * 0.7);
                    activeMark.getMarker().centerY = (float) (evt.getY() - owner.markerSize * 0.7);
                    owner.markView.invalidate();
                }
                break;
        }

        return false;
    }
}

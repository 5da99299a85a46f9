package com.valdavan.wirelesskus3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.ultrasound.render.AnnotationScreen;

/**
 * Places new labels, feeds points to the mark being drawn, and selects or drags existing marks and
 * labels.
 */
class EditorTouchListener implements View.OnTouchListener {

    final PwViewer owner;

    float startY;

    EditorTouchListener(PwViewer in_owner) {
        owner = in_owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent evt) {
        // Every touch first hides the soft keyboard of the annotation field.
        InputMethodManager imm =
                (InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(owner.annotateEdit.getWindowToken(), 0);

        return handleTouch(v, evt);
    }

    protected boolean handleTouch(View v, MotionEvent evt) {
        float x = evt.getX();
        float y = evt.getY();
        AnnotationScreen.CoordPoint namedPoint = new AnnotationScreen.CoordPoint(x, y);
        // Copy shifted up and left by 0.7 times density; e.g. density 3 shifts by 2.1 px. namedPoint
        // stays unshifted.
        AnnotationScreen.CoordPoint coordPoint = new AnnotationScreen.CoordPoint((float) (x - owner.density * 0.7), (float) (y - owner.density * 0.7));

        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                owner.frozen = true;
                startY = evt.getY();

                // A pending label without bounds is placed at this touch, clamped so the edit
                // field fits inside the view, with 80 px kept clear on the right.
                if (owner.markView.labelD != null && ! owner.markView.labelD.hasBounds()) {
                    float actualY = y;
                    if (y > owner.view.getHeight() - owner.annotateEdit.getHeight()) {
                        actualY = owner.view.getHeight() - owner.annotateEdit.getHeight();
                    }
                    float actualX = x;
                    if (x > owner.view.getWidth() - owner.annotateEdit.getWidth() - 80) {
                        actualX = owner.view.getWidth() - owner.annotateEdit.getWidth() - 80;
                    }

                    // Height is fixed at 50 px; width follows the edit field.
                    SelectableLayer.Region2 labelBounds = new SelectableLayer.Region2(
                            actualX, actualY,
                            owner.annotateEdit.getWidth(), 50
                    );
                    owner.markView.labelD.setBounds(labelBounds);
                    owner.markView.invalidate();
                    // Once placed, the label becomes the one edited and is no longer pending.
                    if (owner.markView.labelD.hasBounds()) {
                        owner.markView.labelE = owner.markView.labelD;
                        owner.markView.labelD = null;
                    }

                } else {
                    // A mark being drawn takes the touch: draggable marks anywhere with the raw
                    // point, angle marks only in the upper band, others only in the lower band.
                    if (owner.markView.markLayerB != null && !owner.markView.markLayerB.isSelectable()) {
                        if (owner.markView.markLayerB.isDraggable()) {
                            owner.markView.markLayerB.onTouchDown(namedPoint);
                        } else if (owner.markView.markLayerB.hasAngle()) {
                            if (evt.getY() > owner.density * 0.7f
                                    && evt.getY() < owner.markView.getHeight() * 0.6f) {
                                owner.markView.markLayerB.onTouchDown(coordPoint);
                                owner.markView.invalidate();

                                // A mark that becomes selectable is finished and stops being
                                // drawn; the touch then selects any type 1 mark it hits.
                                LayerItem child = null;
                                if (owner.markView.markLayerB.isSelectable()) {
                                    owner.markView.markLayerB = null;
                                }

                                //find marker
                                child = owner.markView.mainMark.hitTest(coordPoint);
                                if (child != null && child.getType() == 1) {
                                    SelectableLayer targetLayer = (SelectableLayer) child;
                                    owner.markView.markLayerC = targetLayer;
                                }

                            }
                        } else {
                            if (evt.getY() > owner.markView.getHeight() * 0.6f + owner.density * 0.7f
                                    && evt.getY() < owner.markView.getHeight() + owner.density * 0.7f) {
                                owner.markView.markLayerB.onTouchDown(coordPoint);
                                owner.markView.invalidate();

                                LayerItem child = null;
                                if (owner.markView.markLayerB.isSelectable()) {
                                    owner.markView.markLayerB = null;
                                }

                                //find marker
                                child = owner.markView.mainMark.hitTest(coordPoint);
                                if (child != null && child.getType() == 1) {
                                    SelectableLayer targetLayer = (SelectableLayer) child;
                                    owner.markView.markLayerC = targetLayer;
                                }
                            }
                        }
                    } else {

                        // All selections are cleared first, so at most one item ends up selected.
                        owner.markView.mainMark.reset();
                        owner.markView.markLayerC = null;

                        LayerItem child = owner.markView.mainMark.hitTest(namedPoint);

                        // Empty space or a label ends any open edit; a hit label then becomes the
                        // one edited.
                        if (child == null) {
                            owner.markView.markLayerC = null;
                            owner.commitAnnotation();
                        } else if (child.getType() == 1) {
                            owner.markView.markLayerC = (SelectableLayer) child;
                        } else if (child.getType() == 2) {
                            owner.commitAnnotation();
                            owner.markView.labelE = (TextAnnotation) child;
                        }
                    }
                }

                // The annotate button goes at the selected mark's top right, 40 px in and 10 down,
                // or right of the edited label; otherwise hidden.
                if (owner.markView.markLayerC != null) {
                    if (owner.markView.markLayerC.isSelected()) {
                        owner.cleanButton.setX(
                                owner.markView.markLayerC.getRegion().left +
                                        owner.markView.markLayerC.getRegion().width - 40
                        );
                        owner.cleanButton.setY(owner.markView.markLayerC.getRegion().top + 10);
                        owner.cleanButton.setVisibility(View.VISIBLE);
                    }
                } else if (owner.markView.labelE != null) {
                    owner.cleanButton.setX(
                            owner.markView.labelE.getBounds().left + owner.markView.labelE.getBounds().width
                    );
                    owner.cleanButton.setY(owner.markView.labelE.getBounds().top);
                    owner.cleanButton.setVisibility(View.VISIBLE);
                } else {
                    owner.cleanButton.setVisibility(View.INVISIBLE);
                }

                owner.markView.invalidate();

                // With no selection the view becomes unclickable, unless a mark is being drawn;
                // then only a draggable mark with a closed path turns it off.
                if (owner.markView.markLayerC == null) {
                    owner.setButtonsVisible(false);
                    if (owner.markView.markLayerB != null) {
                        // Draggable marks must be TraceAreaView, or this cast throws.
                        if (owner.markView.markLayerB.isDraggable() && ((TraceAreaView) owner.markView.markLayerB).isClosed()) {
                            owner.markView.setClickable(false);
                        }
                    } else {
                        owner.markView.setClickable(false);
                    }
                } else {
                    owner.markView.setClickable(true);
                    if (owner.markView.markLayerC.getMarker() != null) {
                        owner.setButtonsVisible(true);
                    }
                }

                // The edit field is laid over the label's bounds; empty text sets only the hint.
                if (owner.markView.labelE != null) {
                    SelectableLayer.Region2 labelBounds = owner.markView.labelE.getBounds();

                    owner.annotateEdit.setX(labelBounds.left);
                    owner.annotateEdit.setY(labelBounds.top);
                    owner.annotateEdit.setWidth((int) labelBounds.width);

                    String text = owner.markView.labelE.getText();
                    if (text == null || text.length() <= 0) {
                        owner.annotateEdit.setHint("ANNOTATE");
                    } else {
                        owner.annotateEdit.setText(text);
                    }

                    owner.annotateEdit.setVisibility(View.VISIBLE);
                }
                break;

            case MotionEvent.ACTION_UP:
                // Lifts outside the lower band are ignored, whatever the mark.
                if (evt.getY() < owner.view.getHeight() * 0.6f + owner.density * 0.7f
                        || evt.getY() > owner.view.getHeight() + owner.density * 0.7f) {
                    break;
                }

                // Lifting finishes a draggable mark: the raw point is added, the path closed, and
                // drawing ends.
                if (owner.markView.markLayerB != null && owner.markView.markLayerB.isDraggable()) {
                    x = evt.getX();
                    y = evt.getY();
                    coordPoint = new AnnotationScreen.CoordPoint(x, y);
                    owner.markView.markLayerB.onTouchDown(coordPoint);
                    ((TraceAreaView) owner.markView.markLayerB).closePath();
                    owner.markView.markLayerB = null;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Only a selected mark that has a marker can be dragged.
                if (owner.markView.markLayerC == null || owner.markView.markLayerC.getMarker() == null) {
                    break;
                }

                owner.frozen = false;
                boolean valid = false;
                // The marker stays within its kind's band; the lower band ends 10 px early.
                if (owner.markView.markLayerC.hasAngle()) {
                    if (evt.getY() > owner.density * 0.7f
                            && evt.getY() < owner.markView.getHeight() * 0.6f + owner.density * 0.7f) {
                        valid = true;
                    }
                } else {
                    if (evt.getY() > owner.markView.getHeight() * 0.6f + owner.density * 0.7f
                            && evt.getY() < owner.markView.getHeight() + owner.density * 0.7f - 10.0f) {
                        valid = true;
                    }
                }

                if (valid) {
                    SelectableLayer activeMark = owner.markView.markLayerC;
                    // The centre follows the finger with the same 0.7 times density shift used when
                    // placing.
                    activeMark.getMarker().centerX = (float) (evt.getX() - owner.density * 0.7);
                    activeMark.getMarker().centerY = (float) (evt.getY() - owner.density * 0.7);
                    owner.markView.invalidate();
                }
                break;
        }

        // Always false, so the view's own touch handling still runs.
        return false;
    }
}

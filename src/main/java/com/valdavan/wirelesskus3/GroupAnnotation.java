/*
 * Groups text annotations and passes hit-testing, reset, drawing and the bounds check on to its
 * children in list order. The child list is created on the first addChild call, and a null list is
 * treated as empty everywhere. The group's own inherited text and bounds play no part in these
 * overridden methods.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Canvas;

import app.ultrasound.render.AnnotationScreen;

import java.util.ArrayList;

public class GroupAnnotation extends TextAnnotation {
    protected ArrayList<TextAnnotation> children;

    public GroupAnnotation() {
        super();
    }

    @Override
    public LayerItem hitTest(AnnotationScreen.CoordPoint pos) {

        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                LayerItem item = children.get(i).hitTest(pos);
                if (item != null) {
                    return item;
                }
            }
        }

        return null;
    }

    @Override
    public void reset() {
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).reset();
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {

        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).draw(canvas);
            }
        }
    }

    /**
     * A null child still creates the list but adds nothing. The same child can be added more than
     * once.
     */
    public void addChild(TextAnnotation child) {

        if (children == null) {
            children = new ArrayList<TextAnnotation>();
        }

        if (child != null) {
            children.add(child);
        }
    }

    public void removeChild(TextAnnotation child) {
        if (child == null) {
            return;
        }

        if (children == null) {
            return;
        }

        // Only the first entry that is the same object is removed; equal but distinct objects
        // stay.
        for (int i = 0; i < children.size(); i++) {
            TextAnnotation item = children.get(i);
            if (item == child) {
                children.remove(i);
                break;
            }
        }
    }

    @Override
    public boolean hasBounds() {

        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                TextAnnotation item = children.get(i);
                if (!item.hasBounds()) {
                    return false;
                }
            }
        }

        return true;
    }

    public int getChildCount() {
        int cnt = 0;

        if (children != null) {
            cnt = children.size();
        }

        return cnt;
    }


    public void clearChildren() {
        if (children != null) {
            children.clear();
        }
    }
}

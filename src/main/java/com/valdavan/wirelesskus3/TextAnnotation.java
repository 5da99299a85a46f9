/*
 * A label mark, of type 2, that draws its text in white, or "ANNOTATE" when the text is empty. The
 * text is wrapped to the width of its bounds and drawn from their top-left corner. Until setBounds
 * gets a region, it never draws or hits. A hit marks it selected, which keeps it from drawing
 * until reset.
 */
package com.valdavan.wirelesskus3;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.ultrasound.render.AnnotationScreen;

public class TextAnnotation extends LayerItem {
    protected String text;
    protected SelectableLayer.Region bounds = null;
    protected boolean selected = false;

    public TextAnnotation() {

    }

    public LayerItem hitTest(AnnotationScreen.CoordPoint pos) {
        // A null position never hits, and a hit sets selected as a side effect.
        if (bounds != null && pos != null && bounds.contains(pos.x, pos.y)) {
            selected = true;
            return this;
        } else {
            return null;
        }
    }

    @Override
    public void reset() {
        selected = false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bounds == null) {
            return;
        }

        if (selected) {
            return;
        }

        String content;
        if (text == null || text.length() <= 0) {
            content = "ANNOTATE";
        } else {
            content = text;
        }

        TextPaint p = new TextPaint();
        p.setARGB(255, 255, 255, 255);
        p.setTextSize(textSize);
        p.setAntiAlias(true);
        // Wraps at the bounds width truncated to whole pixels, with normal line spacing and font
        // padding included.
        StaticLayout layout = new StaticLayout(
                content,
                p,
                (int) bounds.width,
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                0.0f,
                true
        );

        // Translating inside save and restore lets the layout draw at its own origin without
        // moving later drawing.
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        layout.draw(canvas);
        canvas.restore();

    }

    public void setBounds(SelectableLayer.Region region) {
        bounds = region;
    }

    public void setText(String textContent) {
        text = textContent;
    }

    public SelectableLayer.Region getBounds() {
        return bounds;
    }

    public String getText() {
        return text;
    }

    public boolean hasBounds() {
        return (bounds != null);
    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * Marks the label selected without a hit-test, which also stops it drawing.
     */
    public void select() {
        selected = true;
    }
}

/*
 * A view that hands all of its drawing to a LayerManager. It also holds public references to the
 * active and selected layer and text annotation, which other code reads and sets directly.
 * Swapping in a new manager clears those four references and redraws. loadMarkBitmap decodes one
 * of ten mipmap images, chosen by a mark index and whether the mark is selected.
 */
package com.valdavan.wirelesskus3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class USMarkView extends View {

    /**
     * Starts as an empty manager, so onDraw has something to draw before setMainMark is ever
     * called.
     */
    public LayerManager mainMark = new LayerManager();
    public SelectableLayer activeLayer = null;
    public SelectableLayer selectedLayer = null;
    public TextAnnotation activeText = null;
    public TextAnnotation selectedText = null;

    public USMarkView(Context context) {
        super(context);
    }

    public USMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public USMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Index 0 to 4 selects one of five images. selected picks which set of five. Any other index
     * falls back to the same image as index 0.
     */
    protected Bitmap loadMarkBitmap(int index, boolean selected) {
        int resource = 0;
        Resources resources;
        if(selected) {
            // The index-0 image is set first as the default for the selected set; indexes 1 to 4
            // then replace it.
            resource = R.mipmap.cha_liang;
            if(index == 0) {
                resources = getResources();
            } else if(index == 1) {
                resource = R.mipmap.mi_liang;
                resources = getResources();
            } else if(index == 2) {
                resource = R.mipmap.quan_liang;
                resources = getResources();
            } else if(index == 3) {
                resource = R.mipmap.shi_liang;
                resources = getResources();
            } else if(index == 4) {
                resources = getResources();
                resource = R.mipmap.traceh;
            } else {
                resources = getResources();
            }
        } else {
            // Same pattern for the unselected set: the index-0 image is the default, overridden
            // for indexes 1 to 4.
            resource = R.mipmap.cha;
            if(index == 0) {
                resources = getResources();
            } else if(index == 1) {
                resource = R.mipmap.mi;
                resources = getResources();
            } else if(index == 2) {
                resource = R.mipmap.quan;
                resources = getResources();
            } else if(index == 3) {
                resource = R.mipmap.shi;
                resources = getResources();
            } else if(index == 4) {
                resources = getResources();
                resource = R.mipmap.anchor_area;
            } else {
                resources = getResources();
            }
        }
        // Decodes a new bitmap on every call with no cache. BitmapFactory returns null if the
        // resource cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resource);
        return bitmap;
    }

    /**
     * mark must be non-null because onDraw calls draw on it unconditionally. Replacing it also
     * drops the active and selected layers and texts.
     */
    public void setMainMark(LayerManager mark) {
        mainMark = mark;
        activeLayer = null;
        selectedLayer = null;
        activeText = null;
        selectedText = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything that appears, and in what order, is up to the manager's draw method.
        mainMark.draw(canvas);
    }

}

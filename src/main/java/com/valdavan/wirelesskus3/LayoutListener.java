package com.valdavan.wirelesskus3;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Detects the soft keyboard from the visible window height and moves the annotation edit text so
 * the keyboard does not cover it.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final GeneralViewer owner;


    LayoutListener(GeneralViewer owner){

        this.owner = owner;
    }

    @Override
    public void onGlobalLayout () {

        Rect r = new Rect();
        View decor = this.owner.activity.getWindow().getDecorView();
        decor.getWindowVisibleDisplayFrame(r);
        // the visible height
        // if keyboard is visible, the difference between displayHeight and visible height should be large
        float hDiff = (int) (this.owner.displayHeight - (r.bottom - r.top));
        // The keyboard counts as visible when over a third of the display is hidden. For example,
        // a 1920 display with 1100 visible gives hDiff 820, which exceeds 640.
        boolean keyboardVisible = hDiff > this.owner.displayHeight / 3.0f;
        // Acts only when visibility changes, not on every layout pass.
        if ((this.owner.keyboardShown && !keyboardVisible) || (!this.owner.keyboardShown && keyboardVisible)) {
            this.owner.keyboardShown = keyboardVisible;
            TextAnnotation markE = this.owner.markView.selectedText;
            // Without markE only the flag is updated.
            if (markE != null) {
                SelectableLayer.Region box = markE.getBounds();
                if (!keyboardVisible) {
                    // set the edittext to bound of markE
                    this.owner.annotateEditText.setX(box.left);
                    this.owner.annotateEditText.setY(box.top);
                }
                // when keyboard shown and markE overlapped by keyboard
                else if (box.top > r.bottom - r.top - 80) {
                    this.owner.annotateEditText.setY(this.owner.displayHeight - hDiff - 150);
                }
            }
        }
    }
}

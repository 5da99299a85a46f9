/*
 * Each click toggles the owner's flipped flag by passing its negation to setFlipped.
 */
package com.valdavan.wirelesskus3;

import android.view.View;

class FreezeClickListener implements View.OnClickListener {
    final ColorViewer owner;

    FreezeClickListener(ColorViewer owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.setFlipped(!owner.flipped);
    }
}

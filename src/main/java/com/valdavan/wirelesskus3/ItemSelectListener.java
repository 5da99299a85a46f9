package com.valdavan.wirelesskus3;

public abstract interface ItemSelectListener {
  /**
   * Receives LoopView.getSelectedItem() as read when ItemSelectRunnable runs.
   */
  public abstract void onItemSelected(int paramInt);
}

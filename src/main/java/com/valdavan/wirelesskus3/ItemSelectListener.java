/*
 * Callback that receives a selected item's index; ItemSelectRunnable calls it with LoopView's
 * current selection.
 */
package com.valdavan.wirelesskus3;

public interface ItemSelectListener {
  void onItemSelected(int index);
}

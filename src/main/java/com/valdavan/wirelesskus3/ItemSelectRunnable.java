/*
 * When run, passes the view's selected item to its itemSelectListener, reading the selection at
 * run time rather than when the runnable was created.
 */
package com.valdavan.wirelesskus3;

final class ItemSelectRunnable implements Runnable
{
    final LoopView view;

    ItemSelectRunnable(LoopView loopview)
    {
        super();
        view = loopview;
    }
    @Override
    public final void run()
    {
        view.itemSelectListener.onItemSelected(view.getSelectedItem());
    }
}

/*
 * Lets list gestures report that the item at a position was dismissed, or that an item moved from
 * one position to another.
 */
package com.obsaza.helper;

public interface ItemTouchHelperAdapter {
    void onItemDismiss(int position);

    void onItemMove(int fromPosition, int toPosition);
}

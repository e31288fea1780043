/*
 * Lets view holders react when a drag or swipe selects them and when that interaction ends.
 */
package com.obsaza.helper;

public interface ItemTouchHelperViewHolder {
    void onItemClear();

    void onItemSelected();
}

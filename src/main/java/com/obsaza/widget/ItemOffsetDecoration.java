/*
 * Adds the same spacing on all four sides of every RecyclerView item.
 */
package com.obsaza.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private int mItemOffset;

    public ItemOffsetDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    public ItemOffsetDecoration(Context context, int itemOffsetId) {
        // The dimension resource is resolved to whole pixels, so 8dp at density 2.0 gives 16.
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Both neighbours contribute their offset, so the gap between adjacent items is twice the
        // value, for example 16 + 16 = 32 pixels.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}

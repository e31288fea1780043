/*
 * Makes an image view that always measures as a square whose side is the width its parent allows.
 */
package com.obsaza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

//to make the item's height equals to width
public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs the normal measurement first so getMeasuredWidth is valid, then replaces the
        // height. For example, a 300 px wide measure yields 300 by 300, whatever the height spec
        // allowed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());

    }
}

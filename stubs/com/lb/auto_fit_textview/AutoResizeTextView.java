// Replacement for the AutoFitTextView library's AutoResizeTextView (not served here): a one-line
// TextView (every layout that uses it sets maxLines 1) that shrinks its text size, down to 8sp,
// until the text fits its width. The size set in XML (or by setTextSize) is the largest it uses.
package com.lb.auto_fit_textview;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
    private float maxTextSize;
    private final float minTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        fitText();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    /** The largest size from minTextSize to maxTextSize (whole pixels) at which the text fits. */
    private void fitText() {
        // onTextChanged runs inside TextView's constructor, before the sizes are known.
        if (maxTextSize == 0) {
            return;
        }
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }

        float low = minTextSize;
        float high = maxTextSize;
        if (!fits(high, width)) {
            while (high - low > 1) {
                float middle = (low + high) / 2;
                if (fits(middle, width)) {
                    low = middle;
                } else {
                    high = middle;
                }
            }
            high = low;
        }
        if (getTextSize() != high) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, high);
        }
    }

    private boolean fits(float textSize, int width) {
        CharSequence text = getText();
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(textSize);
        return paint.measureText(text, 0, text.length()) <= width;
    }
}

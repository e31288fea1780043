/*
 * Provides a plain numeric stepper with no title and no activity checks. The minus and plus
 * buttons wired in init adjust an integer kept only as the text of the qty view. minValue and
 * maxValue bound the steps, and setValue and getValue convert to and from that text.
 */
package com.obsaza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaza.R;

public class QuantityWidget extends LinearLayout {
    View rootView;
    View minusButton, plusButton;
    TextView valueTextView;
    /**
     * By default the value may range from 1 to 99, and both bounds are inclusive.
     */
    private int minValue = 1, maxValue = 99;

    public QuantityWidget(Context context) {
        super(context);
        init(context);
    }

    public QuantityWidget(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }


    private void init(Context mContext) {
        rootView = inflate(mContext, R.layout.widget_quantity, this);
        valueTextView = rootView.findViewById(R.id.qty);
        minusButton = rootView.findViewById(R.id.minus);
        plusButton = rootView.findViewById(R.id.plus);
        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                decrementValue();
            }
        });
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementValue();
            }
        });
    }

    private void incrementValue() {
        // Reads back the displayed text, which must hold an integer or Integer.valueOf throws.
        int tempValue = Integer.valueOf(valueTextView.getText().toString());
        // At maxValue a press is a no-op, so the button can never raise the value past the upper
        // bound.
        if (tempValue < maxValue) {
            valueTextView.setText(String.valueOf(tempValue + 1));

        }
    }

    private void decrementValue() {
        int tempValue = Integer.valueOf(valueTextView.getText().toString());
        // Applies the same guard at the lower end: with the default minimum, a value of 1 stays 1.
        if (tempValue > minValue) {
            valueTextView.setText(String.valueOf(tempValue - 1));
        }
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getValue() {
        return Integer.valueOf(valueTextView.getText().toString());
    }

    /**
     * Clamps first, so under the defaults setValue(-3) shows 1 and setValue(100) shows 99. Bounds
     * changed later do not re-clamp what is already shown.
     */
    public void setValue(int value) {
        if (value < minValue) {
            value = minValue;
        } else if (value > maxValue) {
            value = maxValue;
        }

        valueTextView.setText(String.valueOf(value));
    }
}

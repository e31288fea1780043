/*
 * Presents a titled numeric stepper. init inflates the layout, finds the title, the value text and
 * the minus and plus buttons, and wires the buttons to decrementValue and incrementValue. The
 * displayed text is the only store of the current value: every read parses it back with
 * Integer.valueOf, and every change writes it out as text. minValue and maxValue (1 and 99 unless
 * set) bound both the button steps and setValue. updateTitleLabel restyles the heading.
 */
package com.obsaza.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaza.R;
import com.obsaza.activity.CheckAvailabilityActivity;

public class QuantityPeriodWidget extends LinearLayout {
    View rootView;
    View minusButton, plusButton;
    TextView valueTextView, titleLabel;
    private int minValue = 1, maxValue = 99;
    /**
     * Set only by the Activity constructor. The XML constructor leaves it null, so the instanceof
     * checks in the step methods are false for widgets built from layout.
     */
    Activity mActivity;

    public QuantityPeriodWidget(Activity activity) {
        super(activity);
        mActivity = activity;
        init(activity);
    }

    public QuantityPeriodWidget(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }


    private void init(Context mContext) {
        rootView = inflate(mContext, R.layout.widget_quantity_period, this);
        titleLabel = rootView.findViewById(R.id.title_label);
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

    /**
     * Besides setting text and color, this fixes the title size at 16, which setTextSize reads as
     * scaled pixels.
     */
    public void updateTitleLabel(String text, int color) {
        titleLabel.setText(text);
        titleLabel.setTextColor(color);
        titleLabel.setTextSize(16);
    }

    private void incrementValue() {
        // Parses the shown text, so the layout must start with an integer in the qty view.
        // Non-numeric text makes Integer.valueOf throw NumberFormatException.
        int tempValue = Integer.valueOf(valueTextView.getText().toString());
        // Steps only while below maxValue. At the default of 99, a press on 98 shows 99, and a
        // further press does nothing.
        if (tempValue < maxValue) {
            valueTextView.setText(String.valueOf(tempValue + 1));
            if (mActivity instanceof CheckAvailabilityActivity) {
                if (maxValue >= 24) {
                } else {
                }
            } else {

            }

        }
    }

    private void decrementValue() {
        int tempValue = Integer.valueOf(valueTextView.getText().toString());
        // Mirrors the plus step at the lower end. With minValue 1, a press on 2 shows 1, and a
        // press on 1 is ignored.
        if (tempValue > minValue) {
            valueTextView.setText(String.valueOf(tempValue - 1));
            if (mActivity instanceof CheckAvailabilityActivity) {
                if (maxValue >= 24) {
                } else {
                }
            } else {

            }
        }
    }

    public int getMinValue() {
        return minValue;
    }

    /**
     * Changing a bound does not touch the shown value. The new bound only applies to later steps
     * and setValue calls.
     */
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
     * Clamps into the bounds before display. With bounds 1 to 99, setValue(0) shows 1 and
     * setValue(150) shows 99.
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

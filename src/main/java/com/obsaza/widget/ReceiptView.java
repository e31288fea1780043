/*
 * Shows a receipt as label and value rows. The Activity constructor stores a Receipt list and
 * inflates the summary container. updateUI then inflates one row layout per entry, fills its two
 * text views and appends the row to the container in list order.
 */
package com.obsaza.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaza.R;
import com.obsaza.model.Receipt;

import java.util.List;

public class ReceiptView extends LinearLayout {
    private View rootView;
    Activity mActivity;
    private LinearLayout mLinearLayout;
    List<Receipt> mList;

    public ReceiptView(Activity activity, List<Receipt> list) {
        super(activity);
        mActivity = activity;
        mList = list;
        init(activity);
    }

    public ReceiptView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void init(Context mContext) {
        rootView = inflate(mContext, R.layout.layout_summary_receipt, this);
        mLinearLayout = findViewById(R.id.ll);
        updateUI();
    }

    private void updateUI() {
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);

        // A null list leaves the container empty.
        if (mList != null) {
            for (Receipt r : mList) {
                // The row is inflated without a parent, so the layout_ attributes on its root are
                // dropped and addView gives it default layout params.
                View view = layoutInflater.inflate(R.layout.layout_receipt, null, false);
                TextView label = view.findViewById(R.id.label);
                TextView value = view.findViewById(R.id.value);

                label.setText(r.getLabel());
                value.setText(r.getValue());
                mLinearLayout.addView(view);
            }
        }
    }
}

/*
 * Shows a parking space's facility names as tags split evenly across two columns. The Activity
 * constructor stores the activity and space, then init() inflates the layout, finds both columns
 * and calls updateUI(), which fills them once. Nothing refills or clears the columns afterwards.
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
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.Utils;

public class FacilitiesView extends LinearLayout {

    Activity mActivity;
    ParkingSpace mParkingSpace;
    private View rootView;

    private LinearLayout infoCol1;
    private LinearLayout infoCol2;

    public FacilitiesView(Activity context, ParkingSpace parkingSpace) {
        super(context);
        this.mActivity = context;
        this.mParkingSpace = parkingSpace;
        init(context);
    }

    /**
     * This constructor skips init(), so no layout is inflated and the activity and space stay
     * unset.
     */
    public FacilitiesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.layout_facilities_view, this);

        infoCol1 = (LinearLayout) findViewById(R.id.ll_col1);
        infoCol2 = (LinearLayout) findViewById(R.id.ll_col2);

        updateUI();
    }

    private void updateUI() {
        LayoutInflater linf = LayoutInflater.from(mActivity);
        if(mParkingSpace != null) {
            // rootView is this widget itself, because inflate() attached the layout to it, so GONE
            // removes the whole widget from layout. A null space instead leaves both columns empty
            // but visible.
            if(mParkingSpace.getFacilities().size() == 0) {
                //No facilities to display
                rootView.setVisibility(View.GONE);
            } else {
                for(int i=0; i<mParkingSpace.getFacilities().size(); i++) {
                    // Inflating with a null parent drops the tag layout's root layout params, and
                    // addView() then gives the tag the column's default params.
                    View inflatedLayout= linf.inflate(R.layout.layout_facility_tag, null, false);
                    TextView name = (TextView)inflatedLayout.findViewById(R.id.name);
                    name.setText(Utils.toString(mParkingSpace.getFacilities().get(i).getName()));
                    // Even indexes go to the first column and odd ones to the second, so five
                    // facilities put indexes 0, 2 and 4 in column one and indexes 1 and 3 in
                    // column two.
                    if(i % 2 == 0) {//even
                        infoCol1.addView(inflatedLayout);
                    } else {
                        infoCol2.addView(inflatedLayout);
                    }
                }
            }
        }
    }

}

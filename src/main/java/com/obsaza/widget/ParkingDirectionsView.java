/*
 * Shows a parking space's address, a distance label and an instant-booking icon, plus a directions
 * area that opens a maps dialog. The Activity constructor stores the activity, fragment manager
 * and space before init inflates the layout, attaches the tap handler and fills the views once.
 * The XML constructor leaves these fields null, so the views keep their layout defaults, and a tap
 * passes a null activity and space to the dialog helper.
 */
package com.obsaza.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.obsaza.R;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.DialogUtil;
import com.obsaza.util.GoogleMapsUtils;

public class ParkingDirectionsView extends LinearLayout {
    Activity mActivity;
    FragmentManager mFragmentManager;
    ParkingSpace mParkingSpace;

    private View rootView;
    private TextView boxStreet;
    private ImageView boxLighting;
    private TextView boxKmAway;
    private LinearLayout boxDirections;

    public ParkingDirectionsView(Activity activity, FragmentManager fragmentManager, ParkingSpace parkingSpace) {
        super(activity);
        this.mActivity = activity;
        this.mFragmentManager = fragmentManager;
        this.mParkingSpace = parkingSpace;
        init(activity);
    }

    public ParkingDirectionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.layout_address_directions, this);

        boxStreet = (TextView) findViewById(R.id.tv_StreetName);
        boxLighting = (ImageView) findViewById(R.id.lighting);
        boxKmAway = (TextView) findViewById(R.id.tv_KmAway);
        boxDirections = (LinearLayout) findViewById(R.id.ll_Directions);
        boxDirections.setOnClickListener(onClickDirections);

        updateUI();
    }

    private View.OnClickListener onClickDirections = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog helper gets the stored activity and space at tap time, not at
            // construction.
            DialogUtil.openGoogleMapsDialog(mActivity, mParkingSpace);
        }
    };

    @SuppressLint("SetTextI18n")
    private void updateUI() {

        if (mParkingSpace != null) {

            boxStreet.setText(mParkingSpace.getAddress());

            // getInstantBooking returns a Boolean, so null is checked before unboxing: null or
            // false hide the icon, and only true shows it.
            if (mParkingSpace.getInstantBooking() == null || !mParkingSpace.getInstantBooking()) {
                //Lighting
                boxLighting.setVisibility(GONE);
            } else {
                boxLighting.setVisibility(VISIBLE);
            }

            // The distance text comes entirely from GoogleMapsUtils; this view adds no unit or
            // formatting of its own.
            String kmAway = GoogleMapsUtils.getKmAway(mParkingSpace);
            boxKmAway.setText(kmAway);

        }

    }

}

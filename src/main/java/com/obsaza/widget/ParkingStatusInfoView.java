/*
 * Displays a booking's title, its status as upper-cased text on a status-dependent background, and
 * its display price. Only the Activity constructor stores the booking and runs init, which
 * inflates the layout and fills it once. The XML constructor does neither, so its child view
 * fields stay unbound.
 */
package com.obsaza.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaza.R;
import com.obsaza.model.Booking;
import com.obsaza.util.Utils;

public class ParkingStatusInfoView extends LinearLayout {
    Activity mActivity;
    Booking mBooking;

    private View rootView;

    private TextView name;
    private TextView status;
    private TextView price;

    public ParkingStatusInfoView(Activity activity, Booking booking) {
        super(activity);
        this.mActivity = activity;
        this.mBooking = booking;
        init(activity);
    }

    public ParkingStatusInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.layout_parking_info_status_and_price_view, this);

        name = (TextView) findViewById(R.id.name);
        status = (TextView) findViewById(R.id.status);
        price = (TextView) findViewById(R.id.price);

        updateUI();
    }

    private void updateUI() {
        // The booking is read without a null check, so the Activity constructor needs a non-null
        // booking.
        name.setText(mBooking.getTitle());

        String bookingStatus = Utils.toString(mBooking.getStatus());
        int statusBgColor = Utils.getBookingStatusColor(mBooking);
        // The value from getBookingStatusColor is applied as a background resource id, not as a
        // colour value.
        status.setBackgroundResource(statusBgColor);
        status.setText(bookingStatus.toUpperCase());

        String bookingPrice = Utils.toString(mBooking.getDisplayPrice());
        price.setText(bookingPrice);
    }
}

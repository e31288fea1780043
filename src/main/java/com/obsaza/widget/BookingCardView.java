/*
 * Shows one booking as a card with the parking name, check-in and check-out time and date, and
 * price, inflating its layout into itself. Tapping the card opens MyBookingActivity with the
 * booking id. The confirm and reject buttons show only when the logged-in user owns the parking
 * space and the booking is pending, and pass the chosen action to DialogUtil. Every view is filled
 * once, during construction, from the booking passed in.
 */
package com.obsaza.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.MyBookingActivity;
import com.obsaza.model.Booking;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.DateUtils;
import com.obsaza.util.DialogUtil;
import com.obsaza.util.Utils;

import java.util.Date;

public class BookingCardView extends LinearLayout {

    Activity mActivity;
    Booking booking;

    private View rootView;
    private TextView timeCheckin;
    private TextView dateCheckin;
    private TextView timeCheckout;
    private TextView dateCheckout;
    private TextView desc;
    private TextView price;
    private Button btnConfirm;
    private Button btnReject;

    /**
     * booking and mActivity must be set before init, because init fills the views and builds the
     * button listeners from them.
     */
    public BookingCardView(Activity mActivity, Booking booking) {
        super(mActivity);
        this.mActivity = mActivity;
        this.booking = booking;
        init(mActivity);
    }

    private void init(final Context context) {
        rootView = inflate(context, R.layout.layout_booking_card_view, this);

        timeCheckin = (TextView) findViewById(R.id.time_checkin);
        dateCheckin = (TextView) findViewById(R.id.date_checkin);
        timeCheckout = (TextView) findViewById(R.id.time_checkout);
        dateCheckout = (TextView) findViewById(R.id.date_checkout);
        desc = (TextView) findViewById(R.id.parking_desc);
        price = (TextView) findViewById(R.id.price);
        btnConfirm = (Button) findViewById(R.id.btn_Confirm);
        btnReject = (Button) findViewById(R.id.btn_Reject);

        // Each listener keeps the booking as it was at creation; "approve" and "reject" are passed
        // on unchanged to the dialog helper.
        btnConfirm.setOnClickListener(new ApproveOrRejectListener(booking, "approve"));
        btnReject.setOnClickListener(new ApproveOrRejectListener(booking, "reject"));

        updateUI();

        rootView.setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (booking == null) return;
                    Intent intent = new Intent(mActivity, MyBookingActivity.class);
                    intent.putExtra("booking_id", booking.getId());
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
                }
            }
        );
    }

    /**
     * Inflation from XML leaves booking and mActivity null, so updateUI stops early, the card
     * click does nothing and the layout keeps its defaults.
     */
    public BookingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void updateUI() {
        // Without a booking nothing is filled in, and the layout's defaults stay visible.
        if (booking == null) return;
        ParkingSpace parkingSpace = booking.getParkingSpace();

        String parkingName = Utils.toString(parkingSpace.getName());
        desc.setText(parkingName);

        Date checkinDate = DateUtils.formatDateTimeToDateObject(Utils.toString(booking.getStartTime()));
        Date checkoutDate = DateUtils.formatDateTimeToDateObject(Utils.toString(booking.getEndTime()));
        timeCheckin.setText(DateUtils.formatDateAsString(checkinDate, "HH:mm"));
        dateCheckin.setText(DateUtils.formatDateAsString(checkinDate, "E, dd MMM"));
        timeCheckout.setText(DateUtils.formatDateAsString(checkoutDate, "HH:mm"));
        dateCheckout.setText(DateUtils.formatDateAsString(checkoutDate, "E, dd MMM"));

        // Price
        String currencyCode = Utils.getCurrencySymbol(parkingSpace.getCurrency());
        // intValue drops any fraction before formatPrice divides by 100, so a price of 1550 shows
        // as "15.50"; an unknown currency code yields an empty symbol, and the text then starts
        // with a space.
        String priceText = Utils.formatPrice(booking.getPrice().intValue());
        price.setText(currencyCode +" "+ priceText);


        // Show Confirm and Reject button if parking owner is current logged and booking status is pending
        int currentUserId = App.getCurrentUser().getUser().getId().intValue();
        int parkingOwnerId = parkingSpace.getOwner().getId().intValue();
        // The owner check compares the current user's id and the space owner's id as ints.
        boolean isParkingOwner = (currentUserId == parkingOwnerId);
        // Only the status "pending", in any case, shows the buttons; "payment_pending" does not.
        boolean isStatusPending = booking.getStatus().equalsIgnoreCase("pending");

        if (isParkingOwner && isStatusPending) {
            btnConfirm.setVisibility(VISIBLE);
            btnReject.setVisibility(VISIBLE);
        } else {
            btnConfirm.setVisibility(GONE);
            btnReject.setVisibility(GONE);
        }
    }

    /**
     * A non-static inner class, so it reaches the outer card's mActivity when opening the dialog.
     */
    public class ApproveOrRejectListener implements OnClickListener {

        Booking mBooking;
        String mAction;

        public ApproveOrRejectListener(Booking booking, String action) {
            this.mBooking = booking;
            this.mAction = action;
        }

        @Override
        public void onClick(View view) {
            DialogUtil.openDialogToApproveOrRejectIncomingBooking(
                mActivity, mAction,mBooking
            );
        }
    }
}

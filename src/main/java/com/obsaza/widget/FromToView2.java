/*
 * Shows a booking's check-in and check-out, each split into a weekday label, a day-and-month label
 * and a time label. The Activity constructor stores the booking, then init() inflates the layout,
 * looks up all six labels and calls updateUI() once. The XML constructor does neither, so its
 * labels are never filled.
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
import com.obsaza.util.DateUtils;

import java.util.Date;

public class FromToView2 extends LinearLayout {

    Activity mActivity;
    Booking mBooking;
    private View rootView;

    private TextView inDayLabel;
    private TextView inDayNumber;
    private TextView inTime;

    private TextView outDayLabel;
    private TextView outDayNumber;
    private TextView outTime;


    public FromToView2(Activity context, Booking booking) {
        super(context);
        this.mActivity = context;
        this.mBooking = booking;
        init(context);
    }

    public FromToView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.layout_from_to_horizontal_2, this);

        inDayLabel = (TextView) findViewById(R.id.tv_in_day_label);
        inDayNumber = (TextView) findViewById(R.id.tv_in_day_number);
        inTime = (TextView) findViewById(R.id.tv_in_time);

        outDayLabel = (TextView) findViewById(R.id.tv_out_day_label);
        outDayNumber = (TextView) findViewById(R.id.tv_out_day_number);
        outTime = (TextView) findViewById(R.id.tv_out_time);

        updateUI();
    }

    /**
     * Each time string is parsed only once, and the same Date is then formatted three ways: a
     * short weekday name ("EEE"), the day with a short month name ("d MMM") and the 24-hour time
     * ("HH:mm"). The booking is read without a null check.
     */
    private void updateUI() {
        Date sd = DateUtils.formatDateTimeToDateObject(mBooking.getStartTime());
        inDayLabel.setText(DateUtils.formatDateAsString(sd, "EEE"));
        inDayNumber.setText(DateUtils.formatDateAsString(sd, "d MMM"));
        inTime.setText(DateUtils.formatDateAsString(sd, "HH:mm"));
        // The end time goes through the same patterns, so the in and out blocks always line up
        // field for field.
        Date ed = DateUtils.formatDateTimeToDateObject(mBooking.getEndTime());
        outDayLabel.setText(DateUtils.formatDateAsString(ed, "EEE"));
        outDayNumber.setText(DateUtils.formatDateAsString(ed, "d MMM"));
        outTime.setText(DateUtils.formatDateAsString(ed, "HH:mm"));
    }

}

/*
 * Shows a booking's start and end times in two labels of a horizontal layout. The Activity
 * constructor stores the booking and runs init(), which inflates the layout, finds both labels and
 * calls updateUI() once; the XML constructor does neither.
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

public class FromToView extends LinearLayout {

    Activity mActivity;
    Booking mBooking;
    private View rootView;

    private TextView from;
    private TextView to;

    public FromToView(Activity context, Booking booking) {
        super(context);
        this.mActivity = context;
        this.mBooking = booking;
        init(context);
    }

    public FromToView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.layout_from_to_horizontal, this);

        from = (TextView) findViewById(R.id.tv_FromLabel);
        to = (TextView) findViewById(R.id.tv_ToLabel);

        updateUI();
    }

    /**
     * The booking is read without a null check, so it must be set before init() runs.
     */
    private void updateUI() {
        // Each time string is parsed into a Date, then re-formatted as the day without a leading
        // zero, the short month name and the 24-hour time.
        Date sd = DateUtils.formatDateTimeToDateObject(mBooking.getStartTime());
        String strSD = DateUtils.formatDateAsString(sd, "d MMM HH:mm");
        Date ed = DateUtils.formatDateTimeToDateObject(mBooking.getEndTime());
        String strED = DateUtils.formatDateAsString(ed, "d MMM HH:mm");
        from.setText(strSD);
        to.setText(strED);
    }

}

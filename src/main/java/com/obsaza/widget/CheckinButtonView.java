/*
 * A labelled button that lets the user pick a date and then a time, shows the result and writes it
 * into the check-in/check-out object held by App. A click opens the date picker, whose callback
 * stores the day in mDateFormatTemp and then opens the time picker. The time callback joins that
 * stored day with the chosen hour and minute, so the date step must finish first. The title
 * decides whether the result becomes the check-in or the check-out: only a title equal to the
 * start_time string sets the check-in.
 */
package com.obsaza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.CheckAvailabilityActivity;
import com.obsaza.core.CheckinCheckout;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.DateUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.util.Calendar;
import java.util.Date;

public class CheckinButtonView extends LinearLayout {

    FragmentActivity mActivity;

    private View rootView;
    private LinearLayout mButton;
    private TextView label;
    private TextView textViewDateTime;

    String title;
    boolean enable;


    private String mDateFormatTemp = "";

    private static final String TAG_DATE_TIME_PICKER = "dateTimePicker";


    private View.OnClickListener onClickButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Calendar now = Calendar.getInstance();

            Calendar initCalendar;
            CheckinCheckout checkinCheckout = App.getCurrentCheckinCheckout();
            // The picker opens on the stored check-in day when that day differs from today;
            // otherwise it opens on today.
            if (checkinCheckout != null && checkinCheckout.getCheckIn() != null && !DateUtils.isDateTheSameDay(now.getTime(), checkinCheckout.getCheckIn())) {
                initCalendar = DateUtils.toCalendar(checkinCheckout.getCheckIn());
            } else {
                initCalendar = Calendar.getInstance();
            }
            DatePickerDialog dpd = DatePickerDialog.newInstance(CheckinButtonView.this.callbackDatePicker, initCalendar.get(Calendar.YEAR), initCalendar.get(Calendar.MONTH), initCalendar.get(Calendar.DAY_OF_MONTH));
            // Days before today cannot be picked.
            dpd.setMinDate(Calendar.getInstance());
            dpd.show(mActivity.getSupportFragmentManager(), TAG_DATE_TIME_PICKER);
        }
    };

    private DatePickerDialog.OnDateSetListener callbackDatePicker = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // The picker's month is zero-based, so monthOfYear 2 with dayOfMonth 5 is stored as
            // "5-3-" followed by the year. This matches the d-M-yyyy pattern used when the text is
            // read back.
            mDateFormatTemp = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            showTimePickerDialog();
        }
    };

    private TimePickerDialog.OnTimeSetListener callbackTimePicker = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
            // Appends the chosen time to the stored day without zero padding, so 9:05 becomes
            // "<day> 9:5", which the k:m part of the pattern reads back.
            Date date = DateUtils.formatStringAsDate(mDateFormatTemp + " " + hourOfDay + ":" + minute, "d-M-yyyy k:m");
            String strDateTimeLeaving = DateUtils.formatDateAsString(date, "d MMM yyyy, HH:mm");

            int colorTV = ContextCompat.getColor(mActivity, R.color.blue_obsaza);
            CheckinButtonView.this.updateTextViewDateTime(strDateTimeLeaving, colorTV);

            CheckinCheckout checkinCheckout = App.getCurrentCheckinCheckout();
            // A start-time button sets the check-in. Inside CheckAvailabilityActivity it also
            // recomputes the check-out from the new check-in and refreshes that screen's check-out
            // label. Any other title sets only the check-out.
            if (CheckinButtonView.this.title.equalsIgnoreCase(mActivity.getString(R.string.start_time))) {
                checkinCheckout.setCheckIn(date);
                if (mActivity instanceof CheckAvailabilityActivity) {
                    checkinCheckout.setCheckOut(checkinCheckout.getDateOutBasedOnParkingSpace(checkinCheckout.getCheckIn()));
                    ((CheckAvailabilityActivity) mActivity).updateCheckoutLabelUI(checkinCheckout.getCheckOut(), colorTV);
                }
            } else {
                checkinCheckout.setCheckOut(date);
            }
        }
    };

    public CheckinButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CheckinButtonView(FragmentActivity activity, String title, boolean enable) {
        super(activity);
        mActivity = activity;
        this.title = title;
        this.enable = enable;
        init(activity);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.layout_button_checkin, this);

        mButton = (LinearLayout) findViewById(R.id.view);
        label = (TextView) findViewById(R.id.label);
        textViewDateTime = (TextView) findViewById(R.id.date_time);

        // The click listener is attached only when enable is true; otherwise the button shows its
        // label and opens no picker.
        enableChangeCalendar(enable);
        label.setText(title);
    }

    public void enableChangeCalendar(boolean enable) {
        if (enable) {
            mButton.setOnClickListener(onClickButton);
        }
    }

    public void updateTextViewDateTime(String strDateTime, int color) {
        textViewDateTime.setText(strDateTime);
        textViewDateTime.setTextColor(color);
    }

    private void showTimePickerDialog() {
        Calendar now = Calendar.getInstance();
        int currentHourForTimePicker = now.get(Calendar.HOUR_OF_DAY);

        // The time picker opens at the current hour with minute 0, in 12-hour mode.
        // setTimeInterval allows steps of 1 hour and 5 minutes.
        TimePickerDialog tpd = TimePickerDialog.newInstance(this.callbackTimePicker, currentHourForTimePicker, 0, false);
        tpd.setTimeInterval(1, 5);
        boolean isTodaySelected = isTodaySelected();

        // When the chosen day is today or earlier, times before now are blocked. The current
        // parking space can allow going back minutesInThePast minutes: at 14:20 with 10 allowed,
        // the earliest time is 14:10.
        if (isTodaySelected) {
            int minutesInThePast = 0;
            ParkingSpace parkingSpace = App.currentParkingSpace;
            if (parkingSpace != null) {
                // If reading the allowance throws, the exception is recorded to Crashlytics and
                // the allowance stays 0, so the minimum is simply now.
                try {
                    if (parkingSpace.getMinutesInThePastForBooking() != null) {
                        minutesInThePast = parkingSpace.getMinutesInThePastForBooking();
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
            Calendar calendar = Calendar.getInstance();
            int minTimeHour = calendar.get(Calendar.HOUR_OF_DAY);
            int minTimeMinutes = calendar.get(Calendar.MINUTE);

            Timepoint minTime = new Timepoint(minTimeHour, minTimeMinutes - minutesInThePast);
            tpd.setMinTime(minTime);
        }

        tpd.show(this.mActivity.getSupportFragmentManager(), TAG_DATE_TIME_PICKER);
    }

    /**
     * Parses the chosen day at 0:0 and returns true when that midnight is not after the present
     * moment. This holds for today and for any earlier day.
     */
    private boolean isTodaySelected() {
        String dateWithHourMinutesStr = mDateFormatTemp + " " + 0 + ":" + 0;
        Date date = DateUtils.formatStringAsDate(dateWithHourMinutesStr, "d-M-yyyy k:m");
        return !date.after(new Date());
    }

}

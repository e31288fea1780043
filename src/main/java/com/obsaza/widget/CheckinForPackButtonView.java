/*
 * Two tappable areas, day and time, for picking a package booking's start and writing it into the
 * check-in/check-out object held by App. The day area opens a date picker limited by
 * MyDateRangeLimiter. Its callback stores the day in mDateFormatTemp, and setDay combines that day
 * with the time already shown. The time area opens a time picker bounded by the current package's
 * start and end hours, and its callback moves the current check-in to the chosen hour and minute.
 * When the check-in changes inside CheckAvailabilityForPackActivity, the check-out is recomputed
 * from the package and that screen's label is refreshed.
 */
package com.obsaza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.CheckAvailabilityForPackActivity;
import com.obsaza.core.CheckinCheckout;
import com.obsaza.util.DateUtils;
import com.obsaza.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.util.Calendar;
import java.util.Date;

public class CheckinForPackButtonView extends LinearLayout {

    FragmentActivity mActivity;

    private View rootView;
    private LinearLayout mLLInOrOut;
    private LinearLayout mLLTime;
    private TextView labelInOrOut;
    private TextView labelTime;
    private TextView tvDay;
    private TextView tvTime;

    String mLabelDay;
    String mLabelTime;
    boolean clickable;


    private String mDateFormatTemp = "";

    private static final String TAG_DATE_TIME_PICKER = "dateTimePicker";


    private View.OnClickListener onClickButtonInOrOut = new View.OnClickListener() {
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
            DatePickerDialog dpd = DatePickerDialog.newInstance(CheckinForPackButtonView.this.callbackDatePicker, initCalendar.get(Calendar.YEAR), initCalendar.get(Calendar.MONTH), initCalendar.get(Calendar.DAY_OF_MONTH));
            dpd.setDateRangeLimiter(new MyDateRangeLimiter());
            dpd.show(mActivity.getSupportFragmentManager(), TAG_DATE_TIME_PICKER);
        }
    };

    private DatePickerDialog.OnDateSetListener callbackDatePicker = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // The picker's month is zero-based and is shifted by one, so monthOfYear 0 is stored
            // as month 1 in the d-M-yyyy text that setDay parses.
            mDateFormatTemp = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            setDay();
        }
    };

    private View.OnClickListener onClickButtonTime = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CheckinForPackButtonView.this.showTimePickerDialog();
        }
    };

    private TimePickerDialog.OnTimeSetListener callbackTimePicker = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

            // Keeps the day of the current check-in and replaces only its hour and minute, so a
            // check-in must already exist. The result always becomes the check-in, whatever the
            // labels say.
            Date date = DateUtils.setHourMinutesToDate(App.getCurrentCheckinCheckout().getCheckIn(), hourOfDay, minute);
            String strTime = DateUtils.formatDateAsString(date, "HH:mm");

            int colorBlue = ContextCompat.getColor(mActivity, R.color.blue_obsaza);
            int colorGray = ContextCompat.getColor(mActivity, R.color.grey);

            CheckinForPackButtonView.this.updateTextViewTime(strTime, colorBlue);

            CheckinCheckout checkinCheckout = App.getCurrentCheckinCheckout();
            checkinCheckout.setCheckIn(date);
            if (mActivity instanceof CheckAvailabilityForPackActivity) {
                // The check-out is derived from the package's end time for the new check-in. It is
                // shown in grey on the activity's label.
                checkinCheckout.setCheckOut(checkinCheckout.getEndDayTimeOnThisPack(date));
                ((CheckAvailabilityForPackActivity) mActivity).updateCheckoutLabelUI(checkinCheckout.getCheckOut(), colorGray);
            }
        }
    };

    public CheckinForPackButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CheckinForPackButtonView(FragmentActivity activity, String labelDay, String labelTime, boolean clickable) {
        super(activity);
        mActivity = activity;
        this.mLabelDay = labelDay;
        this.mLabelTime = labelTime;
        this.clickable = clickable;
        init(activity);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.layout_button_checkin_for_pack, this);

        mLLInOrOut= (LinearLayout) findViewById(R.id.ll_in_or_out);
        mLLTime= (LinearLayout) findViewById(R.id.ll_time);
        labelInOrOut = (TextView) findViewById(R.id.label_in_or_out);
        labelTime = (TextView) findViewById(R.id.label_time);
        tvDay = (TextView) findViewById(R.id.tv_day);
        tvTime = (TextView) findViewById(R.id.tv_time);

        // In clickable mode, both areas are wired to their pickers and the text is coloured black
        // and blue. Otherwise the listeners are removed and all text is greyed, so the view only
        // displays values.
        if (clickable){
            mLLInOrOut.setClickable(true);
            mLLInOrOut.setOnClickListener(onClickButtonInOrOut);

            mLLTime.setClickable(true);
            mLLTime.setOnClickListener(onClickButtonTime);

            int colorBlue = ContextCompat.getColor(App.getInstance(), R.color.blue);
            int colorBlack = ContextCompat.getColor(App.getInstance(), R.color.black);

            labelInOrOut.setTextColor(colorBlack);
            labelTime.setTextColor(colorBlack);
            tvDay.setTextColor(colorBlue);
            tvTime.setTextColor(colorBlue);
        }else{
            mLLInOrOut.setClickable(false);
            mLLInOrOut.setOnClickListener(null);

            mLLTime.setClickable(false);
            mLLTime.setOnClickListener(null);

            int colorGreyLight = ContextCompat.getColor(App.getInstance(), R.color.grey_text_light);
            int colorGrey = ContextCompat.getColor(App.getInstance(), R.color.grey_text);

            labelInOrOut.setTextColor(colorGreyLight);
            labelTime.setTextColor(colorGreyLight);
            tvDay.setTextColor(colorGrey);
            tvTime.setTextColor(colorGrey);
        }

        labelInOrOut.setText(mLabelDay);
        labelTime.setText(mLabelTime);
    }

    public void updateTextViewDay(String day, int color) {
        tvDay.setText(day);
        tvDay.setTextColor(color);
    }

    public void updateTextViewTime(String time, int color) {
        tvTime.setText(time);
        tvTime.setTextColor(color);
    }

    /**
     * Reuses the time already on screen, so picking a new day keeps the hour. For example, "09:30"
     * gives hour 9 and minutes 30, and the parsed text becomes "<day> 9:30". With no time shown,
     * the day starts at 0:0. A non-empty time must contain a colon, since the text is split on it.
     */
    private void setDay() {
        CheckinCheckout checkinCheckout = App.getCurrentCheckinCheckout();

        int hour=0;
        int minutes=0;
        String time = tvTime.getText().toString();
        if (!time.isEmpty()) {
            String[] parts = time.split(":");
            hour = Integer.valueOf(parts[0]);
            minutes = Integer.valueOf(parts[1]);
        }

        String dateWithHourMinutesStr = mDateFormatTemp + " " + hour + ":" + minutes;
        Date date = DateUtils.formatStringAsDate(dateWithHourMinutesStr, "d-M-yyyy k:m");
        String strDay = DateUtils.formatDateAsString(date, "d MMM yyyy");

        int colorBlue = ContextCompat.getColor(mActivity, R.color.blue_obsaza);
        int colorGrey = ContextCompat.getColor(mActivity, R.color.grey);

        CheckinForPackButtonView.this.updateTextViewDay(strDay, colorBlue);

        // Only the start_date label updates the check-in and derives the check-out for the pack.
        // Any other label writes the chosen day straight into the check-out.
        if (mLabelDay.equalsIgnoreCase(mActivity.getString(R.string.start_date))) {
            checkinCheckout.setCheckIn(date);
            if (mActivity instanceof CheckAvailabilityForPackActivity) {
                checkinCheckout.setCheckOut(checkinCheckout.getEndDayTimeOnThisPack(checkinCheckout.getCheckIn()));
                ((CheckAvailabilityForPackActivity) mActivity).updateCheckoutLabelUI(checkinCheckout.getCheckOut(), colorGrey);
            }
        } else {
            checkinCheckout.setCheckOut(date);
        }
    }

    private void showTimePickerDialog() {
        Calendar now = Calendar.getInstance();
        int currentHourForTimePicker = now.get(Calendar.HOUR_OF_DAY);

        // Opens at the current hour with minute 0, in 12-hour mode, with steps of 1 hour and 5
        // minutes.
        TimePickerDialog tpd = TimePickerDialog.newInstance(this.callbackTimePicker, currentHourForTimePicker, 0, false);
        tpd.setTimeInterval(1, 5);


        // With no current package, the picker has no bounds.
        com.obsaza.model.Package pack = App.currentPack;
        if (pack != null) {
            // Only the hour before the first colon counts: a start constraint of "08:30" gives a
            // minimum of 8:00, and an empty one gives 0.
            String str = Utils.toString(pack.getStartTimeConstraint());
            int startTimeConstraint_hour=0;
            if (!str.isEmpty()) {
                String[] parts = str.split(":");
                startTimeConstraint_hour = Integer.valueOf(parts[0]);
            }

            str = Utils.toString(pack.getEndTimeConstraint());
            // 23 is used when the package text for the end time is empty.
            int endTimeConstraint_hour=23;
            if (!str.isEmpty()) {
                String[] parts = str.split(":");
                endTimeConstraint_hour = Integer.valueOf(parts[0]);
            }

            Timepoint minTime = new Timepoint(startTimeConstraint_hour);
            tpd.setMinTime(minTime);

            // The maximum is applied only when the end hour is later than the start hour. A
            // constraint from 22 to 6 therefore keeps only the 22:00 minimum and has no upper
            // bound.
            if (endTimeConstraint_hour>startTimeConstraint_hour) {
                Timepoint maxTime = new Timepoint(endTimeConstraint_hour);
                tpd.setMaxTime(maxTime);
            }
        }

        tpd.show(this.mActivity.getSupportFragmentManager(), TAG_DATE_TIME_PICKER);
    }
}

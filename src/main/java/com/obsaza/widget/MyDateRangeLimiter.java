package com.obsaza.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsaza.App;
import com.obsaza.util.DateUtils;
import com.wdullaer.materialdatetimepicker.date.DateRangeLimiter;

import java.util.Calendar;

/**
 * Date picker limits: no dates before today; when a package is current, only its possible start
 * weekdays are selectable. It holds no state and reads App.currentPack on every call.
 */
public class MyDateRangeLimiter implements DateRangeLimiter {

    public MyDateRangeLimiter() {
    }

    @Override
    public Calendar getStartDate() {
        // Today, with the current time of day, is the earliest selectable date.
        return Calendar.getInstance();
    }

    @Override
    public int getMinYear() {
        return 2019;
    }

    @Override
    public Calendar getEndDate() {
        // 1 January 2100, keeping the current time of day.
        Calendar end = Calendar.getInstance();
        end.set(Calendar.YEAR, 2100);
        end.set(Calendar.DAY_OF_MONTH, 1);
        end.set(Calendar.MONTH, Calendar.JANUARY);
        return end;
    }

    @Override
    public int getMaxYear() {
        return 2100;
    }

    /**
     * Return true if the given date should not be selectable.
     * <p>
     * A date is out of range when a current package is set and its day of the week
     * is not one of the package's possible start days.
     *
     * @param year will the four digit year ie 2016
     * @param month zero indexed month
     * @param day day of the month.
     */
    @Override
    public boolean isOutOfRange(int year, int month, int day) {
        Calendar currDate = Calendar.getInstance();
        currDate.set(Calendar.YEAR, year);
        currDate.set(Calendar.MONTH, month);
        currDate.set(Calendar.DAY_OF_MONTH, day);

        // With no current package every date is selectable.
        if(App.currentPack == null) {
            return false;
        } else {
            boolean outOfRange = false;
            int dayOW = currDate.get(Calendar.DAY_OF_WEEK);//it starts with sunday = 1, monday="2", ...
            // Each branch checks the weekday against itself, so this is true exactly when
            // isIntoPossibleStartDays(pack, dayOW) is false.
            if((dayOW == Calendar.SUNDAY && !isIntoPossibleStartDays(App.currentPack, Calendar.SUNDAY))
                    ||(dayOW == Calendar.MONDAY && !isIntoPossibleStartDays(App.currentPack, Calendar.MONDAY))
                    ||(dayOW == Calendar.TUESDAY && !isIntoPossibleStartDays(App.currentPack, Calendar.TUESDAY))
                    ||(dayOW == Calendar.WEDNESDAY && !isIntoPossibleStartDays(App.currentPack, Calendar.WEDNESDAY))
                    ||(dayOW == Calendar.THURSDAY && !isIntoPossibleStartDays(App.currentPack, Calendar.THURSDAY))
                    ||(dayOW == Calendar.FRIDAY && !isIntoPossibleStartDays(App.currentPack, Calendar.FRIDAY))
                    ||(dayOW == Calendar.SATURDAY && !isIntoPossibleStartDays(App.currentPack, Calendar.SATURDAY))) {
                outOfRange = true;
            }
            return outOfRange;
        }
    }

    /**
     *
     * @param day will be a value between Calendar.SUNDAY and Calendar.SATURDAY.
     * @return true if the given day is one of the package's possible start days.
     */
    public boolean isIntoPossibleStartDays(com.obsaza.model.Package currPack, int day) {
        // Calendar's weekday number is mapped through DateUtils before it is compared with the
        // package's possible start days.
        int dayOfTheWeek = DateUtils.getDayOfTheWeekByIndex(day);
        for (Integer possibleDay : currPack.getPossibleStartDays()) {
            // Unboxes each element, so the list must not contain null. An empty list marks every
            // day out of range.
            if (possibleDay == dayOfTheWeek) {//found into possible day
                return true;
            }
        }
        //not found into possible days
        return false;
    }

    /**
     * Always reports the given date as being in the past.
     *
     * @param day the date in question
     */
    public boolean isInThePast(Calendar day) {
        return true;
    }

    /**
     * Returns the given calendar unchanged.
     *
     * @param day the date in question
     */
    @Override
    public Calendar setToNearestDate(Calendar day) {
        return day;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, as this object has no state.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<MyDateRangeLimiter> CREATOR = new Creator<MyDateRangeLimiter>()
    {
        @Override
        public MyDateRangeLimiter createFromParcel(Parcel source)
        {
            return new MyDateRangeLimiter(source);
        }
        @Override
        public MyDateRangeLimiter[] newArray(int size)
        {
            return new MyDateRangeLimiter[size];
        }
    };

    /**
     * Creates the limiter from a Parcel; nothing is read.
     * @param in the source Parcel
     */
    public MyDateRangeLimiter(Parcel in)
    {
    }
}

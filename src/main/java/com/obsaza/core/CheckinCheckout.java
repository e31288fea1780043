/*
 * Holds the booking window for a parking search, a check-in and a check-out time, in static fields
 * that every instance shares, so the constructor and each setter change the one process-wide pair.
 * Defaults come from rounding the current time up to a quarter hour and adding a span chosen by
 * the current parking space's prices, or from a package's allowed start weekdays, start time and
 * duration in minutes. A package's end time is capped by its end-time constraint, which is read as
 * falling on the next day when its hour is below the start hour. Labels and a JSON body with
 * start_time and end_time format the pair for display and requests.
 */
package com.obsaza.core;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.model.Package;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.DateUtils;
import com.obsaza.util.Utils;

import java.util.Calendar;
import java.util.Date;

public class CheckinCheckout {
    public static Date checkIn;
    public static Date checkOut;

    /**
     * Resets the shared pair to the current moment, so building a new instance discards any times
     * set through another.
     */
    public CheckinCheckout() {
        checkIn = new Date();
        checkOut = new Date();
    }

    public void setTimeNowNearFuture(){
        checkIn = getQuarter();
    }

    /**
     * Rounds the current time up to the next quarter hour and clears seconds and milliseconds:
     * 10:07 gives 10:15, 10:30 stays 10:30, and 10:46 moves the hour on to give 11:00. At an exact
     * hour the minute stays 0, so 10:00:40 gives 10:00:00.
     */
    public static Date getQuarter(){
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        if(minute == 0){ // 00 minutes
            minute = 0;
        }else if(minute <= 15){
            minute = 15;
        }else if(minute <= 30){
            minute = 30;
        }else if(minute <= 45){
            minute = 45;
        }else{
            if(minute > 45){
                calendar.add(Calendar.HOUR_OF_DAY, 1);
            }
            minute = 0;
        }
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public Date getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(Date checkIn) {
        this.checkIn = checkIn;
    }

    public Date getCheckOut() { return checkOut; }

    public void setCheckOut(Date checkOut) {
        this.checkOut = checkOut;
    }

    /**
     * Falls back to placeholder text when DateUtils returns an empty string for the check-in date.
     */
    public String getCheckInLabel(){
        String checkInStr = DateUtils.formatDateAsString(getCheckIn(), "d MMM yyyy, HH:mm");
        if(checkInStr.isEmpty())
            checkInStr = "Check-In Date";
        return checkInStr;
    }

    public String getCheckOutLabel(){
        String checkOutStr = DateUtils.formatDateAsString(getCheckOut(), "d MMM yyyy, HH:mm");
        if(checkOutStr.isEmpty())
            checkOutStr = "Check-Out Date";
        return checkOutStr;
    }

    /**
     * Both times are sent as yyyy-MM-dd HH:mm:ss strings under start_time and end_time.
     */
    public JsonObject getCheckInCheckoutDataJSON(){
        String checkIn = DateUtils.formatDateAsString(getCheckIn(), "yyyy-MM-dd HH:mm:ss");
        String checkOut = DateUtils.formatDateAsString(getCheckOut(), "yyyy-MM-dd HH:mm:ss");

        JsonObject jsonDateTimeDateOBJ = new JsonObject();
        jsonDateTimeDateOBJ.addProperty("start_time", checkIn);
        jsonDateTimeDateOBJ.addProperty("end_time", checkOut);
        return jsonDateTimeDateOBJ;
    }

    /**
     * Writes to the app-wide instance from App.getCurrentCheckinCheckout rather than to this one,
     * pairing the rounded check-in with a check-out picked from the current space's prices.
     */
    public void setDefaultBasedOnParkingSpace(){
        CheckinCheckout currentCheckinCheckout = App.getCurrentCheckinCheckout();
        Date checkIn = getQuarter();
        Date checkOut = getDateOutBasedOnParkingSpace(checkIn);

        currentCheckinCheckout.setCheckIn(checkIn);
        currentCheckinCheckout.setCheckOut(checkOut);
    }

    /**
     * Takes the span from the first positive price in the order hourly, daily, weekly, monthly. A
     * space with no hourly price but a daily one gets check-in plus one day, and a monthly price
     * alone gives 31 days. With no current space or no positive price, the result is one hour
     * after check-in.
     */
    public Date getDateOutBasedOnParkingSpace(Date checkIn){
        Date checkOut = DateUtils.addHoursToDate(checkIn, 1);
        ParkingSpace parkingSpace = App.currentParkingSpace;
        if(parkingSpace != null){
            double hourlyPrice = ParkingSpacesAPI.getPricePerHour(parkingSpace);
            double dailyPrice = ParkingSpacesAPI.getPricePerDay(parkingSpace);
            double weeklyPrice = ParkingSpacesAPI.getPricePerWeek(parkingSpace);
            double monthlyPrice = ParkingSpacesAPI.getPricePerMonth(parkingSpace);

            if(hourlyPrice > 0){
                checkOut = DateUtils.addHoursToDate(checkIn, 1);
            }else if(dailyPrice > 0){
                checkOut = DateUtils.addDays(checkIn, 1);
            }else if(weeklyPrice > 0){
                checkOut = DateUtils.addDays(checkIn, 7);
            }else if(monthlyPrice > 0){
                checkOut = DateUtils.addDays(checkIn, 31);
            }
        }
        return checkOut;
    }

    /**
     * Starts on the first allowed weekday at the package's start time, or at midnight when it has
     * none, and ends getDuration minutes later; a start constraint of 08:30 with a duration of 120
     * gives 08:30 to 10:30.
     */
    public void setDefaultBasedOnPackage(Package pack){
        // Any exception, such as a start time without a colon or with non-numeric parts, is
        // recorded to Crashlytics. Parsing happens before either setter runs, so in that case the
        // app-wide times stay as they were.
        try {
            CheckinCheckout currentCheckinCheckout = App.getCurrentCheckinCheckout();

            Date firstDayOfThisPack = getFirstDayAvailableOnThisPack(pack);

            String timeConstraint = Utils.toString(pack.getStartTimeConstraint());

            int hour = 0;
            int minute = 0;

            if (!timeConstraint.isEmpty()) {
                String[] splitTime = timeConstraint.split(":");
                hour = Integer.valueOf(splitTime[0]);
                minute = Integer.valueOf(splitTime[1]);
            }

            Date checkIn = DateUtils.setHourMinutesToDate(firstDayOfThisPack, hour, minute);
            Date checkOut = DateUtils.addMinutesToDate(checkIn, pack.getDuration());

            currentCheckinCheckout.setCheckIn(checkIn);
            currentCheckinCheckout.setCheckOut(checkOut);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Tries offsets 0 to 6 from today and takes the first day whose weekday (0 = Sunday) is one
     * of the package's possible start days. It falls back to today when none match. The time of
     * day is still "now" at this point.
     */
    public Date getFirstDayAvailableOnThisPack(Package pack){
        Date today = new Date();
        Date firstDayAvailable = today;
        for (int i=0; i<7; i++){
            Date day = DateUtils.addDays(today, i);
            if(isAvailableAsPossibleStartDay(pack, DateUtils.getDayOfTheWeekByIndex(DateUtils.toCalendar(day).get(Calendar.DAY_OF_WEEK)))){
                firstDayAvailable = day;
                break;
            }
        }
        return firstDayAvailable;
    }

    /**
     * Scans the package's possible start days for an exact match; an empty list means no day
     * matches.
     */
    public boolean isAvailableAsPossibleStartDay(Package pack, int dayOffset){
        for(int possibleStartDay : pack.getPossibleStartDays()){
            if(possibleStartDay == dayOffset)
                return true;
        }
        return false;
    }

    /**
     * Returns the current moment when App.currentPack is null; otherwise returns the start plus
     * the pack's duration, capped by its end-time constraint.
     */
    public Date getEndDayTimeOnThisPack(Date startDayTime){
        Date endDayTime = new Date();

        if(App.currentPack != null) {

            endDayTime = getOverNightOrSameDayCase(App.currentPack, startDayTime);
        }
        return endDayTime;
    }

    /**
     * In the overnight branch, a start of 20:00 with a 720-minute pack reaches 08:00 the next day,
     * and an end constraint of 06:00 caps it to 06:00 on the day after the start. Without an end
     * constraint the cap is 23:59 on the next day.
     */
    private Date getOverNightOrSameDayCase(Package pack, Date startDayTime){
        int MORE_EXTREME_HOUR = 23, MORE_EXTREME_MINUTE = 59;

        Date endDate = DateUtils.addMinutesToDate(startDayTime, pack.getDuration());

        if (isNextDay(pack)) {
            Log.d("Obsaza", "overnight pack");

            //endTime
            String endTimeConstraint = Utils.toString(pack.getEndTimeConstraint());
            if(!endTimeConstraint.isEmpty()) {
                String[] splitTime = endTimeConstraint.split(":");
                MORE_EXTREME_HOUR = Integer.valueOf(splitTime[0]);
                MORE_EXTREME_MINUTE = Integer.valueOf(splitTime[1]);
            }

            Date tempEndDate = DateUtils.setHourMinutesToDate(DateUtils.addDays(startDayTime,  1), MORE_EXTREME_HOUR, MORE_EXTREME_MINUTE);//tomorow
            if(endDate.after(tempEndDate)){
                Log.d("Obsaza", "The endDate is the max available to parking");
                endDate = tempEndDate;
            }else{
                Log.d("Obsaza", "endDate is ok which the user selected for parking");
            }

        } else {
            Log.d("Obsaza", "normal standard pack");

            //endTime
            String timeConstraint = Utils.toString(pack.getEndTimeConstraint());
            // The same-day case caps at the end constraint on the start's own date: a start of
            // 09:00 with a duration of 600 and an end of 17:00 gives 17:00. With no end
            // constraint, the uncapped end is returned.
            if(!timeConstraint.isEmpty()) {
                String[] splitTime = timeConstraint.split(":");
                int hour = Integer.valueOf(splitTime[0]);
                int minute = Integer.valueOf(splitTime[1]);
                Date tempEndDate = DateUtils.setHourMinutesToDate(startDayTime, hour, minute);//same day
                if(endDate.after(tempEndDate)){
                    Log.d("Obsaza", "The endDate is the max available to parking");
                    return tempEndDate;
                }else{
                    Log.d("Obsaza", "endDate is ok which the user selected for parking");
                    return endDate;
                }
            }
        }

        return endDate;
    }

    /**
     * Counts as overnight when the end hour is below the start hour, as with a start of 22:00 and
     * an end of 06:00. Only hours are compared, so 10:45 to 10:15 counts as the same day. A
     * missing constraint counts as 00:00, so a pack with no constraints counts as the same day.
     */
    private boolean isNextDay(Package pack){
        int startHourDayTime = 0, startMinuteDayTime = 0,
                MORE_EXTREME_HOUR = 0, MORE_EXTREME_MINUTE = 0;
        //startTime
        String startTimeConstraint = Utils.toString(pack.getStartTimeConstraint());
        if(!startTimeConstraint.isEmpty()) {
            String[] splitTime = startTimeConstraint.split(":");
            startHourDayTime = Integer.valueOf(splitTime[0]);
            startMinuteDayTime = Integer.valueOf(splitTime[1]);
        }
        //endTime
        String endTimeConstraint = Utils.toString(pack.getEndTimeConstraint());
        if(!endTimeConstraint.isEmpty()) {
            String[] splitTime = endTimeConstraint.split(":");
            MORE_EXTREME_HOUR = Integer.valueOf(splitTime[0]);
            MORE_EXTREME_MINUTE = Integer.valueOf(splitTime[1]);
        }

        boolean isNextDay = true;
        if(MORE_EXTREME_HOUR < startHourDayTime){
        }else{
            isNextDay = false;//Same day
        }

        return isNextDay;
    }
}

/*
 * Keeps search settings (rental period, address text, location, check-in and check-out, and
 * quantity) in static fields shared by every instance and by the static accessors. Creating an
 * instance resets all of them to defaults. The label and JSON methods format the period and dates
 * for display and requests the same way CheckinCheckout does.
 */
package com.obsaza.core;

import android.location.Location;

import com.google.gson.JsonObject;
import com.obsaza.util.DateUtils;

import java.util.Date;

public class SearchOptions_OLD_DELETE {
    /**
     * Period keys compared by getSettingLabel; after construction, period holds HOURLY.
     */
    public static String ALL = "all",HOURLY = "hourly", DAILY = "daily", WEEKLY = "weekly",  MONTHLY = "monthly";
    public static String period;
    public static String addressName;
    public static Location location;
    public static Date checkIn, checkOut;
    public static int quantity = 1;

    /**
     * Resets every shared field, so a new instance wipes any values set earlier through the static
     * setters; quantity returns to 1 and the address text to "...".
     */
    public SearchOptions_OLD_DELETE() {
        period = HOURLY;
        addressName = "...";
        location = null;
        checkIn = null;
        checkOut = null;
        quantity = 1;
    }

    public static int getQuantity() {
        return quantity;
    }

    public static void setQuantity(int quantity) {
        SearchOptions_OLD_DELETE.quantity = quantity;
    }

    public static Location getLocation() {
        return location;
    }

    public static void setLocation(Location myLocation) {
        SearchOptions_OLD_DELETE.location = myLocation;
    }

    public static String getAddressName() {
        return addressName;
    }

    public static void setAddressName(String addressName) {
        SearchOptions_OLD_DELETE.addressName = addressName;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        SearchOptions_OLD_DELETE.period = period;
    }

    public Date getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(Date checkIn) {
        SearchOptions_OLD_DELETE.checkIn = checkIn;
    }

    public Date getCheckOut() {
        return checkOut;
    }

    public void setCheckOut(Date checkOut) {
        SearchOptions_OLD_DELETE.checkOut = checkOut;
    }

    /**
     * Maps each period key to its display text using equals, so an unrecognised key yields an
     * empty string.
     */
    public String getSettingLabel(){
        if(getPeriod().equals(ALL))
            return "All Parking Spaces";
        else if(getPeriod().equals(HOURLY))
            return "Hourly";
        else if(getPeriod().equals(DAILY))
            return "Daily";
        else if(getPeriod().equals(WEEKLY))
            return "Weekly";
        else if(getPeriod().equals(MONTHLY))
            return "Monthly";
        return "";
    }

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
     * Sends the dates as yyyy-MM-dd HH:mm:ss strings under start_time and end_time, in the same
     * shape CheckinCheckout produces.
     */
    public JsonObject getCheckInCheckoutDataJSON(){
        String checkIn = DateUtils.formatDateAsString(getCheckIn(), "yyyy-MM-dd HH:mm:ss");
        String checkOut = DateUtils.formatDateAsString(getCheckOut(), "yyyy-MM-dd HH:mm:ss");

        JsonObject jsonDateTimeDateOBJ = new JsonObject();
        jsonDateTimeDateOBJ.addProperty("start_time", checkIn);
        jsonDateTimeDateOBJ.addProperty("end_time", checkOut);
        return jsonDateTimeDateOBJ;
    }
}

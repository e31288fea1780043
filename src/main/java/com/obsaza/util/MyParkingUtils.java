package com.obsaza.util;

import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.model.ParkingSpace;

public class MyParkingUtils {

    /**
     * True when any of the four prices is above 0, in the pricing the server computed or in the
     * pricing the owner edits (without service fee).
     */
    public static boolean isAnyPriceBeenSet(ParkingSpace parkingSpace) {
        return ParkingSpacesAPI.getPricePerHour(parkingSpace) > 0
                || ParkingSpacesAPI.getPricePerDay(parkingSpace) > 0
                || ParkingSpacesAPI.getPricePerWeek(parkingSpace) > 0
                || ParkingSpacesAPI.getPricePerMonth(parkingSpace) > 0
                || ParkingSpacesAPI.getPricePerHourNoServiceFee(parkingSpace) > 0
                || ParkingSpacesAPI.getPricePerDayNoServiceFee(parkingSpace) > 0
                || ParkingSpacesAPI.getPricePerWeekNoServiceFee(parkingSpace) > 0
                || ParkingSpacesAPI.getPricePerMonthNoServiceFee(parkingSpace) > 0;
    }
}

/*
 * Checks how CheckinCheckout derives times from the packages of space 4, which are fetched from
 * the backend API and parsed with Gson into a ParkingSpace. One test sets the default times from a
 * package. The other sets App.currentPack and asks for the latest end time of a stay that starts
 * at given hours.
 */
package com.obsaza.booking;

import com.google.gson.Gson;
import com.obsaza.App;
import com.obsaza.core.CheckinCheckout;
import com.obsaza.model.Package;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.DateUtils;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class PackageLimitsTest extends BookingTestCase {

    private static List<Package> packs() throws Exception {
        return new Gson().fromJson(api("GET", "parking_spaces/4", "", null), ParkingSpace.class).getPackages();
    }

    @Test
    public void aPackStartsOnItsFirstDayOfferedAtItsStartTime() throws Exception {
        Package weekdays = packs().get(1);
        Calendar first = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0 to 6,
        // the form the start days are compared in. For example, a Saturday gives 6; if 6 is not
        // offered, the loop steps to Sunday (0) and then Monday (1).
        while (!weekdays.getPossibleStartDays().contains(first.get(Calendar.DAY_OF_WEEK) - 1)) {
            first.add(Calendar.DAY_OF_MONTH, 1);
        }

        CheckinCheckout checkinCheckout = App.getCurrentCheckinCheckout();
        checkinCheckout.setDefaultBasedOnPackage(weekdays);

        // Package 1 is expected to run from 07:00 to 19:00 on the first day it is offered.
        assertEquals(DateUtils.setHourMinutesToDate(first.getTime(), 7, 0), checkinCheckout.getCheckIn());
        assertEquals(DateUtils.setHourMinutesToDate(first.getTime(), 19, 0), checkinCheckout.getCheckOut());
    }

    @Test
    public void aStayEndsByThePacksEndOnTheSameDayOrTheNextMorning() throws Exception {
        CheckinCheckout checkinCheckout = App.getCurrentCheckinCheckout();
        Date day = DateUtils.formatDateTimeToDateObject("2030-03-04 00:00:00");

        App.currentPack = packs().get(0); // 08:00 to 20:00, twelve hours
        assertEquals(DateUtils.setHourMinutesToDate(day, 20, 0),
                checkinCheckout.getEndDayTimeOnThisPack(DateUtils.setHourMinutesToDate(day, 10, 0)));
        // A stay from 07:00 lasts the pack's twelve hours and ends at 19:00, before the pack's
        // 20:00 close.
        assertEquals(DateUtils.setHourMinutesToDate(day, 19, 0),
                checkinCheckout.getEndDayTimeOnThisPack(DateUtils.setHourMinutesToDate(day, 7, 0)));

        App.currentPack = packs().get(2); // from 18:00, fourteen hours, by 08:00 the next day
        Date nextMorning = DateUtils.setHourMinutesToDate(DateUtils.addDays(day, 1), 8, 0);
        // A start at 21:00 plus fourteen hours would end at 11:00 the next day, but the result is
        // the pack's 08:00 end on the next morning.
        assertEquals(nextMorning, checkinCheckout.getEndDayTimeOnThisPack(DateUtils.setHourMinutesToDate(day, 21, 0)));
    }
}

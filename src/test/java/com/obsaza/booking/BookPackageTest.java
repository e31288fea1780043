/*
 * Tests booking a pack at space 4. It covers the pack list, the date and time dialogs with their
 * limits, checkout, and the booking the server stored. next() supplies the coming weekday for the
 * date checks. checkOut takes a chosen pack through CreateBookingActivity and
 * PaymentCheckoutActivity, checks the price shown and charged, and returns the stored booking. A
 * second pass checks that the all-day pack keeps its own price at an hour it shares with another
 * pack.
 */
package com.obsaza.booking;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obsaza.R;
import com.obsaza.activity.BookShowAllPacksActivity;
import com.obsaza.activity.CheckAvailabilityForPackActivity;
import com.obsaza.activity.CreateBookingActivity;
import com.obsaza.activity.PaymentCheckoutActivity;
import com.obsaza.util.DateUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BookPackageTest extends BookingTestCase {

    /** The next day after today that falls on the weekday (Calendar.MONDAY ...). */
    static Calendar next(int weekday) {
        // Counting starts at tomorrow, so today never counts even when today is that weekday, and
        // the result is one to seven days away. For example, on a Saturday,
        // next(Calendar.SATURDAY) gives the following Saturday, seven days on.
        Calendar day = daysFromToday(1);
        while (day.get(Calendar.DAY_OF_WEEK) != weekday) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return day;
    }

    @Test
    public void bookAPackage() {
        signInDriver();
        BookShowAllPacksActivity packs = tapBook(4);
        RecyclerView rows = packs.findViewById(R.id.rv_horizontal);
        // Space 4 offers three packs. Row 1 is the weekday early bird and row 0 the all-day pack.
        assertEquals(3, rows.getAdapter().getItemCount());
        // getChildAt reads a laid-out row view, so the index is the row's position on screen.
        TextView earlyBird = rows.getChildAt(1).findViewById(R.id.tv_pack_title);
        assertEquals("Weekday early bird", earlyBird.getText().toString());
        rows.getChildAt(1).findViewById(R.id.btn_pack_select).performClick();
        CheckAvailabilityForPackActivity check = launch(nextStarted(packs));

        // Weekends are not on offer; the times lie between the pack's start and end hours.
        check.findViewById(R.id.ll_in_or_out).performClick();
        // dialog() idles the main looper and then finds the date fragment this tap added.
        DatePickerDialog days = dialog(check, DatePickerDialog.class);
        Calendar saturday = next(Calendar.SATURDAY), monday = next(Calendar.MONDAY);
        // isOutOfRange takes the zero-based month exactly as Calendar.MONTH gives it.
        assertTrue(days.isOutOfRange(saturday.get(Calendar.YEAR), saturday.get(Calendar.MONTH), saturday.get(Calendar.DAY_OF_MONTH)));
        assertFalse(days.isOutOfRange(monday.get(Calendar.YEAR), monday.get(Calendar.MONTH), monday.get(Calendar.DAY_OF_MONTH)));
        // An hour of -1 makes pick choose the date only. The time is then set from its own row.
        pick(check, monday, -1, 0);
        check.findViewById(R.id.ll_time).performClick();
        TimePickerDialog time = dialog(check, TimePickerDialog.class);
        // Times just before the pack's morning start and just past its 19:00 end are refused.
        assertTrue(time.isOutOfRange(new Timepoint(6, 55)));
        assertTrue(time.isOutOfRange(new Timepoint(19, 5)));
        pickTime(time, 8, 0);
        // The day row shows the picked Monday in d MMM yyyy form, for example "3 Mar 2030".
        assertEquals(DateUtils.formatDateAsString(monday.getTime(), "d MMM yyyy"),
                ((TextView) check.findViewById(R.id.tv_day)).getText().toString());
        assertEquals("08:00", ((TextView) check.findViewById(R.id.tv_time)).getText().toString());

        // checkOut also checks that the summary shows the pack name and €9.00, and that the server
        // stored that display price.
        JsonObject booking = checkOut(check, "Weekday early bird", "€9.00");
        String monday8 = DateUtils.formatDateAsString(monday.getTime(), "yyyy-MM-dd");
        // The server stores times as yyyy-MM-dd HH:mm:ss.
        assertEquals(monday8 + " 08:00:00", booking.get("start_time").getAsString());
        // Eight plus the pack's twelve hours would pass its 19:00 end.
        assertEquals(monday8 + " 19:00:00", booking.get("end_time").getAsString());
        // The pack booking is approved straight away.
        assertEquals("approved", booking.get("status").getAsString());

        // All day from 18:00 is quoted and charged as itself, though the overnight pack also starts then.
        packs = tapBook(4);
        rows = packs.findViewById(R.id.rv_horizontal);
        // Row 0 is the all-day pack.
        rows.getChildAt(0).findViewById(R.id.btn_pack_select).performClick();
        check = launch(nextStarted(packs));
        check.findViewById(R.id.ll_in_or_out).performClick();
        pick(check, monday, -1, 0);
        check.findViewById(R.id.ll_time).performClick();
        pickTime(dialog(check, TimePickerDialog.class), 18, 0);
        // The summary and the charge both use the all-day pack's €12.00, not the overnight pack's.
        checkOut(check, "All day", "€12.00");
    }

    /** Books the chosen pack at checkout, where it shows at that price, the price then charged. */
    private static JsonObject checkOut(CheckAvailabilityForPackActivity check, String pack, String price) {
        // Check availability starts CreateBookingActivity, which goes on to the payment screen
        // without a tap.
        check.findViewById(R.id.btn_CheckAvailability).performClick();
        CreateBookingActivity create = launch(nextStarted(check));
        PaymentCheckoutActivity pay = launch(nextStarted(create));
        List<String> shown = visibleTexts(pay.findViewById(R.id.frame_summary_discount));
        // The shown texts serve as the failure message, so a failing check lists what was actually
        // on screen.
        assertTrue(shown.toString(), shown.containsAll(List.of(pack, price)));
        pay.findViewById(R.id.btn_BookSpace).performClick();
        // Booking starts a next screen. Taking it off the queue is enough here, since the stored
        // booking is read from the server.
        nextStarted(pay);
        // lastBooking is the server's newest booking, so it is the one just made.
        JsonObject booking = lastBooking();
        assertEquals(price, booking.get("display_price").getAsString());
        return booking;
    }
}

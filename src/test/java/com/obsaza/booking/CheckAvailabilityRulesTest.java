/*
 * Tests the rules around checking availability. They cover the default stay's start and length,
 * sign-in for a guest, a space in another region, a check that cannot reach the server, and a
 * window that is already taken. stayEnd builds a space with only a pricing array and asks the
 * app's CheckinCheckout for the end date. The screen tests go from the space's Book button to
 * CreateBookingActivity or to the dialogs the check shows.
 */
package com.obsaza.booking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.CheckAvailabilityActivity;
import com.obsaza.activity.CreateBookingActivity;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.SignUpActivity;
import com.obsaza.activity.parkingspace.LanguagesRegionsActivity;
import com.obsaza.core.CheckinCheckout;
import com.obsaza.model.ParkingSpace;
import com.obsaza.model.PricingArray;
import com.obsaza.util.DateUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckAvailabilityRulesTest extends BookingTestCase {

    /**
     * The method replaces App.currentParkingSpace, because the end date is read from that space's
     * prices.
     */
    private static Date stayEnd(Date in, Double hour, Double day, Double week, Double month) {
        PricingArray prices = new PricingArray();
        prices.setPerHour(hour);
        prices.setPerDay(day);
        prices.setPerWeek(week);
        prices.setPerMonth(month);
        App.currentParkingSpace = new ParkingSpace();
        App.currentParkingSpace.setPricingArray(prices);
        return App.getCurrentCheckinCheckout().getDateOutBasedOnParkingSpace(in);
    }

    @Test
    public void theDefaultStayStartsOnTheNextQuarterAndLastsTheFirstPricedPeriod() {
        // The check allows anything from a minute behind now to fifteen minutes ahead; for
        // example, at 10:07 the quarter is 10:15.
        Date quarter = CheckinCheckout.getQuarter();
        long ahead = quarter.getTime() - System.currentTimeMillis();
        assertTrue(ahead > -60000 && ahead <= 15 * 60000);
        // The quarter's minutes are always 0, 15, 30 or 45.
        assertEquals(0, DateUtils.toCalendar(quarter).get(Calendar.MINUTE) % 15);

        Date in = DateUtils.formatDateTimeToDateObject("2030-03-01 10:15:00");
        // The first price that is neither null nor zero sets the length. Here an hourly price of
        // 250 gives one hour.
        assertEquals(DateUtils.addHoursToDate(in, 1), stayEnd(in, 250.0, 1500.0, null, null));
        // A zero hourly price is passed over, so the day price gives one day.
        assertEquals(DateUtils.addDays(in, 1), stayEnd(in, 0.0, 1500.0, 6000.0, null));
        // A null hour and a zero day leave the week price, which gives seven days.
        assertEquals(DateUtils.addDays(in, 7), stayEnd(in, null, 0.0, 6000.0, 18000.0));
        // A month price on its own gives 31 days.
        assertEquals(DateUtils.addDays(in, 31), stayEnd(in, null, null, null, 18000.0));
        // With no price at all, the stay falls back to one hour.
        assertEquals(DateUtils.addHoursToDate(in, 1), stayEnd(in, null, null, null, null));
    }

    @Test
    public void aGuestSignsInFirst() {
        // No one is signed in here.
        CheckAvailabilityActivity check = tapBook(1);
        check.findViewById(R.id.btn_CheckAvailability).performClick();
        Intent signIn = nextStarted(check);
        assertEquals(SignUpActivity.class.getName(), signIn.getComponent().getClassName());
        // The default here is true, so only an explicit false passes, the one set when booking
        // starts sign-in.
        assertFalse(signIn.getBooleanExtra("isFromProfile", true));

        SignUpActivity login = launch(signIn);
        ((EditText) login.findViewById(R.id.et_Email)).setText("driver@obsaza.test");
        ((EditText) login.findViewById(R.id.et_Password)).setText("driver123");
        login.findViewById(R.id.btn_Login).performClick();
        // Signing in closes the sign-in screen, leaving the check screen where it was.
        waitUntil("the sign in", login::isFinishing);

        check.findViewById(R.id.btn_CheckAvailability).performClick();
        // Now signed in, the same tap goes on to create the booking.
        assertEquals(CreateBookingActivity.class.getName(), nextStarted(check).getComponent().getClassName());
    }

    @Test
    public void aSpaceInAnotherRegionAsksToChangeRegion() {
        signInDriver();
        // Space 6 lies in a region other than the driver's.
        CheckAvailabilityActivity check = tapBook(6);
        check.findViewById(R.id.btn_CheckAvailability).performClick();
        CreateBookingActivity create = launch(nextStarted(check));

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(create.getString(R.string.region_change_dialog), shadowOf(ask).getMessage().toString());
        // Confirming opens the region settings and closes the booking screen.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LanguagesRegionsActivity.class.getName(), nextStarted(create).getComponent().getClassName());
        assertTrue(create.isFinishing());
    }

    @Test
    public void aBookingThatCannotBeCheckedClosesTheWaitingScreen() {
        signInDriver();
        CheckAvailabilityActivity check = tapBook(1);
        check.findViewById(R.id.btn_CheckAvailability).performClick();
        Intent create = nextStarted(check);
        // The backend stops after the start was queued but before CreateBookingActivity runs, so
        // its server call fails.
        BackendServer.stop();
        CreateBookingActivity offline = launch(create);
        waitUntil("the waiting screen closes", offline::isFinishing);
        assertTrue(ShadowToast.showedToast("Server Error, please try again later."));

        // Opened again once the app's memory was cleared: no space is being booked.
        App.currentParkingSpace = null;
        // With no current space, the same intent makes the screen finish as it opens.
        assertTrue(((CreateBookingActivity) launch(create)).isFinishing());
    }

    @Test
    public void aWindowThatIsNotFreeOffersAnotherTimeOrASearch() throws Exception {
        // The driver takes space 1 from five minutes ahead for two hours, covering the window the
        // new driver's screen offers by default.
        driverBooks(1, 5, 2);
        signIn("newdriver@obsaza.test", "newdriver123");
        CheckAvailabilityActivity check = tapBook(1);

        check.findViewById(R.id.btn_CheckAvailability).performClick();
        waitUntil("the answer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.message_text) != null);
        Dialog notFree = ShadowDialog.getLatestDialog();
        assertEquals("This parking space is not available at the chosen time",
                ((TextView) notFree.findViewById(R.id.message_text)).getText().toString());
        TextView start = ((ViewGroup) check.findViewById(R.id.frame_checkin)).getChildAt(0).findViewById(R.id.date_time);
        // The start time turns red to mark the clash.
        assertEquals(ContextCompat.getColor(check, R.color.red_notification), start.getCurrentTextColor());
        // Try a different time closes the dialog and leaves the check screen open.
        notFree.findViewById(R.id.btn_try_diff_time).performClick();
        assertFalse(notFree.isShowing());
        assertFalse(check.isFinishing());

        // Checking the same window again brings the same answer, this time used to search
        // elsewhere.
        check.findViewById(R.id.btn_CheckAvailability).performClick();
        waitUntil("the answer", () -> ShadowDialog.getLatestDialog() != notFree
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_search_parking) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_search_parking).performClick();
        Intent search = nextStarted(check);
        assertEquals(MainActivity.class.getName(), search.getComponent().getClassName());
        // Search opens MainActivity on fragment 0; a missing extra would read -1.
        assertEquals(0, search.getIntExtra("fragment_visible", -1));
    }
}

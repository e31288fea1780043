/*
 * Tests booking a time window at space 5 and paying for it. The test sets a start, lets the end
 * follow the hourly price, and checks the payment screen's summary and fields. It then changes the
 * plate, slot and region, keeps them across a visit to the cards screen, and compares the stored
 * booking with the receipt shown after.
 */
package com.obsaza.booking;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.obsaza.R;
import com.obsaza.activity.CheckAvailabilityActivity;
import com.obsaza.activity.CreateBookingActivity;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.PaymentCheckoutActivity;
import com.obsaza.util.DateUtils;

import org.junit.Test;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BookTimeWindowTest extends BookingTestCase {

    @Test
    public void bookATimeWindowAndPay() throws Exception {
        signInDriver();
        // Space 5 opens the time-window availability screen.
        CheckAvailabilityActivity check = tapBook(5);

        // A start tomorrow at 10:00; the end follows the first price set, the hourly one.
        ((ViewGroup) check.findViewById(R.id.frame_checkin)).getChildAt(0).findViewById(R.id.view).performClick();
        // daysFromToday keeps the current time of day. pick then sets 10:00 on that day.
        Calendar tomorrow = daysFromToday(1);
        pick(check, tomorrow, 10, 0);
        String day = DateUtils.formatDateAsString(tomorrow.getTime(), "d MMM yyyy");
        List<String> times = visibleTexts(check.getWindow().getDecorView());
        // The end shows one hour after the start, because the first price set at space 5 is
        // hourly.
        assertTrue(times.toString(), times.contains(day + ", 10:00") && times.contains(day + ", 11:00"));

        check.findViewById(R.id.btn_CheckAvailability).performClick();
        CreateBookingActivity create = launch(nextStarted(check));
        PaymentCheckoutActivity pay = launch(nextStarted(create));

        List<String> texts = visibleTexts(pay.getWindow().getDecorView());
        // One hour at €2.00 plus a €0.20 service fee makes the €2.20 total. The space's parking
        // note and 4242 show on the same screen.
        assertTrue(texts.toString(), texts.containsAll(List.of("Parking (1 hour)", "€2.00", "Service fee", "€0.20", "Total", "€2.20",
                "Park only in the bay number you enter. Wrong bays may be clamped.", "4242")));
        EditText plate = pay.findViewById(R.id.vehiclesPlate);
        // The plate is prefilled from the driver's details.
        assertEquals("191-D-12345", plate.getText().toString());
        // The plate is sent exactly as typed, lowercase and with its trailing space, as the stored
        // booking below shows.
        plate.setText("12-d-999 ");
        ((EditText) pay.findViewById(R.id.et_slot_number)).setText("B12");
        ((Spinner) pay.findViewById(R.id.spinner_vehicle_state)).setSelection(2);
        // settle lets the text and spinner changes take effect before the screen is left.
        settle();
        // A look at the cards and back keeps the chosen state.
        pay.findViewById(R.id.card_default).performClick();
        nextStarted(pay);
        // returnTo resumes the payment screen after the cards screen, which must not reset the
        // chosen state.
        returnTo(pay);
        settle();
        pay.findViewById(R.id.btn_BookSpace).performClick();

        Intent congrats = nextStarted(pay);
        // fragment_visible 13 opens MainActivity on the receipt shown after payment.
        assertEquals(13, congrats.getIntExtra("fragment_visible", 0));
        JsonObject booking = lastBooking();
        assertEquals("approved", booking.get("status").getAsString());
        assertEquals(DateUtils.formatDateAsString(tomorrow.getTime(), "yyyy-MM-dd") + " 10:00:00", booking.get("start_time").getAsString());
        assertEquals("12-d-999 ", booking.get("vehicle_plate").getAsString());
        assertEquals("B12", booking.get("slot_number").getAsString());
        // Spinner position 2 is stored as the region code NI.
        assertEquals("NI", booking.get("vehicle_plate_state").getAsString());

        // The receipt with the green tick and the pass.
        MainActivity main = launch(congrats);
        assertTrue(main.findViewById(R.id.iv_tick).isShown());
        List<String> receipt = visibleTexts(main.findViewById(R.id.ll_content_card));
        assertTrue(receipt.toString(), receipt.containsAll(List.of("12-d-999 ", "B12")));
        // The pass is drawn later than the receipt, so the test polls for the QR view.
        waitUntil("the pass", () -> main.findViewById(R.id.qr) != null);
        assertEquals(booking.get("barcode").getAsString(), qrText(main.findViewById(R.id.qr)));
        // Exactly one Total row shows; drawing the pass does not add a second receipt.
        assertEquals(1, Collections.frequency(visibleTexts(main.findViewById(R.id.frame_receipt)), "Total"));
    }
}

/*
 * Robolectric tests of the payment checkout screen, reached by walking from a space's booking
 * button through the availability and booking-creation screens. Each test signs in and builds the
 * checkout with the checkout helper. It then taps Book and checks both what the screen showed and
 * what the backend recorded, through BackendServer.inspect or lastBooking.
 */
package com.obsaza.booking;

import android.widget.EditText;
import android.widget.TextView;

import com.obsaza.R;
import com.obsaza.activity.CheckAvailabilityActivity;
import com.obsaza.activity.CreateBookingActivity;
import com.obsaza.activity.PaymentCheckoutActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CheckoutRulesTest extends BookingTestCase {

    /** Checkout for the space at the default times. */
    private static PaymentCheckoutActivity checkout(int spaceId) {
        // The three screens are chained: each click starts the next activity, and nextStarted
        // hands that intent to launch, so these steps must run in this order.
        CheckAvailabilityActivity check = tapBook(spaceId);
        check.findViewById(R.id.btn_CheckAvailability).performClick();
        CreateBookingActivity create = launch(nextStarted(check));
        return launch(nextStarted(create));
    }

    @Test
    public void aSpaceWithoutInstantBookingTakesARequest() {
        signInDriver();
        PaymentCheckoutActivity pay = checkout(2);

        // Space 2 takes a request rather than an instant booking, so the button and message read
        // as a request, and the slot, plate and disclaimer views stay hidden.
        assertEquals(pay.getString(R.string.request_to_book), ((TextView) pay.findViewById(R.id.tv_BookText)).getText().toString());
        assertEquals(pay.getString(R.string.your_payment_will_request),
                ((TextView) pay.findViewById(R.id.tv_message_for_request_to_book)).getText().toString());
        assertFalse(pay.findViewById(R.id.view_slot_number).isShown());
        assertFalse(pay.findViewById(R.id.view_plate_state).isShown());
        assertFalse(pay.findViewById(R.id.tv_disclaimer_message).isShown());
        pay.findViewById(R.id.btn_BookSpace).performClick();

        assertEquals(13, nextStarted(pay).getIntExtra("fragment_visible", 0));
        // A request is stored as pending, not approved, and it is tied to space 2.
        assertEquals("pending", lastBooking().get("status").getAsString());
        assertEquals(2, lastBooking().get("parking_space").getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void bookingNeedsAPlateAndACard() {
        signIn("newdriver@obsaza.test", "newdriver123");
        PaymentCheckoutActivity pay = checkout(1);
        // The count taken before any tap lets the last assertion show that neither rejected tap
        // created a booking.
        int bookings = BackendServer.inspect("bookings").size();

        assertTrue(pay.findViewById(R.id.add_payment).isShown());
        assertFalse(pay.findViewById(R.id.card_default).isShown());
        pay.findViewById(R.id.btn_BookSpace).performClick();
        // Validation runs in a fixed order: the plate is checked first and then the card, so the
        // card toast only appears once a plate has been typed.
        assertEquals("Please type vehicle plate", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.vehiclesPlate)).setText("08-D-1");
        pay.findViewById(R.id.btn_BookSpace).performClick();
        assertEquals("Please add Payment type", ShadowToast.getTextOfLatestToast());
        // settle runs before the recount, so a booking sent late would still show up in the
        // comparison.
        settle();
        assertEquals(bookings, BackendServer.inspect("bookings").size());
    }
}

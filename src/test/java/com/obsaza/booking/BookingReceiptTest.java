/*
 * Tests the booking screen and the receipt shown after checkout, for bookings the driver makes
 * through the server API. open() launches MyBookingActivity for a booking id and waits until the
 * booking has loaded into App.currentBooking. receipt() fetches the booking, applies a change to
 * its JSON, and sets it as App.currentBooking before MainActivity opens on fragment 13. This lets
 * tests show a pass still being made, or a booking without its space. Each test then checks the
 * texts, the QR pass, the links or a server-side change.
 */
package com.obsaza.booking;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.CheckAvailabilityActivity;
import com.obsaza.activity.CrispActivity;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.MyBookingActivity;
import com.obsaza.activity.QRCodeFullscreenActivity;
import com.obsaza.activity.messages.SendMessageActivity;
import com.obsaza.model.Booking;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookingReceiptTest extends BookingTestCase {

    /** The booking screen as a row of my bookings opens it. */
    private static MyBookingActivity open(String bookingId) {
        // The screen loads the booking with the signed-in driver's session.
        signInDriver();
        MyBookingActivity screen = launch(new Intent(App.getInstance(), MyBookingActivity.class).putExtra("booking_id", bookingId));
        // The test waits for both the loaded booking and the drawn card, since the card is read
        // straight after.
        waitUntil("the booking", () -> App.currentBooking != null && screen.findViewById(R.id.ll_content_card) != null);
        return screen;
    }

    /** The receipt as checkout opens it, for the booking as the server sends it with the change made. */
    private static Intent receipt(String bookingId, Consumer<JsonObject> change) {
        signInDriver();
        // This is the booking as the server returns it to the driver, before the change is
        // applied.
        JsonObject booking = api("GET", "bookings/" + bookingId, "seed-token-driver", null).getAsJsonObject();
        change.accept(booking);
        // Setting App.currentBooking here is what gives fragment 13 its booking without going
        // through checkout.
        App.currentBooking = new Gson().fromJson(booking, Booking.class);
        return new Intent(App.getInstance(), MainActivity.class).putExtra("fragment_visible", 13);
    }

    /**
     * With a loading_barcode_message present, the receipt shows that text in place of a pass until
     * a poll finds one.
     */
    private static final Consumer<JsonObject> PASS_LOADING = b -> b.addProperty("loading_barcode_message", "Your pass is on its way.");

    @Test
    public void theReceiptAndPass() throws Exception {
        // Books space 1 starting 26 hours from now, for two hours.
        String id = driverBooks(1, 26 * 60, 2);
        MyBookingActivity screen = open(id);

        List<String> texts = visibleTexts(screen.findViewById(R.id.ll_content_card));
        // The space name, status, total, parking note, id, duration, plate and slot B7 all show on
        // the card.
        assertTrue(texts.toString(), texts.containsAll(List.of("Driveway on Leeson Street", "APPROVED", "€5.50",
                "Park on the left side of the driveway, in front of the blue door.", id, "2 hours", "191-D-12345", "B7")));
        assertTrue(visibleTexts(screen.findViewById(R.id.frame_receipt)).containsAll(List.of("Parking (2 hours)", "Total", "€5.50")));
        assertEquals(lastBooking().get("barcode").getAsString(), qrText(screen.findViewById(R.id.qr)));
        screen.findViewById(R.id.qr).performClick();
        // Tapping the QR opens a full-screen pass with the same barcode.
        QRCodeFullscreenActivity full = launch(shadowOf(screen).getNextStartedActivity());
        assertEquals(lastBooking().get("barcode").getAsString(), qrText(full.findViewById(R.id.imageview)));

        screen.findViewById(R.id.contact_owner).performClick();
        Intent message = shadowOf(screen).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(id, message.getStringExtra("booking_id"));
        // parking_id is the booked space, 1.
        assertEquals(1, message.getIntExtra("parking_id", 0));
        screen.findViewById(R.id.obsaza_support).performClick();
        assertEquals(CrispActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.ll_Directions).performClick();
        // Directions first asks for confirmation. Only the positive button opens the maps URL with
        // the space's coordinates.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("http://maps.google.com/maps?daddr=53.3346,-6.2533", nextStarted(screen).getDataString());
    }

    @Test
    public void cancelABooking() throws Exception {
        String id = driverBooks(1, 26 * 60, 2);
        MyBookingActivity screen = open(id);

        screen.findViewById(R.id.btn_Red_Button).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the booked space.
        assertEquals("Do you want to cancel your booking at Driveway on Leeson Street?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent main = nextStarted(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // After a cancel, MainActivity opens on fragment 1 and the server marks the booking
        // cancelled.
        assertEquals(1, main.getIntExtra("fragment_visible", 0));
        assertEquals("Canceled successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("cancelled", lastBooking().get("status").getAsString());
    }

    @Test
    public void renewABooking() throws Exception {
        // A booking that started ten minutes ago offers Renew on its blue button.
        MyBookingActivity screen = open(driverBooks(1, -10, 2));

        assertEquals("Renew", visibleTexts(screen.findViewById(R.id.btn_Blue_Button)).get(0));
        screen.findViewById(R.id.btn_Blue_Button).performClick();
        CheckAvailabilityActivity check = launch(nextStarted(screen));
        // Renew makes the booked space, 1, the space being booked again.
        assertEquals(1, (int) App.currentParkingSpace.getId());
        assertTrue(visibleTexts(check.getWindow().getDecorView()).contains("Driveway on Leeson Street"));
    }

    @Test
    public void openTheEntryGate() throws Exception {
        // A booking at space 3 starting in five minutes shows the countdown and the entry-gate
        // button.
        MyBookingActivity screen = open(driverBooks(3, 5, 2));

        assertTrue(screen.findViewById(R.id.ll_countdown_timer).isShown());
        screen.findViewById(R.id.btn_open_entry_gate).performClick();
        // The screen closes once the gate call returns, leaving a dialog that names the car park.
        waitUntil("the gate", () -> screen.isFinishing());
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("The entry gate of Drury Street Car Park is opening."));
    }

    @Test
    public void aPassStillBeingMadeShowsOnceAPollFindsIt() throws Exception {
        // The receipt first shows the loading message in place of the pass.
        MainActivity main = launch(receipt(driverBooks(3, 5, 2), PASS_LOADING));
        assertTrue(visibleTexts(main.findViewById(R.id.ll_content_card)).contains("Your pass is on its way."));

        // A later poll finds the barcode and draws the pass, still with one Total row.
        waitUntil("the pass", () -> main.findViewById(R.id.qr) != null);
        assertEquals(lastBooking().get("barcode").getAsString(), qrText(main.findViewById(R.id.qr)));
        assertEquals(1, Collections.frequency(visibleTexts(main.findViewById(R.id.frame_receipt)), "Total"));
    }

    @Test
    public void aPollAnsweredAfterTheScreenClosedIsDropped() throws Exception {
        // The main thread runs nothing until the screen is gone, so the poll's reply comes after.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                receipt(driverBooks(1, 26 * 60, 2), PASS_LOADING)).create().start().postCreate(null).resume();
        Thread.sleep(5000); // the first poll goes out after 3 s
        // The screen is destroyed before settle runs, so the poll's reply is handled with no
        // screen left.
        main.pause().stop().destroy();
        settle();
        // No toast shows, so the late reply was dropped rather than reported.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBookingWithoutItsSpaceStillShowsItsReceipt() throws Exception {
        String id = driverBooks(1, 26 * 60, 2);
        // Removing parking_space from the JSON still leaves the id, duration and plate on the
        // card.
        MainActivity main = launch(receipt(id, b -> b.remove("parking_space")));
        assertTrue(visibleTexts(main.findViewById(R.id.ll_content_card)).containsAll(List.of(id, "2 hours", "191-D-12345")));
    }
}

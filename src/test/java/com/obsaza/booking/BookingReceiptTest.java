package com.obsaza.booking;

import android.app.AlertDialog;
import android.content.Intent;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.CheckAvailabilityActivity;
import com.obsaza.activity.CrispActivity;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.MyBookingActivity;
import com.obsaza.activity.QRCodeFullscreenActivity;
import com.obsaza.activity.messages.SendMessageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookingReceiptTest extends BookingTestCase {

    /** The booking screen as a row of my bookings opens it. */
    private static MyBookingActivity open(String bookingId) {
        signInDriver();
        MyBookingActivity screen = launch(new Intent(App.getInstance(), MyBookingActivity.class).putExtra("booking_id", bookingId));
        waitUntil("the booking", () -> App.currentBooking != null && screen.findViewById(R.id.ll_content_card) != null);
        return screen;
    }

    @Test
    public void theReceiptAndPass() throws Exception {
        String id = driverBooks(1, 26 * 60, 2);
        MyBookingActivity screen = open(id);

        List<String> texts = visibleTexts(screen.findViewById(R.id.ll_content_card));
        assertTrue(texts.toString(), texts.containsAll(List.of("Driveway on Leeson Street", "APPROVED", "€5.50",
                "Park on the left side of the driveway, in front of the blue door.", id, "2 hours", "191-D-12345", "B7")));
        assertTrue(visibleTexts(screen.findViewById(R.id.frame_receipt)).containsAll(List.of("Parking (2 hours)", "Total", "€5.50")));
        assertEquals(lastBooking().get("barcode").getAsString(), qrText(screen.findViewById(R.id.qr)));
        screen.findViewById(R.id.qr).performClick();
        QRCodeFullscreenActivity full = launch(shadowOf(screen).getNextStartedActivity());
        assertEquals(lastBooking().get("barcode").getAsString(), qrText(full.findViewById(R.id.imageview)));

        screen.findViewById(R.id.contact_owner).performClick();
        Intent message = shadowOf(screen).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(id, message.getStringExtra("booking_id"));
        assertEquals(1, message.getIntExtra("parking_id", 0));
        screen.findViewById(R.id.obsaza_support).performClick();
        assertEquals(CrispActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.ll_Directions).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("http://maps.google.com/maps?daddr=53.3346,-6.2533", nextStarted(screen).getDataString());
    }

    @Test
    public void cancelABooking() throws Exception {
        String id = driverBooks(1, 26 * 60, 2);
        MyBookingActivity screen = open(id);

        screen.findViewById(R.id.btn_Red_Button).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to cancel your booking at Driveway on Leeson Street?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent main = nextStarted(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("fragment_visible", 0));
        assertEquals("Canceled successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("cancelled", lastBooking().get("status").getAsString());
    }

    @Test
    public void renewABooking() throws Exception {
        MyBookingActivity screen = open(driverBooks(1, -10, 2));

        assertEquals("Renew", visibleTexts(screen.findViewById(R.id.btn_Blue_Button)).get(0));
        screen.findViewById(R.id.btn_Blue_Button).performClick();
        CheckAvailabilityActivity check = launch(nextStarted(screen));
        assertEquals(1, (int) App.currentParkingSpace.getId());
        assertTrue(visibleTexts(check.getWindow().getDecorView()).contains("Driveway on Leeson Street"));
    }

    @Test
    public void openTheEntryGate() throws Exception {
        MyBookingActivity screen = open(driverBooks(3, 5, 2));

        assertTrue(screen.findViewById(R.id.ll_countdown_timer).isShown());
        screen.findViewById(R.id.btn_open_entry_gate).performClick();
        waitUntil("the gate", () -> screen.isFinishing());
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("The entry gate of Drury Street Car Park is opening."));
    }
}

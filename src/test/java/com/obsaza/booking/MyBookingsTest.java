/*
 * Tests the driver's My bookings screen. Bookings are set up through the API, the driver signs in,
 * MainActivity is launched, and the side menu opens the tabbed bookings view. openMyBookings finds
 * the wanted tab's fragment and waits for its list to fill. row renders an adapter row so its
 * texts can be read and its views clicked. The tests check the contents of each row, the intent a
 * row starts, and the dialog shown for a booking whose payment is pending.
 */
package com.obsaza.booking;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.CardListActivity;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.MyBookingActivity;
import com.obsaza.fragment.MyBookingsPastFragment;
import com.obsaza.fragment.MyBookingsUpcomingFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyBookingsTest extends BookingTestCase {

    /** Opens my bookings from the side menu and returns the list of the tab's fragment. */
    private static ListView openMyBookings(MainActivity main, Class<? extends Fragment> tab) {
        main.findViewById(R.id.my_booking).performClick();
        settle();
        // The tabs live inside the fragment held in container_body, so the tab fragments are
        // searched in that fragment's child manager, not in the activity's manager.
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                ListView list = f.getView().findViewById(R.id.lv);
                // The list fills only after the bookings arrive, so without this wait the row
                // checks would see an empty adapter.
                waitUntil("the bookings", () -> list.getAdapter().getCount() > 0);
                return list;
            }
        }
        // This is reached only when no child fragment is an instance of the requested tab class.
        throw new AssertionError("No " + tab.getSimpleName());
    }

    private static View row(ListView list, int position) {
        // Passing a null convertView makes the adapter build a fresh row view, so the row need not
        // be on screen; clicks then go to that new view.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void upcomingAndPastBookingsOpenTheBooking() throws Exception {
        String id = driverBooks(1, 26 * 60, 2);
        signInDriver();
        MainActivity main = launch(new Intent(App.getInstance(), MainActivity.class));

        ListView upcoming = openMyBookings(main, MyBookingsUpcomingFragment.class);
        assertEquals(1, upcoming.getAdapter().getCount());
        // Positions 3 and 5 are not checked. Positions 4 and 6 hold the two date-times, matched as
        // a day, a month word and hh:mm, so the assertion does not depend on the exact clock time.
        List<String> texts = visibleTexts(row(upcoming, 0));
        assertEquals("Driveway on Leeson Street", texts.get(0));
        assertEquals("APPROVED", texts.get(1));
        assertEquals("€5.50", texts.get(2));
        assertTrue(texts.toString(), texts.get(4).matches("\\d+ \\w+ \\d\\d:\\d\\d") && texts.get(6).matches("\\d+ \\w+ \\d\\d:\\d\\d"));

        ListView past = openMyBookings(main, MyBookingsPastFragment.class);
        // The past tab holds two bookings, and the first of them is at Drury Street Car Park.
        assertEquals(2, past.getAdapter().getCount());
        assertEquals("Drury Street Car Park", visibleTexts(row(past, 0)).get(0));

        row(upcoming, 0).findViewById(R.id.root_view).performClick();
        Intent booking = nextStarted(main);
        assertEquals(MyBookingActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals(id, booking.getStringExtra("booking_id"));
    }

    @Test
    public void aPaymentPendingBookingAsksForAnotherCard() throws Exception {
        // The owner approves a request after the driver removed the card it was to be charged to.
        String card = driverCard();
        // The card is removed before the owner approves, so the approval has no card to charge and
        // the booking is left as PAYMENT_PENDING.
        String id = driverBooks(2, 30 * 60, 2);
        api("DELETE", "users/4/credit_cards/" + card, "seed-token-driver", null);
        api("POST", "bookings/" + id + "/actions/approve", "seed-token-owner", null);
        signInDriver();
        MainActivity main = launch(new Intent(App.getInstance(), MainActivity.class));

        ListView upcoming = openMyBookings(main, MyBookingsUpcomingFragment.class);
        assertEquals("PAYMENT_PENDING", visibleTexts(row(upcoming, 0)).get(1));
        row(upcoming, 0).findViewById(R.id.root_view).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Payment Pending", shadowOf(dialog).getTitle().toString());
        // Confirming the dialog leads to the card list with its action buttons enabled, where the
        // driver can pick another card.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent cards = nextStarted(main);
        assertEquals(CardListActivity.class.getName(), cards.getComponent().getClassName());
        assertTrue(cards.getBooleanExtra("is_enable_actions_buttons", false));
    }
}

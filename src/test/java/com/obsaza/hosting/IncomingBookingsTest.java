/*
 * Robolectric tests of the owner's incoming bookings screen and of answering a booking request.
 * The screen is a tab fragment in MainActivity's container_body whose child fragments hold a
 * future list and a past list. incoming waits until the wanted tab's fragment has a view with its
 * progress bar gone and returns that tab's list, while pages counts the child pages that have a
 * view. Answering a request through its confirm dialog starts MainActivity again, and the tests
 * launch that intent to check the toast and the reloaded list. Rows come from
 * HostingTestCase.rows, so each row is its visible texts joined by " | ".
 */
package com.obsaza.hosting;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.fragment.IncomingFutureFragment;
import com.obsaza.fragment.HomeFragment;
import com.obsaza.fragment.IncomingPastFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IncomingBookingsTest extends HostingTestCase {

    @Test
    public void anOwnerConfirmsAPendingRequestFromIncomingBookings() {
        MainActivity main = startSignedIn();
        main.findViewById(R.id.incoming_bookings).performClick();
        ListView future = incoming(main, IncomingFutureFragment.class), past = incoming(main, IncomingPastFragment.class);
        List<String> requests = rows(future);
        // Row 0 is a section header; row 1 is the request, with any date text in between matched
        // by .*, and ends with its two buttons.
        assertEquals("PENDING", requests.get(0));
        assertTrue(requests.get(1), requests.get(1).matches("Tom Kelly \\| Garage near Grand Canal Dock \\| .* \\| Reject \\| Confirm"));
        assertEquals("APPROVED", rows(past).get(0));
        assertTrue(rows(past).get(1), rows(past).get(1).startsWith("Ciara Walsh | Driveway on Leeson Street | "));
        // Answered requests in the past tab show no Confirm button.
        assertFalse(rows(past).get(1).contains("Confirm"));
        // The pages add no copy of the menu the activity and the tab screen already hold.
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        int flags = 0;
        // Counts the toolbar items with the language action's id; the activity and the tab screen
        // can each add one, so a third means a page inflated the menu again.
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).getItemId() == R.id.action_language) flags++;
        assertTrue("copies of the menu: " + flags, flags <= 2);

        // row picks the first row whose texts include "Confirm", which is the pending request, and
        // the click goes to that row's own button.
        row(future, "Confirm").findViewById(R.id.btn_Confirm).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_Confirm).performClick();
        // The confirmation starts MainActivity again, and launching that intent gives the reloaded
        // screen.
        MainActivity reloaded = launch(nextStarted(main));
        assertEquals("The booking has been approved.", ShadowToast.getTextOfLatestToast());
        // The driver has no card yet, so the approved request waits for payment and leaves the list.
        assertEquals(0, incoming(reloaded, IncomingFutureFragment.class).getAdapter().getCount());
    }

    @Test
    public void aRequestIsRejectedFromTheBookingCardOfItsConversation() {
        JsonObject question = new JsonObject();
        question.addProperty("parking_space_id", 2);
        question.addProperty("booking_id", 3);
        question.addProperty("message", "Can I arrive a bit early?");
        // A driver's question on booking 3 of space 2 gives the owner a conversation that carries
        // that booking's card.
        api("POST", "messages", "seed-token-newdriver", question);

        MainActivity main = startSignedIn();
        main.findViewById(R.id.messages).performClick();
        // The list holds its load-more footer from the start, so the wait is for the row itself.
        waitUntil("the conversation", () -> main.findViewById(R.id.lv) != null
                && rows(main.findViewById(R.id.lv)).toString().contains("Can I arrive a bit early?"));
        // Tapping the conversation's row starts the conversation screen.
        row(main.findViewById(R.id.lv), "Can I arrive a bit early?").performClick();
        Activity conversation = launch(nextStarted(main));
        // The booking card loads asynchronously, so the test waits for its Reject button.
        waitUntil("the booking card", () -> conversation.findViewById(R.id.btn_Reject) != null);

        conversation.findViewById(R.id.btn_Reject).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Confirm).performClick();
        // After the rejection the conversation starts MainActivity again, which opens incoming
        // bookings.
        MainActivity incoming = launch(nextStarted(conversation));
        assertEquals("The booking has been rejected.", ShadowToast.getTextOfLatestToast());
        // The rejected request now sits under the REJECTED header at the top of the future list.
        assertEquals("REJECTED", rows(incoming(incoming, IncomingFutureFragment.class)).get(0));
    }

    @Test
    public void listsAnsweredAfterTheOwnerLeftAreDropped() {
        api("POST", "bookings/3/actions/reject", OWNER, null);
        MainActivity main = startSignedIn();
        main.findViewById(R.id.incoming_bookings).performClick();
        // Up to the step that creates both pages and sends their requests, and no further.
        for (int i = 0; i < 1000 && pages(main) < 2; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(2, pages(main));

        // Going home replaces the tab fragment before the responses arrive; settle then lets them
        // arrive, and they must neither crash the app nor show a toast.
        main.findViewById(R.id.home).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof HomeFragment);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** How many pages of incoming bookings (side menu, code 5) have their view. */
    private static int pages(MainActivity main) {
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        int pages = 0;
        // Gives 0 while the tab fragment is not yet attached or has already been replaced.
        if (tabs != null && tabs.isAdded()) {
            for (Fragment f : tabs.getChildFragmentManager().getFragments()) if (f.getView() != null) pages++;
        }
        return pages;
    }

    /** The list of that tab of incoming bookings (side menu, code 5), once loaded. */
    private static ListView incoming(MainActivity main, Class<? extends Fragment> tab) {
        // A one-element array lets the lambda hand the found list back out.
        ListView[] list = new ListView[1];
        waitUntil("the " + tab.getSimpleName() + " list", () -> {
            Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
            if (tabs == null || !tabs.isAdded()) return false;
            for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
                // A GONE progress bar marks a finished load; if more than one fragment matches,
                // the last one wins.
                if (tab.isInstance(f) && f.getView() != null
                        && f.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE) {
                    list[0] = f.getView().findViewById(R.id.lv);
                }
            }
            // false keeps waitUntil polling until the list is found.
            return list[0] != null;
        });
        return list[0];
    }
}

/*
 * Robolectric tests for the home screen's sections and where their cards, toolbar and search box
 * lead, as the signed-in user, the device location and the user's bookings change. firstCard reads
 * the first child of a section's horizontal list, and screen reports the fragment in the body
 * after idling. Several tests change server state first through the API classes as one user, then
 * sign in as another and launch a new main screen to see the result. Sections load asynchronously,
 * so presence is waited for, while absence is checked only after settle.
 */
package com.obsaza.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.obsaza.App;
import com.obsaza.AppTestCase;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.MyBookingActivity;
import com.obsaza.activity.SearchActivity;
import com.obsaza.activity.parkingspace.LanguagesRegionsActivity;
import com.obsaza.api.IncomingBookingsAPI;
import com.obsaza.fragment.MapFragment;
import com.obsaza.fragment.MyBookingsTabsFragment;
import com.obsaza.model.APIError;
import com.obsaza.util.SaveLocal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeDashboardTest extends AppTestCase {

    /** The first card of the horizontal list in a section of the home screen. */
    private static View firstCard(MainActivity main, int section, int card) {
        // Each section reuses one layout, so its list is found inside the section's own frame. The
        // list must already have laid out a child, or getChildAt(0) returns null.
        RecyclerView list = main.findViewById(section).findViewById(R.id.rv_horizontal);
        return list.getChildAt(0).findViewById(card);
    }

    private static Object screen(MainActivity main) {
        // Idling commits any pending fragment change before the body is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    @Test
    public void theHomeShowsTheDriversBookingsAndPlacesAndOpensEach() {
        signIn("newdriver@obsaza.test", "newdriver123");
        locateDevice(53.3438, -6.2546); // Trinity College, Dublin
        // launchApp starts the app's entry activity, and the intent it starts is launched as the
        // main screen.
        MainActivity main = launch(nextStarted(launchApp()));
        // All five section titles must be shown together, so the wait ends only when the slowest
        // section has arrived.
        waitUntil("every section", () -> visibleTexts(main.findViewById(R.id.container_body)).containsAll(List.of(
                "My bookings", "Places you have parked", "Places nearby you", "Popular locations", "Dublin City Centre")));
        // Near Trinity College the Drury Street car park comes first.
        assertTrue(visibleTexts(firstCard(main, R.id.frame_places_nearby_you, R.id.ll_RowView)).contains("Drury Street Car Park"));
        assertTrue(visibleTexts(firstCard(main, R.id.frame_where_been_parked, R.id.ll_RowView)).contains("Garage near Grand Canal Dock"));

        firstCard(main, R.id.frame_bookings, R.id.root_view).performClick();
        Intent booking = shadowOf(main).getNextStartedActivity();
        assertEquals(MyBookingActivity.class.getName(), booking.getComponent().getClassName());
        // The booking id travels as the string "3", not an int.
        assertEquals("3", booking.getStringExtra("booking_id"));

        main.findViewById(R.id.box_search_view).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_language, 0);
        assertEquals(LanguagesRegionsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.show_all).performClick();
        assertTrue(screen(main) instanceof MyBookingsTabsFragment);

        // Back home through the side menu, then to the map at a popular location.
        main.findViewById(R.id.home).performClick();
        waitUntil("the popular locations", () -> visibleTexts(main.findViewById(R.id.frame_popular_locations)).contains("Dublin City Centre"));
        firstCard(main, R.id.frame_popular_locations, R.id.card_view).performClick();
        // The cast fails the test if the card opened anything other than the map.
        MapFragment map = (MapFragment) screen(main);
        assertTrue(visibleTexts(map.getView()).contains("Dublin City Centre"));
        // The popular location's point becomes App.searchedLatLng, which the map reads.
        assertEquals(53.3498, App.searchedLatLng.latitude, 1e-9);
    }

    @Test
    public void theStripAndSectionsFollowTheUserAndAPendingPaymentOpensItsDialog() {
        // Signed out: no bookings or parked places, and no nearby places without a location.
        App.currentUser = null;
        MainActivity guest = launch(nextStarted(launchApp()));
        waitUntil("the popular locations", () -> visibleTexts(guest.findViewById(R.id.container_body)).contains("Dublin City Centre"));
        // Sections that should stay hidden cannot be waited for, so settle gives late ones time to
        // appear before the check.
        settle();
        List<String> texts = visibleTexts(guest.findViewById(R.id.container_body));
        // The texts go into the failure message so a wrong section can be seen.
        assertFalse(texts.toString(), texts.contains("My bookings") || texts.contains("Places you have parked") || texts.contains("Places nearby you"));

        // The owner approves the new driver's request, but the driver has no card to charge.
        signIn("owner@obsaza.test", "owner123");
        // A one-element array lets the anonymous callback report back; null means no answer yet.
        final Boolean[] approved = new Boolean[1];
        // Booking "3" is approved as the owner, which with no card on file should leave it waiting
        // for payment.
        IncomingBookingsAPI.postApprovedOrRejected("3", "approve", new IncomingBookingsAPI.VolleyCallback3() {
            public void onSuccess(Boolean value) { approved[0] = value; }
            public void onError(APIError error) { }
            public void onFailure() { }
        });
        waitUntil("the approval", () -> approved[0] != null);

        signIn("newdriver@obsaza.test", "newdriver123");
        MainActivity main = launch(nextStarted(launchApp()));
        // The strip's list appears only once the driver's bookings have loaded.
        waitUntil("the booking strip", () -> main.findViewById(R.id.frame_bookings).findViewById(R.id.rv_horizontal) != null);
        firstCard(main, R.id.frame_bookings, R.id.root_view).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Payment Pending", shadowOf(dialog).getTitle().toString());
        // A booking waiting for payment opens the dialog in place of the booking screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void afterASignOutElsewhereTheHomeNoLongerShowsThePreviousUsersSections() {
        signIn("newdriver@obsaza.test", "newdriver123");
        // A controller is kept so that the lifecycle can be driven by hand below.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, nextStarted(launchApp())).setup();
        MainActivity main = home.get();
        waitUntil("the driver's sections", () -> visibleTexts(main.findViewById(R.id.container_body))
                .containsAll(List.of("My bookings", "Places you have parked")));

        // Signed out on another screen, as the profile's logout leaves it; then home comes back.
        home.pause().stop();
        // Both the in-memory user and the saved one are cleared, so nothing can restore the driver
        // on return.
        App.currentUser = null;
        SaveLocal.saveUserObject(null);
        // The activity goes back through restart, start and resume without being recreated, so the
        // check is on the same view tree.
        home.restart().start().resume();
        settle();
        List<String> texts = visibleTexts(main.findViewById(R.id.container_body));
        assertFalse(texts.toString(), texts.contains("My bookings") || texts.contains("Places you have parked"));
    }
}

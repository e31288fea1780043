/*
 * Robolectric tests for the explore map: a searched place giving priced markers, the box a marker
 * opens and where its buttons lead, the search window and location the map asks around, and
 * booking a space that was unpublished after the map loaded. markers waits until the fragment's
 * grid has an adapter, which marks the arrival of the answer, and then reads the map's marker
 * titles. mainAt opens MainActivity straight on a body screen through the fragment_visible extra.
 * Tests share state through App fields such as searchedLatLng, currentParkingSpace and the
 * check-in window, which they set before launching.
 */
package com.obsaza.main;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obsaza.App;
import com.obsaza.AppTestCase;
import com.obsaza.R;
import com.obsaza.activity.BookShowAllPacksActivity;
import com.obsaza.activity.CheckAvailabilityActivity;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.SearchActivity;
import com.obsaza.activity.SingleParkingSpace;
import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.model.APIError;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExploreMapTest extends AppTestCase {

    /** The price titles of the markers, once the answer for the map has arrived. */
    private static List<String> markers(MainActivity main) {
        // Idling first commits the body fragment so that its view exists before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = screenOf(main).getView().findViewById(R.id.grid_parking_spaces);
        // Markers are read only once the grid has an adapter. Before that the map could still show
        // none, and an empty list would pass wrongly.
        waitUntil("the spaces of the map", () -> grid.getAdapter() != null);
        List<String> titles = new ArrayList<>();
        for (Marker marker : mapOf(main).getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static Fragment screenOf(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static MainActivity mainAt(int code) {
        // The tests pass 0 and then read the map, so code 0 selects the map as the body screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragment_visible", code);
        return launch(intent);
    }

    @Test
    public void aSearchedPlaceShowsPricedSpacesWhoseBoxOpensAndBooksThem() {
        // A controller is kept because the search's result reaches this same activity through
        // newIntent below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, nextStarted(launchApp())).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.box_search_view).performClick();
        SearchActivity search = launch(nextStarted(main));
        ((EditText) search.findViewById(R.id.et_search)).setText("Trinity");
        // Half a second on the main looper's clock lets delayed work started by typing run before
        // the test waits for suggestions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView results = search.findViewById(R.id.recyclerView);
        waitUntil("the place suggestion", () -> results.getChildCount() > 0);
        results.getChildAt(0).performClick();
        // MainActivity is singleTask: the search's intent reaches the running one.
        controller.newIntent(nextStarted(search));

        // The Dublin spaces nearest first with their prices; Amsterdam's are too far.
        assertEquals(List.of("3.85", "2.75", "3.30", "2.20", "9.00"), markers(main));
        // The camera centres on the chosen place, the same point the next test sets by hand.
        assertEquals(53.3438, mapOf(main).getCameraPosition().target.latitude, 1e-9);
        assertTrue(visibleTexts(screenOf(main).getView()).contains("Trinity College Dublin"));
        main.findViewById(R.id.frame_search_box).findViewById(R.id.card_view).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // Marker 1 is the Leeson Street driveway; More info passes its id 1, and Book now makes it
        // App.currentParkingSpace before availability opens.
        View box = tapMarker(main, 1);
        assertEquals(List.of("Driveway on Leeson Street", "More info", "Book now"), visibleTexts(box).subList(0, 3));
        box.findViewById(R.id.btn_MoreInfo).performClick();
        Intent moreInfo = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleParkingSpace.class.getName(), moreInfo.getComponent().getClassName());
        assertEquals(1, moreInfo.getIntExtra("parking_id", 0));
        box.findViewById(R.id.btn_Blue).performClick();
        assertEquals(CheckAvailabilityActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("Driveway on Leeson Street", App.currentParkingSpace.getName());

        // A space sold as packages books through its deals.
        tapMarker(main, 4).findViewById(R.id.btn_Blue).performClick();
        assertEquals(BookShowAllPacksActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void theMapAsksForTheWindowAroundTheSearchedPlaceOrElseTheLastLocation() {
        // The new driver's request holds the Grand Canal Dock garage from 50 to 53 hours on.
        Calendar from = Calendar.getInstance();
        // Minutes and seconds are zeroed so the window starts on the hour. Check-in is 50 hours on
        // and check-out 3 hours after that.
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.add(Calendar.HOUR_OF_DAY, 50);
        App.getCurrentCheckinCheckout().setCheckIn(from.getTime());
        from.add(Calendar.HOUR_OF_DAY, 3);
        App.getCurrentCheckinCheckout().setCheckOut(from.getTime());
        App.searchedLatLng = new LatLng(53.3438, -6.2546);
        // Against the first test, the first three prices are each three times larger (3.85 becomes
        // 11.55, 2.75 becomes 8.25, 2.20 becomes 6.60), 9.00 stays the same, and one space drops
        // out.
        assertEquals(List.of("11.55", "8.25", "6.60", "9.00"), markers(mainAt(0)));

        // No searched place: the map is around the last location, here Dublin Airport, with no space near.
        App.searchedLatLng = null;
        // With no searched place the map falls back to the device location, and the camera
        // latitude confirms which point it used.
        locateDevice(53.4264, -6.2499);
        MainActivity main = mainAt(0);
        assertEquals(List.of(), markers(main));
        assertEquals(53.4264, mapOf(main).getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void bookRereadsTheSpaceSoOneUnpublishedMeanwhileGivesTheServersMessage() {
        // Signed out, so the map is loaded as a guest before any sign-in below.
        App.currentUser = null;
        App.searchedLatLng = new LatLng(53.3438, -6.2546);
        MainActivity main = mainAt(0);
        // Only the waiting in markers matters here; the spaces are on screen before space 1 is
        // unpublished.
        markers(main);

        signIn("owner@obsaza.test", "owner123");
        // A one-element array lets the anonymous callback hand its message back to the test
        // thread's check.
        final String[] done = new String[1];
        ParkingSpacesAPI.postStatus(1, "unpublish", new ParkingSpacesAPI.VolleyCallback5() {
            public void onSuccess(String message) { done[0] = message; }
            public void onFailure() { }
            public void onError(APIError apiError) { }
        });
        waitUntil("the unpublishing", () -> done[0] != null);
        // Booking then runs as the driver, from the stale marker that still shows space 1.
        signIn("driver@obsaza.test", "driver123");

        tapMarker(main, 1).findViewById(R.id.btn_Blue).performClick();
        waitUntil("the server's message", () -> "This parking space was not found.".equals(ShadowToast.getTextOfLatestToast()));
        // The server's refusal stops the flow, so no booking screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}

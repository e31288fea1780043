/*
 * Robolectric tests of the search screen that home's search box opens. Text typed into its box
 * starts a search only after a pause in typing, the results appear as rows of a RecyclerView, and
 * tapping a row starts either MainActivity on its map page or the details screen of a parking
 * space. openSearch reaches the screen from the app's start, type sets the box, and pause advances
 * the main looper's clock so delayed work runs. rows and row lay the list out first so that its
 * children exist, then read each row's visible texts. Places chosen from the results are kept in
 * search history, which a later visit to the screen shows before anything is typed.
 */
package com.obsaza.find;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.SearchActivity;
import com.obsaza.activity.SingleParkingSpace;
import com.obsaza.util.SaveLocal;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends FindTestCase {

    private static final String HEUSTON = "Heuston Station, St John's Road West, Dublin 8, Ireland";
    private static final String AVIVA = "Aviva Stadium, Lansdowne Road, Dublin 4, Ireland";

    @Test
    public void aPlaceFoundAfterThePauseOpensTheExploreMapThereAndComesFirstNextTime() {
        SearchActivity search = openSearch();
        // A fresh search screen with nothing typed and no history shows no rows.
        assertEquals(Collections.emptyList(), rows(search));

        type(search, "station");
        // Still empty 400 ms after typing, but filled 100 ms later, so the search runs only after
        // at least 400 and at most 500 ms of main-looper time pass with no new text.
        pause(400);
        assertEquals(Collections.emptyList(), rows(search));
        pause(100);
        // The guest's region is Ireland: Amsterdam's "Stationsplein" is not offered.
        assertEquals(Collections.singletonList(HEUSTON), rows(search));

        row(search, 0).performClick();
        Intent explore = nextStarted(search);
        assertEquals(MainActivity.class.getName(), explore.getComponent().getClassName());
        // Code 0 in fragment_visible makes MainActivity open the page whose map camera is checked
        // below.
        assertEquals(0, explore.getIntExtra("fragment_visible", -1));
        // The search screen finishes once it has started the map, so it is not left on the back
        // stack.
        assertTrue(search.isFinishing());
        MainActivity main = launch(explore);
        // The camera target is the chosen place's position, and the place's short name shows on
        // screen.
        assertEquals(new LatLng(53.3464, -6.2923), mapOf(main).getCameraPosition().target);
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("Heuston Station"));

        // A second visit to the search screen lists HEUSTON before anything is typed, because the
        // tap above saved it to history.
        assertEquals(Collections.singletonList(HEUSTON), rows(openSearch()));
    }

    @Test
    public void anAllDigitTextAlsoFindsTheSpaceWithThatId() {
        SearchActivity search = openSearch();
        type(search, "4");
        pause(500);
        // An all-digit text also runs a lookup of the space with that id, whose row comes before
        // the place results.
        assertEquals(Arrays.asList("4 | Croke Park Event Parking | Jones's Road", AVIVA), rows(search));

        row(search, 0).performClick();
        Intent details = nextStarted(search);
        assertEquals(SingleParkingSpace.class.getName(), details.getComponent().getClassName());
        assertEquals(4, details.getIntExtra("parking_id", 0));
        // The default passed here is true, so the assertion only holds if is_preview was really
        // sent as false.
        assertFalse(details.getBooleanExtra("is_preview", true));
        // The opened space is put at the head of the locally saved search history.
        assertEquals("4", SaveLocal.getHistorySearched().get(0).getId());

        // Words are no id: the space found for "4" goes.
        type(search, "aviva");
        pause(500);
        assertEquals(Collections.singletonList(AVIVA), rows(search));

        // An emptied box starts no search; the list stays.
        type(search, "");
        pause(500);
        assertEquals(Collections.singletonList(AVIVA), rows(search));
    }

    @Test
    public void aSpaceFoundByItsIdThatCannotBeLoadedShowsNothingOfTheSpaceSeenBefore() {
        // Space 1 is loaded first, so the details screen has an earlier space it could wrongly go
        // on showing; the check below expects none of that space's address.
        openDetails(1);
        SearchActivity search = openSearch();
        type(search, "4");
        pause(500);
        // The server stops after the id lookup has already produced its row, so only the details
        // load fails.
        BackendServer.stop();
        row(search, 0).performClick();
        SingleParkingSpace details = launch(nextStarted(search));
        // The load fails asynchronously, so the test polls until the error toast is shown.
        waitUntil("the failure", () -> "Server or Network error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(visibleTexts(details.getWindow().getDecorView()).contains("42 Leeson Street Lower, Dublin, D02 X285, Ireland"));
        // With no space loaded, the booking button stays hidden.
        assertEquals(View.GONE, details.findViewById(R.id.btn_BookSpace).getVisibility());
    }

    @Test
    public void aSignedInUsersRegionPicksTheCountry() {
        // The same word typed as the guest now returns only the Amsterdam place, because the
        // signed-in user's region sets the country that is searched.
        signIn(3, "seed-token-eigenaar");
        SearchActivity search = openSearch();
        type(search, "station");
        pause(500);
        assertEquals(Collections.singletonList("Amsterdam Centraal, Stationsplein, Amsterdam, Netherlands"), rows(search));
    }

    @Test
    public void currentLocationOpensTheMapWhereTheUserIs() {
        // Sets the position the device reports, which current location is expected to use.
        locateDevice(53.3382, -6.2591);
        SearchActivity search = openSearch();
        search.findViewById(R.id.view_current_location).performClick();

        Intent explore = nextStarted(search);
        assertEquals(0, explore.getIntExtra("fragment_visible", -1));
        // Both searched-place fields stay null, so the map can only take its centre from the
        // device's position.
        assertNull(App.searchedName);
        assertNull(App.searchedLatLng);
        assertEquals(new LatLng(53.3382, -6.2591), mapOf(launch(explore)).getCameraPosition().target);
    }

    /** Home's search box, reached from the app's start. */
    private static SearchActivity openSearch() {
        // The app's first screen starts MainActivity, and the search box on its home page starts
        // the search screen.
        MainActivity main = launch(nextStarted(launchApp()));
        main.findViewById(R.id.box_search_view).performClick();
        return launch(nextStarted(main));
    }

    private static void type(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
    }

    /** The user stops typing for a while (the search waits for such a pause). */
    private static void pause(long millis) {
        // idleFor moves the main looper's clock forward by that many milliseconds and runs every
        // task that falls due, so the typing delay passes without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static RecyclerView list(SearchActivity search) {
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // The list is measured at exactly 1080 by 4000 pixels and laid out, so the RecyclerView
        // creates a child for each row that fits in that height; a row below 4000 pixels would not
        // be counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static View row(SearchActivity search, int position) {
        // position is an index among the laid-out children, so it only reaches rows that fit in
        // the measured height.
        return list(search).getChildAt(position);
    }

    /** Each row's texts, joined. */
    private static List<String> rows(SearchActivity search) {
        RecyclerView list = list(search);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child's visible texts are joined with " | ", so a space row reads as id, name
            // and street.
            rows.add(String.join(" | ", visibleTexts(list.getChildAt(i))));
        }
        return rows;
    }
}

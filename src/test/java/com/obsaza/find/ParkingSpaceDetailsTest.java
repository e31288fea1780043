/*
 * Tests the parking space details screen. It is opened from the nearby list, by id through
 * openDetails, and as a preview from the owner's dashboard. The tests read the screen's visible
 * texts in order through texts, check the map marker, tabs and photo pager, and follow the intents
 * started by Book now, a photo and Directions. They cover how the book button depends on instant
 * booking, packages and preview mode, a space that cannot load, and a reply that lands while the
 * screen is stopped.
 */
package com.obsaza.find;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.BookShowAllPacksActivity;
import com.obsaza.activity.CheckAvailabilityActivity;
import com.obsaza.activity.GalleryFullscreenActivity;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.SingleParkingSpace;
import com.obsaza.activity.parkingspace.MyParkingDashboardActivity;
import com.obsaza.fragment.PhotosViewFragment;
import com.obsaza.fragment.StreetViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ParkingSpaceDetailsTest extends FindTestCase {

    @Test
    public void aNearbyCardOpensTheSpacesDetailsAndBookNowChecksAvailability() {
        // A device location near the space is set first, so the nearby list has spaces to show and
        // the details can give a distance such as 0.1 km away.
        locateDevice(53.3350, -6.2540);
        MainActivity main = launch(nextStarted(launchApp()));
        RecyclerView nearby = main.findViewById(R.id.frame_places_nearby_you).findViewById(R.id.rv_horizontal);
        waitUntil("spaces near the user", () -> nearby.getChildCount() > 0);
        nearby.getChildAt(0).performClick();
        SingleParkingSpace details = openDetails(nextStarted(main));

        // The whole visible text list is compared in order, so any added, hidden or reordered text
        // view on this screen changes the expected list.
        assertEquals(Arrays.asList("Parking space", "Map", "Street view", "Photos",
                "42 Leeson Street Lower, Dublin, D02 X285, Ireland", "0.1 km away", "Directions",
                "Private driveway five minutes from St Stephen's Green. Fits any car.",
                "Facilities", "CCTV", "Lighting",
                "€2.75", "per hour", "€16.50", "per day", "€66.00", "per week", "€198.00", "per month",
                "Aoife Byrne", "Member since Mar 2019", "Email verified", "Phone verified", "Contact owner",
                "Book now"), texts(details));
        assertEquals(View.VISIBLE, details.findViewById(R.id.lighting).getVisibility());

        // getMapAsync calls back later, so the one-element array lets the lambda hand out the map,
        // and the wait below holds until it arrives.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) details.findViewById(R.id.mapView)).getMapAsync(ready -> map[0] = ready);
        waitUntil("the map", () -> map[0] != null);
        // The marker sits at the space's coordinates, not at the device location set above.
        assertEquals(new LatLng(53.3346, -6.2533), map[0].getMarkers().get(0).getPosition());

        TabLayout tabs = details.findViewById(R.id.sliding_tabs);
        // Selecting a tab swaps the fragment in container_top, so settle runs before each fragment
        // check.
        tabs.getTabAt(SingleParkingSpace.TAB_STREETVIEW).select();
        settle();
        assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.container_top) instanceof StreetViewFragment);
        tabs.getTabAt(SingleParkingSpace.TAB_PHOTOS).select();
        settle();
        assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.container_top) instanceof PhotosViewFragment);
        assertEquals(2, ((ViewPager) details.findViewById(R.id.pager)).getAdapter().getCount());

        details.findViewById(R.id.btn_BookSpace).performClick();
        assertEquals(CheckAvailabilityActivity.class.getName(), nextStarted(details).getComponent().getClassName());
    }

    @Test
    public void theButtonFollowsInstantBookingAndPackagesAndHidesInPreview() {
        SingleParkingSpace request = openDetails(2);
        List<String> texts = texts(request);
        // The button's text is the last visible text, and for space 2 it reads Request to book.
        assertEquals("Request to book", texts.get(texts.size() - 1));
        assertEquals(View.GONE, request.findViewById(R.id.lighting).getVisibility());
        // Index 5 holds the distance when a location is known; this test sets no location, so the
        // text there must not end with km away.
        assertFalse("no distance without the user's location", texts.get(5).endsWith("km away"));
        request.findViewById(R.id.btn_BookSpace).performClick();
        assertEquals(CheckAvailabilityActivity.class.getName(), nextStarted(request).getComponent().getClassName());

        // Space 4 has packages, so Book now opens the list of all packs instead of the
        // availability check.
        SingleParkingSpace packs = openDetails(4);
        assertTrue(texts(packs).containsAll(Arrays.asList("Special deals", "All day", "Weekday early bird", "Book now")));
        packs.findViewById(R.id.btn_BookSpace).performClick();
        assertEquals(BookShowAllPacksActivity.class.getName(), nextStarted(packs).getComponent().getClassName());

        // The owner's dashboard previews the space being edited.
        App.myParkingSpace = App.currentParkingSpace;
        // With App.myParkingSpace set to space 4, the dashboard's preview button starts the
        // details with is_preview set to true, and the book button is gone there.
        MyParkingDashboardActivity dashboard = launch(new Intent(RuntimeEnvironment.getApplication(), MyParkingDashboardActivity.class));
        dashboard.findViewById(R.id.preview).performClick();
        Intent previewIntent = nextStarted(dashboard);
        assertTrue(previewIntent.getBooleanExtra("is_preview", false));
        SingleParkingSpace preview = launch(previewIntent);
        assertTrue(texts(preview).contains("14 Jones's Road, Dublin, D03 P6K7, Ireland"));
        assertEquals(View.GONE, preview.findViewById(R.id.btn_BookSpace).getVisibility());
    }

    @Test
    public void aSpaceThatCannotBeLoadedIsReportedAndCannotBeBooked() {
        SingleParkingSpace details = launch(new Intent(RuntimeEnvironment.getApplication(), SingleParkingSpace.class)
                .putExtra("parking_id", 99).putExtra("is_preview", false));
        // Id 99 does not exist, so the test waits for the error toast and then requires the book
        // button to be gone.
        waitUntil("the error", () -> "This parking space was not found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, details.findViewById(R.id.btn_BookSpace).getVisibility());
    }

    @Test
    public void aSpaceThatArrivesWhileTheAppIsInTheBackgroundShowsOnItsReturn() {
        // The screen opens and goes to the background before any reply can arrive.
        ActivityController<SingleParkingSpace> controller = Robolectric.buildActivity(SingleParkingSpace.class,
                new Intent(RuntimeEnvironment.getApplication(), SingleParkingSpace.class).putExtra("parking_id", 1))
                .create().start().postCreate(null).resume();
        // Pausing, saving state and stopping before any reply means the data lands on a stopped
        // screen.
        controller.pause().saveInstanceState(new Bundle()).stop();
        waitUntil("space 1", () -> App.currentParkingSpace != null);
        // A reply that arrives in the background raises no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        SingleParkingSpace details = controller.restart().resume().visible().get();

        GoogleMap[] map = new GoogleMap[1];
        ((MapView) details.findViewById(R.id.mapView)).getMapAsync(ready -> map[0] = ready);
        // The wait also requires a marker, since the map can be ready before the space's marker is
        // added.
        waitUntil("the map", () -> map[0] != null && !map[0].getMarkers().isEmpty());
        assertEquals(new LatLng(53.3346, -6.2533), map[0].getMarkers().get(0).getPosition());
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_BookSpace).getVisibility());
    }

    @Test
    public void aTapOnAPhotoOpensTheGalleryOverTheSpacesImages() {
        SingleParkingSpace details = openDetails(1);
        ((TabLayout) details.findViewById(R.id.sliding_tabs)).getTabAt(SingleParkingSpace.TAB_PHOTOS).select();
        settle();
        ((ViewPager) details.findViewById(R.id.pager)).getChildAt(0).performClick();
        GalleryFullscreenActivity gallery = launch(nextStarted(details));
        ViewPager pager = gallery.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Index 1 is the second and last of the two images.
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());

        gallery.findViewById(R.id.iv_Back).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void directionsAskFirstThenOpenMapsAtTheSpace() {
        SingleParkingSpace details = openDetails(1);
        details.findViewById(R.id.ll_Directions).performClick();
        // Directions first show a leave-the-app dialog, and its negative button starts nothing.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to leave the Obsaza app? You will be taken to Google Maps app.",
                shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertNull(shadowOf(details).getNextStartedActivity());

        details.findViewById(R.id.ll_Directions).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent maps = nextStarted(details);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The maps link passes the space's coordinates as daddr, matching the marker's position.
        assertEquals("http://maps.google.com/maps?daddr=53.3346,-6.2533", maps.getDataString());
    }

    private static List<String> texts(SingleParkingSpace details) {
        // Texts are collected from the window's decor view, so they cover the whole window in the
        // order visibleTexts returns them.
        return visibleTexts(details.getWindow().getDecorView());
    }
}

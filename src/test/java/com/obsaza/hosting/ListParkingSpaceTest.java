/*
 * End-to-end Robolectric tests of listing a parking space. The first test walks the owner from the
 * side menu through the type, details and location screens, which create the draft. It then fills
 * in the description, pricing and a photo from the dashboard, publishes the space and checks my
 * parking spaces. The dashboard is kept as an ActivityController from open, so the test can pause
 * and resume it to refresh its section checks once each sub-screen finishes. The second test posts
 * a complete draft through the API, publishes it from my parking spaces, and checks that a fresh
 * start near the space shows it on home.
 */
package com.obsaza.hosting;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.parkingspace.MyParkingDashboardActivity;
import com.obsaza.model.ParkingSpace;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ListParkingSpaceTest extends HostingTestCase {

    @Test
    public void anOwnerListsASpaceFromTheSideMenuAndPublishesIt() {
        // The owner stands at the space: the map of the location step starts there.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.3438);
        here.setLongitude(-6.2546);
        // Granting the permissions in advance means no runtime permission request is shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The last known GPS fix is set to the space's position; the created draft's location is
        // later expected to equal these coordinates.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity main = startSignedIn();
        main.findViewById(R.id.add_a_parking_space).performClick();
        Activity type = launch(nextStarted(main));
        // withText finds the first visible view whose text is exactly "Garage".
        withText(type, "Garage").performClick();
        type.findViewById(R.id.btn_Next).performClick();
        Activity details = launch(nextStarted(type));
        // One tap on plus gives the 2 available spaces that the created draft is expected to have.
        details.findViewById(R.id.plus).performClick();
        details.findViewById(R.id.btn_Next).performClick();

        Activity location = launch(nextStarted(details));
        ((EditText) location.findViewById(R.id.et_address_name)).setText("12");
        ((EditText) location.findViewById(R.id.et_street)).setText("College Green");
        ((EditText) location.findViewById(R.id.et_city)).setText("Dublin");
        // Next on the location step creates the draft on the server and starts the dashboard.
        location.findViewById(R.id.btn_Next).performClick();

        // open builds the dashboard from the started intent and keeps its controller for later
        // pause and resume calls.
        ActivityController<MyParkingDashboardActivity> dashboard = open(location);
        ParkingSpace created = App.myParkingSpace;
        assertEquals("incomplete", created.getStatus());
        assertEquals("College Green", created.getStreet());
        assertEquals("Dublin", created.getCity());
        assertEquals("ie", created.getCountry());
        assertEquals(Arrays.asList(53.3438, -6.2546), created.getLocation());
        assertEquals(2, (int) created.getAvailableSpaces());
        assertEquals("Garage", created.getTypeOfProperty().getName());

        // Publishing before the description is filled in stops at the screen's check.
        MyParkingDashboardActivity dash = dashboard.get();
        dash.findViewById(R.id.btn_Publish).performClick();
        // The summary is checked before the other sections, and the check fails without a request
        // to the server.
        assertEquals("Summary can not be empty", ShadowToast.getTextOfLatestToast());

        dash.findViewById(R.id.description).performClick();
        Activity description = launch(nextStarted(dash));
        ((EditText) description.findViewById(R.id.name)).setText("Garage by Trinity");
        ((EditText) description.findViewById(R.id.description)).setText("Lock-up garage off College Green.");
        description.findViewById(R.id.save).performClick();
        // The save is asynchronous, and the screen finishes once it is done.
        waitUntil("the description saved", description::isFinishing);

        dash.findViewById(R.id.pricing).performClick();
        Activity pricing = launch(nextStarted(dash));
        pricing.findViewById(R.id.checkbox_hourly).performClick();
        ((EditText) pricing.findViewById(R.id.et_hourly)).setText("2.50");
        pricing.findViewById(R.id.save).performClick();
        waitUntil("the price saved", pricing::isFinishing);

        // A photo from the gallery, through the header's "add photos".
        dashboard.pause().resume();
        dash.findViewById(R.id.btn_AddPhotos).performClick();
        Activity photos = launch(nextStarted(dash));
        photos.findViewById(R.id.btn_AddPhotos).performClick();
        // The picker intent sent for a result is taken off the queue, so receiveResult can answer
        // it as if a gallery photo had been chosen.
        Intent chooser = shadowOf(photos).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://gallery.test/photos/1");
        // Registers three bytes as the content of the picked uri, so the screen can read the file
        // it uploads.
        shadowOf(photos.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(photos).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        RecyclerView grid = photos.findViewById(R.id.recycler_view);
        // The upload is asynchronous; the grid holds one photo once it is done.
        waitUntil("the uploaded photo", () -> grid.getAdapter().getItemCount() == 1);

        dashboard.pause().resume();
        for (int check : new int[]{R.id.check_description, R.id.check_pricing, R.id.check_location, R.id.check_photos}) {
            assertEquals(R.drawable.check_green,
                    shadowOf(((ImageView) dash.findViewById(check)).getDrawable()).getCreatedFromResId());
        }
        // The 2.50 typed above is kept as 250, in cents.
        assertEquals(250.0, App.myParkingSpace.getPricingArrayNoServiceFee().getPerHour(), 0);

        dash.findViewById(R.id.btn_Publish).performClick();
        waitUntil("the congratulations", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_MyParkingSpaces) != null);
        Dialog congrats = ShadowDialog.getLatestDialog();
        assertEquals("Congratulations! Garage by Trinity is now listed and drivers can book it.",
                ((TextView) congrats.findViewById(R.id.tv_message)).getText().toString());

        congrats.findViewById(R.id.btn_MyParkingSpaces).performClick();
        MainActivity mySpaces = launch(nextStarted(dash));
        ListView list = mySpaces.findViewById(R.id.lv);
        waitUntil("my spaces", () -> list.getAdapter().getCount() > 0);
        List<String> rows = rows(list);
        // Row 0 is the PUBLISHED header, rows 1 to 3 are published spaces with the new space last,
        // and row 4 starts the UNPUBLISHED section.
        assertEquals("PUBLISHED", rows.get(0));
        assertEquals("College Green | €2.75 | per hour", rows.get(3));
        assertEquals("UNPUBLISHED", rows.get(4));
    }

    @Test
    public void aSpacePublishedWithoutPhotosShowsNearbyAtTheNextStart() {
        JsonObject draft = new JsonObject();
        draft.addProperty("type_of_property_id", 2);
        draft.addProperty("name", "Garage by Trinity");
        draft.addProperty("summary", "Lock-up garage off College Green.");
        draft.addProperty("street", "College Green");
        draft.addProperty("city", "Dublin");
        draft.add("location", JsonParser.parseString("[53.3438, -6.2546]"));
        // The draft has every section except photos, with the hourly rate given as 250 cents.
        draft.add("pricing_array_no_service_fee", JsonParser.parseString("{\"per_hour\": 250}"));
        api("POST", "parking_spaces", OWNER, draft);

        ListView list = mySpaces(startSignedIn());
        // The click goes to the row's ll_RowView, which opens the dashboard for that space.
        row(list, "College Green").findViewById(R.id.ll_RowView).performClick();
        // The list's context is the MainActivity that holds it, and that activity is the one that
        // started the dashboard.
        MyParkingDashboardActivity dash = launch(nextStarted((Activity) list.getContext()));
        dash.findViewById(R.id.btn_Publish).performClick();
        waitUntil("the congratulations", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_MyParkingSpaces) != null);

        locateDevice(53.3438, -6.2546);
        // A fresh app start with the device at the space's position must list the space among the
        // places near the user.
        MainActivity home = launch(nextStarted(launchApp()));
        waitUntil("the space nearby", () -> visibleTexts(home.findViewById(R.id.frame_places_nearby_you)).contains("Garage by Trinity"));
    }
}

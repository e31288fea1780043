/*
 * Robolectric tests of the rules the owner's listing screens apply before saving, and of how the
 * server's refusals are shown. Most tests point App.myParkingSpace at a listing through editing,
 * launch one editing screen directly by intent, tap its save or publish button and check the
 * toast. When a save goes through, the listing is read back from the server with the OWNER token
 * and its stored fields are compared. DublinGeocoder, installed for the whole class, answers every
 * reverse geocode with Dublin in IE. Booking status and notifications are checked straight in the
 * server's collections through BackendServer.inspect.
 */
package com.obsaza.hosting;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.parkingspace.LocationParkActivity;
import com.obsaza.activity.parkingspace.MyParkingDashboardActivity;
import com.obsaza.activity.parkingspace.PricingParkingActivity;
import com.obsaza.activity.parkingspace.StatusParkingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Robolectric uses DublinGeocoder in place of Geocoder for every test in this class.
 */
@Config(shadows = HostingRulesTest.DublinGeocoder.class)
public class HostingRulesTest extends HostingTestCase {

    @Test
    public void pricesNeedOneRateOfAtLeastOneAndAnUntickedRateIsDropped() {
        editing(2);
        Activity pricing = launch(new Intent(RuntimeEnvironment.getApplication(), PricingParkingActivity.class));
        // Space 2 arrives with an hourly rate of 3.00, so the pricing screen starts with that rate
        // filled in.
        assertEquals("3.00", ((EditText) pricing.findViewById(R.id.et_hourly)).getText().toString());
        pricing.findViewById(R.id.checkbox_hourly).performClick();
        pricing.findViewById(R.id.checkbox_daily).performClick();
        // After the two checkbox clicks no ticked rate holds a price, so the save is refused on
        // the spot.
        pricing.findViewById(R.id.save).performClick();
        assertEquals("Please set at least one price", ShadowToast.getTextOfLatestToast());

        // The weekly rate is ticked and given 0,99, which is below the 1.00 minimum, so this save
        // is refused too.
        pricing.findViewById(R.id.checkbox_weekly).performClick();
        ((EditText) pricing.findViewById(R.id.et_weekly)).setText("0,99");
        pricing.findViewById(R.id.save).performClick();
        assertEquals("Prices must be at least 1.00", ShadowToast.getTextOfLatestToast());
        // settle runs any pending work, so a close queued by the refused save would show in the
        // next check.
        settle();
        assertFalse(pricing.isFinishing());

        ((EditText) pricing.findViewById(R.id.et_weekly)).setText("40,50");
        // 40,50 written with a decimal comma passes the minimum and is saved to the server.
        pricing.findViewById(R.id.save).performClick();
        waitUntil("the prices saved", pricing::isFinishing);
        JsonObject saved = api("GET", "parking_spaces/2", OWNER, null).getAsJsonObject()
                .getAsJsonObject("pricing_array_no_service_fee");
        // Rates are stored as whole cents: 40,50 becomes 4050, and the hourly rate that showed
        // 3.00 is saved as 0 because its box was unticked, as is the daily rate.
        assertEquals(0, saved.get("per_hour").getAsInt());
        assertEquals(0, saved.get("per_day").getAsInt());
        assertEquals(4050, saved.get("per_week").getAsInt());
    }

    @Test
    public void publishingStopsAtTheFirstMissingSectionAndTheServerRefusalIsShown() {
        JsonObject draft = new JsonObject();
        draft.addProperty("type_of_property_id", 1);
        draft.addProperty("summary", "Quiet driveway.");
        // This draft has a property type and a summary but no price and no address.
        editing(api("POST", "parking_spaces", OWNER, draft).getAsJsonObject().get("id").getAsInt());
        MyParkingDashboardActivity dashboard = launch(new Intent(RuntimeEnvironment.getApplication(), MyParkingDashboardActivity.class));
        dashboard.findViewById(R.id.btn_Publish).performClick();
        // The price check comes before the address check and fails without a request to the
        // server, so the toast is there right after the click.
        assertEquals("Please setup at least one price", ShadowToast.getTextOfLatestToast());

        JsonObject prices = new JsonObject();
        prices.addProperty("per_day", 1000);
        draft.add("pricing_array_no_service_fee", prices);
        // A second draft that also has a daily rate of 1000 gets past the price check and stops at
        // the empty street.
        editing(api("POST", "parking_spaces", OWNER, draft).getAsJsonObject().get("id").getAsInt());
        dashboard = launch(new Intent(RuntimeEnvironment.getApplication(), MyParkingDashboardActivity.class));
        dashboard.findViewById(R.id.btn_Publish).performClick();
        assertEquals("Street address can not be empty", ShadowToast.getTextOfLatestToast());

        // Only a published listing can be unpublished: the server says so and the screen stays.
        editing(8);
        // The status screen is opened for space 8, and its save asks the server to unpublish it.
        Activity status = launch(new Intent(RuntimeEnvironment.getApplication(), StatusParkingActivity.class));
        status.findViewById(R.id.save).performClick();
        // The refusal comes back from the server asynchronously, so the test waits for its toast.
        waitUntil("the refusal", () -> "Only a published parking space can be unpublished.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(status.isFinishing());
    }

    @Test
    public void theLocationOfADraftNeedsNameAndCityAndSavesASearchedPlaceWithTheTypedStreet() {
        JsonObject draft = new JsonObject();
        draft.addProperty("type_of_property_id", 1);
        draft.addProperty("address_number", "3");
        draft.addProperty("street", "Ranelagh Road");
        draft.addProperty("city", "Dublin");
        int id = api("POST", "parking_spaces", OWNER, draft).getAsJsonObject().get("id").getAsInt();
        editing(id);
        LocationParkActivity location = launch(new Intent(RuntimeEnvironment.getApplication(), LocationParkActivity.class));
        // The location screen fills its fields from App.myParkingSpace, which editing set from the
        // server.
        assertEquals("Ranelagh Road", ((EditText) location.findViewById(R.id.et_street)).getText().toString());
        ((EditText) location.findViewById(R.id.et_city)).setText("");
        location.findViewById(R.id.save).performClick();
        // With the city emptied, the save is refused with one message that covers every field.
        assertEquals("All fields are required", ShadowToast.getTextOfLatestToast());

        // A searched place gives the name, the city and the map centre, and clears the street.
        EditText search = (EditText) location.getSupportFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment).getView();
        // The autocomplete fragment's root view is cast to an EditText, and the search editor
        // action starts the place lookup for the typed text.
        search.setText("Trinity");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        EditText name = location.findViewById(R.id.et_address_name), street = location.findViewById(R.id.et_street);
        // The lookup is asynchronous; the name field is filled with the found place's name when it
        // returns.
        waitUntil("the searched place", () -> name.getText().toString().equals("Trinity College Dublin"));
        assertEquals("", street.getText().toString());
        street.setText("College Green");
        location.findViewById(R.id.save).performClick();
        waitUntil("the location saved", location::isFinishing);

        JsonObject saved = api("GET", "parking_spaces/" + id, OWNER, null).getAsJsonObject();
        assertEquals("College Green", saved.get("street").getAsString());
        // The name field of the screen is stored in the address_number property, so the place's
        // name ends up there.
        assertEquals("Trinity College Dublin", saved.get("address_number").getAsString());
        // The stored location is [latitude, longitude] of the searched place; a delta of 0 demands
        // exact equality.
        assertEquals(53.3438, saved.getAsJsonArray("location").get(0).getAsDouble(), 0);
        assertEquals(-6.2546, saved.getAsJsonArray("location").get(1).getAsDouble(), 0);
    }

    @Test
    public void anAnswerTheServerRefusesIsShownAndTheListReloadsWhileCancelSendsNothing() {
        MainActivity main = startSignedIn();
        main.findViewById(R.id.incoming_bookings).performClick();
        // The booking list loads asynchronously, so the wait lasts until a Reject button exists.
        waitUntil("the request", () -> main.findViewById(R.id.btn_Reject) != null);
        main.findViewById(R.id.btn_Reject).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Cancel).performClick();
        settle();
        // After Cancel nothing is sent, so the third stored booking keeps the status pending.
        assertEquals("pending", BackendServer.inspect("bookings").get(2).getAsJsonObject().get("status").getAsString());

        // Answered meanwhile, elsewhere: the server refuses the owner's confirmation.
        api("POST", "bookings/3/actions/reject", OWNER, null);
        // A snapshot of the notifications, to show that the refused confirmation adds none.
        List<?> noticesBefore = BackendServer.inspect("notifications").asList();
        main.findViewById(R.id.btn_Confirm).performClick();
        // The row's Confirm opens a dialog, and only the dialog's Confirm sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Confirm).performClick();
        Intent reload = nextStarted(main);
        assertEquals("This booking request has already been answered.", ShadowToast.getTextOfLatestToast());
        // After the refusal the screen restarts MainActivity with code 5, which reloads incoming
        // bookings.
        assertEquals(5, reload.getIntExtra("fragment_visible", 0));
        assertEquals(noticesBefore, BackendServer.inspect("notifications").asList());
        // The earlier reject made through the API stands; the refused confirmation did not change
        // it.
        assertEquals("rejected", BackendServer.inspect("bookings").get(2).getAsJsonObject().get("status").getAsString());
    }

    /** The device's geocoder: every point is in Dublin, Ireland. */
    @Implements(Geocoder.class)
    public static class DublinGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Every call returns a single Address with locality Dublin and country code IE,
            // whatever coordinates and maxResults are passed.
            Address address = new Address(Locale.getDefault());
            address.setLocality("Dublin");
            address.setCountryCode("IE");
            return Collections.singletonList(address);
        }
    }
}

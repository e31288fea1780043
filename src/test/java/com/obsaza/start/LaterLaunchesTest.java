/*
 * Builds LauncherActivity with the first launch already marked done and checks which screen it
 * starts next. Expected targets are: MainActivity with a fragment_visible number for pushes, a
 * booking or plain home; sign-up when the server forces login; the update screen for an old
 * version; and home again after a server outage. Server state is arranged before each launch
 * through the app's API classes and BackendServer. assertMain then checks the started screen and
 * its number.
 */
package com.obsaza.start;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obsaza.AppTestCase;
import com.obsaza.activity.LauncherActivity;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.SignUpActivity;
import com.obsaza.activity.UpdateAppRequiredActivity;
import com.obsaza.activity.promocode.PromoCodeAddActivity;
import com.obsaza.api.BookingsAPI;
import com.obsaza.api.SignUpAPI;
import com.obsaza.core.CheckinCheckout;
import com.obsaza.model.APIError;
import com.obsaza.model.Booking;
import com.obsaza.model.User;
import com.obsaza.util.SaveLocal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launches after the tour: config, device and saved user reloaded, then the routing. */
public class LaterLaunchesTest extends AppTestCase {

    @Test
    public void aPushOpensTheSectionOfItsActionType() {
        signIn("driver@obsaza.test", "driver123");
        // Each row pairs a push action_type with the fragment number main must open with.
        String[][] pushes = {{"booking_request_approved", "1"}, {"new_instant_booking", "5"}, {"new_message", "10"}};
        for (String[] push : pushes) {
            // One sign-in serves every launch; only the action_type extra changes.
            Intent next = nextStarted(launchApp(new Intent().putExtra("action_type", push[0])));
            assertMain(Integer.parseInt(push[1]), next);
        }
    }

    @Test
    public void aBookingTodayOpensMyBookings() {
        User driver = signIn("driver@obsaza.test", "driver123");
        CheckinCheckout window = new CheckinCheckout();
        // The checkout is set 3600 × 1000 ms ahead, so the booking ends within the next hour.
        window.setCheckOut(new Date(System.currentTimeMillis() + 3600 * 1000));
        JsonObject booking = window.getCheckInCheckoutDataJSON();
        booking.addProperty("card_id", driver.getUser().getPaymentMethods().get(0).getId());
        JsonObject body = new JsonObject();
        body.add("booking", booking);
        // A one-element array lets the callback store the booking, because captured locals must be
        // effectively final. The failure callbacks do nothing, so a refused booking shows only as
        // the wait never being met.
        Booking[] booked = new Booking[1];
        BookingsAPI.postData(1, body, new BookingsAPI.VolleyCallback() {
            public void onSuccess(Booking b) { booked[0] = b; }
            public void onFailure() { }
            public void onError(APIError error) { }
        });
        waitUntil("the booking", () -> booked[0] != null);

        // With that booking, the launch must open fragment 1, the same number the
        // booking_request_approved push gets.
        assertMain(1, nextStarted(launchApp()));
    }

    @Test
    public void aSavedUserIsReloadedAndHomeOpensWithTheDeviceRegistered() {
        signIn("driver@obsaza.test", "driver123");
        assertMain(16, nextStarted(launchApp()));
        waitUntil("the device registered for the driver", () -> {
            for (JsonElement d : BackendServer.inspect("devices")) {
                JsonObject device = d.getAsJsonObject();
                // user_id can be JSON null for a device saved without a user, and getAsInt on
                // JsonNull throws, so it is checked first.
                if (!device.get("user_id").isJsonNull() && device.get("user_id").getAsInt() == 4) return true;
            }
            return false;
        });
    }

    @Test
    public void forcedLoginWithoutASavedUserOpensSignIn() {
        BackendServer.setForceLogin(true);
        Intent next = nextStarted(launchApp());
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        // The isFromProfile extra must be true even though this start comes from the launcher.
        assertTrue(next.getBooleanExtra("isFromProfile", false));
    }

    @Test
    public void anAppOlderThanTheServerAllowsOpensUpdateRequired() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // The installed versionName is lowered to 2.9.0. The toast expected below is the 405 text
        // that /config returns when the device version compares below the server minimum.
        info.versionName = "2.9.0";
        LauncherActivity launcher = launchApp();
        assertEquals(UpdateAppRequiredActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
        assertEquals("A new version of the app is available. Please update to continue.", ShadowToast.getTextOfLatestToast());
        settle();
        // After settling, nothing more may be started, so the launcher must stop at the update
        // screen.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void aSavedUserTheServerNoLongerKnowsIsClearedAndHomeOpens() {
        JsonObject body = new JsonObject();
        body.addProperty("forename", "Emma");
        body.addProperty("surname", "Ryan");
        body.addProperty("email", "emma@obsaza.test");
        body.addProperty("password", "emma123");
        body.addProperty("password_confirmation", "emma123");
        // This body passes sign-up's checks: a valid email, a 7-character password and an address
        // not yet taken.
        body.addProperty("region_id", 1);
        User[] user = new User[1];
        SignUpAPI.postData(body, new SignUpAPI.VolleyCallback() {
            public void onSuccess(User result) { user[0] = result; }
            public void onFailure() { }
            public void onError(APIError result) { }
        });
        waitUntil("the sign-up", () -> user[0] != null);
        SaveLocal.saveUserObject(user[0]);
        // After the reset, the server no longer knows the user saved above.
        BackendServer.reset();

        assertMain(16, nextStarted(launchApp()));
        // The launcher must both go home and drop the saved user.
        assertNull(SaveLocal.getUserObject());
    }

    @Test
    public void aServerDownShowsTheFailureAndTriesAgain() {
        BackendServer.stop();
        LauncherActivity launcher = launchApp();
        waitUntil("the failure toast", () -> "Server Failure. Trying again...".equals(ShadowToast.getTextOfLatestToast()));

        // The server comes back on the app's API url. The same launcher, with no new launch, must
        // then reach home.
        BackendServer.start(com.obsaza.App.getObsazaAPIurl());
        assertMain(16, nextStarted(launcher));
    }

    private static LauncherActivity launchApp(Intent intent) {
        SaveLocal.setFirstTimeLaunch(false);
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    private static void assertMain(int fragment, Intent next) {
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The -99 default keeps a missing extra from matching any expected number.
        assertEquals(fragment, next.getIntExtra("fragment_visible", -99));
    }
}

package com.obsaza.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obsaza.App;
import com.obsaza.AppTestCase;
import com.obsaza.R;
import com.obsaza.activity.SingleParkingSpace;
import com.obsaza.model.User;
import com.obsaza.util.DateUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.util.Calendar;
import java.util.Date;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Booking tests: a signed-out app with no booking in progress, and the steps the tests share. */
public abstract class BookingTestCase extends AppTestCase {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static User signInDriver() {
        return signIn("driver@obsaza.test", "driver123");
    }

    /** Opens the space's details as search or the map does, taps Book, and opens the next screen. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T tapBook(int spaceId) {
        Intent details = new Intent(App.getInstance(), SingleParkingSpace.class).putExtra("parking_id", spaceId);
        SingleParkingSpace space = launch(details);
        waitUntil("the space", () -> App.currentParkingSpace != null && App.currentParkingSpace.getId() == spaceId);
        space.findViewById(R.id.btn_BookSpace).performClick();
        return (T) launch(nextStarted(space));
    }

    /** Chooses a day in the date dialog the screen shows, then a time in the time dialog when one follows. */
    static void pick(FragmentActivity screen, Calendar day, int hour, int minute) {
        DatePickerDialog date = dialog(screen, DatePickerDialog.class);
        date.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getView().findViewById(R.id.mdtp_ok).performClick();
        if (hour >= 0) {
            pickTime(dialog(screen, TimePickerDialog.class), hour, minute);
        }
    }

    static void pickTime(TimePickerDialog time, int hour, int minute) {
        ((RadialPickerLayout) time.getView().findViewById(R.id.mdtp_time_picker)).setTime(new Timepoint(hour, minute));
        time.getView().findViewById(R.id.mdtp_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T dialog(FragmentActivity screen, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving()) {
                return (T) f;
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " shown");
    }

    /** This time of day, days from today. */
    static Calendar daysFromToday(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    /** The server's newest booking. */
    static JsonObject lastBooking() {
        JsonElement last = null;
        for (JsonElement b : BackendServer.inspect("bookings")) {
            last = b;
        }
        return last.getAsJsonObject();
    }

    /** The driver's first card on the server, for what a test needs in place before the app starts. */
    static String driverCard() throws Exception {
        return api("GET", "users/4/credit_cards", "seed-token-driver", null)
                .getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
    }

    /** The driver books the space with their first card, minutes from now, in slot B7; returns its id. */
    static String driverBooks(int spaceId, int startInMinutes, int hours) throws Exception {
        Date start = new Date(System.currentTimeMillis() + startInMinutes * 60000L);
        Date end = DateUtils.addHoursToDate(start, hours);
        String json = "{\"booking\":{\"start_time\":\"" + DateUtils.formatDateAsString(start, TIME)
                + "\",\"end_time\":\"" + DateUtils.formatDateAsString(end, TIME) + "\",\"card_id\":\"" + driverCard()
                + "\",\"vehicle_plate\":\"191-D-12345\",\"slot_number\":\"B7\"}}";
        return api("POST", "parking_spaces/" + spaceId + "/bookings", "seed-token-driver", JsonParser.parseString(json).getAsJsonObject())
                .getAsJsonObject().get("id").getAsString();
    }
}

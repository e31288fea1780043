/*
 * Tests of the parking history list that the side menu's row opens in MainActivity's body, run
 * against the local backend. One test checks the driver in and out at garage 101 and compares the
 * first history row with the booking the gate returned; the other checks the empty text for a
 * driver with no past parking and the failure toast after the server stops. history opens the list
 * from the menu, and time formats server timestamps the way a row shows them.
 */
package com.obsaza.parknow;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.util.DateUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The side menu's "Parking history" row opens OnDemandHistory in MainActivity's body. */
public class OnDemandHistoryTest extends ParkNowCase {

    @Test
    public void aParkingEndedAtTheGateHeadsMyOnDemandHistory() {
        signIn("driver@obsaza.test", "driver123");
        String barcode = pass().getBarcode();
        scan(101, barcode);
        // Scanning the same barcode again checks out; the reply's "booking" object supplies the
        // expected price and times.
        JsonObject parked = scan(101, barcode).getAsJsonObject("booking");

        ListView list = history(launch(nextStarted(launchApp())));
        waitUntil("the history", () -> list.getCount() > 0);
        // Three rows are expected, and the parking just ended must be the first.
        assertEquals(3, list.getCount());
        // A row's visible texts, in order, are price, place name, start time, a dash and end time.
        assertEquals(Arrays.asList(parked.get("display_price").getAsString(), "Drury Street Car Park",
                time(parked.get("start_time").getAsString()), "–", time(parked.get("end_time").getAsString())),
                visibleTexts(list.getAdapter().getView(0, null, list)));
    }

    @Test
    public void noPastParkingShowsTheEmptyTextAndAServerDownSaysSo() {
        signIn("newdriver@obsaza.test", "newdriver123");
        MainActivity main = launch(nextStarted(launchApp()));
        history(main);
        waitUntil("the empty text", () -> main.findViewById(R.id.ll_EmptyList).isShown());

        BackendServer.stop();
        // Reopening after the server stops makes the list reload and fail.
        history(main);
        waitUntil("the failure toast", () -> "Server or Network error".equals(ShadowToast.getTextOfLatestToast()));
        View body = main.findViewById(R.id.container_body);
        assertEquals(View.GONE, body.findViewById(R.id.progressBar).getVisibility());
        // On failure the spinner is gone and the empty panel stays shown rather than a blank body.
        assertTrue(body.findViewById(R.id.ll_EmptyList).isShown());
    }

    /** OnDemandHistory, from the side menu's row. */
    private static ListView history(MainActivity main) {
        tap(main, R.id.parking_history);
        // The list is looked up inside container_body so the one in the fragment's body is
        // returned.
        return main.findViewById(R.id.container_body).findViewById(R.id.lv);
    }

    private static String time(String serverDateTime) {
        // A server date-time is parsed and reformatted with the pattern "h:mm a", so 13:05 reads
        // "1:05 PM".
        return DateUtils.formatDateAsString(DateUtils.formatDateTimeToDateObject(serverDateTime), "h:mm a");
    }
}

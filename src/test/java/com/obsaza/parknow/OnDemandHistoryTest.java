package com.obsaza.parknow;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.fragment.OnDemandHistory;
import com.obsaza.util.DateUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

/**
 * Nothing in the app opens OnDemandHistory: these tests host it in MainActivity's container_body,
 * as MainActivity hosts its other sections.
 */
public class OnDemandHistoryTest extends ParkNowCase {

    @Test
    public void aParkingEndedAtTheGateHeadsMyOnDemandHistory() {
        signIn("driver@obsaza.test", "driver123");
        String barcode = pass().getBarcode();
        scan(101, barcode);
        JsonObject parked = scan(101, barcode).getAsJsonObject("booking");

        ListView list = history(launch(nextStarted(launchApp())));
        waitUntil("the history", () -> list.getCount() > 0);
        assertEquals(3, list.getCount());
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
        history(main);
        waitUntil("the failure toast", () -> "Server or Network error".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** OnDemandHistory shown in the main screen's body. */
    private static ListView history(MainActivity main) {
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, OnDemandHistory.newInstance()).commitNow();
        return main.findViewById(R.id.container_body).findViewById(R.id.lv);
    }

    private static String time(String serverDateTime) {
        return DateUtils.formatDateAsString(DateUtils.formatDateTimeToDateObject(serverDateTime), "h:mm a");
    }
}

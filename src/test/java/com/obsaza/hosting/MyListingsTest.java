/*
 * Robolectric tests for the owner's side of the app, run against a local backend: the grouped list
 * of the signed-in owner's spaces, the dashboard that a row opens, and the facilities, details,
 * location, preview, photos and status screens that the dashboard starts. Each test reaches a
 * dashboard by clicking a row and launches every next screen from the intent the previous one
 * started. Results are checked in the views and also by reading the space back through the API as
 * OWNER. Saves are asynchronous, so the test waits for the editing screen to finish before it
 * reads the server. App.myParkingSpace carries the chosen space from the list into the dashboard
 * and the preview.
 */
package com.obsaza.hosting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.SingleParkingSpace;
import com.obsaza.activity.parkingspace.MyParkingDashboardActivity;
import com.obsaza.adapter.RecyclerListAdapter;
import com.obsaza.model.Image;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyListingsTest extends HostingTestCase {

    @Test
    public void mySpacesAreGroupedByStatusAndOpenTheDashboard() {
        // The draft carries only a property type and a street, and the list below shows it under
        // INCOMPLETE.
        JsonObject draft = new JsonObject();
        draft.addProperty("type_of_property_id", 1);
        draft.addProperty("street", "Ranelagh Road");
        api("POST", "parking_spaces", OWNER, draft);

        // The list lives in an activity of its own, which the later steps reach through
        // list.getContext() to find the intent it started.
        ListView list = mySpaces(startSignedIn());
        List<String> shown = new ArrayList<>();
        // Only the first " | "-separated text of each row is kept, which is a group label or a
        // street. The pipe is escaped because split takes a regex, and a bare | would split at
        // every character.
        for (String row : rows(list)) shown.add(row.split(" \\| ")[0]);
        // Group labels and streets come in one flat sequence, so this also checks the order of the
        // groups and which space falls in each.
        assertEquals(Arrays.asList("PUBLISHED", "Leeson Street Lower", "Hanover Quay", "INCOMPLETE", "Ranelagh Road",
                "UNPUBLISHED", "Leinster Road", "PENDING", "Sandford Road"), shown);

        row(list, "Ranelagh Road").findViewById(R.id.ll_RowView).performClick();
        MyParkingDashboardActivity dashboard = launch(nextStarted((Activity) list.getContext()));
        // The clicked row's space becomes the shared App.myParkingSpace that the dashboard works
        // on.
        assertEquals("Ranelagh Road", App.myParkingSpace.getStreet());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.btn_Publish).getVisibility());
    }

    @Test
    public void aServerDownEndsTheSpinnerOnTheEmptyText() {
        MainActivity main = startSignedIn();
        BackendServer.stop();
        main.findViewById(R.id.my_parking_spaces).performClick();
        View body = main.findViewById(R.id.container_body);
        waitUntil("the empty text", () -> body.findViewById(R.id.ll_EmptyList).isShown());
        assertEquals(View.GONE, body.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Server or Network error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachSectionOfAListingSavesToTheServer() {
        ListView list = mySpaces(startSignedIn());
        row(list, "Leinster Road").findViewById(R.id.ll_RowView).performClick();
        // open returns a controller rather than the activity, so the test can later drive the
        // dashboard's lifecycle by hand.
        ActivityController<MyParkingDashboardActivity> dashboard = open((Activity) list.getContext());
        MyParkingDashboardActivity dash = dashboard.get();
        ImageView facilitiesTick = dash.findViewById(R.id.check_facilities);
        // getCreatedFromResId names the drawable resource the tick was made from, so grey means
        // the facilities section is not done yet.
        assertEquals(R.drawable.uncheck_grey, shadowOf(facilitiesTick.getDrawable()).getCreatedFromResId());

        dash.findViewById(R.id.facilities).performClick();
        Activity facilities = launch(nextStarted(dash));
        withText(facilities, "CCTV").performClick();
        facilities.findViewById(R.id.save).performClick();
        // The save goes over the network, and the screen finishing is the only sign here that it
        // has completed.
        waitUntil("the facilities saved", facilities::isFinishing);
        // The tick is expected to turn green only after a pause and resume, which stands in for
        // coming back from the facilities screen.
        dashboard.pause().resume();
        assertEquals(R.drawable.check_green, shadowOf(facilitiesTick.getDrawable()).getCreatedFromResId());

        dash.findViewById(R.id.details).performClick();
        Activity details = launch(nextStarted(dash));
        details.findViewById(R.id.plus).performClick();
        ((CompoundButton) details.findViewById(R.id.switch_instant_booking)).setChecked(true);
        details.findViewById(R.id.save).performClick();
        waitUntil("the details saved", details::isFinishing);

        // Id 8 is the Leinster Road space opened above, read back as the owner to see what each
        // section stored.
        JsonObject saved = api("GET", "parking_spaces/8", OWNER, null).getAsJsonObject();
        assertEquals("CCTV", saved.getAsJsonArray("facilities").get(0).getAsJsonObject().get("name").getAsString());
        // A single press of plus is expected to leave the stored count at 2.
        assertEquals(2, saved.get("available_spaces").getAsInt());
        assertTrue(saved.get("instant_booking").getAsBoolean());

        // A listing that has been published keeps its address.
        dash.findViewById(R.id.location).performClick();
        Activity location = launch(nextStarted(dash));
        assertEquals(View.GONE, location.findViewById(R.id.save).getVisibility());
        assertFalse(location.findViewById(R.id.et_street).isEnabled());

        dash.findViewById(R.id.preview).performClick();
        // Preview is checked through the is_preview extra before the intent is launched.
        Intent preview = nextStarted(dash);
        assertTrue(preview.getBooleanExtra("is_preview", false));
        SingleParkingSpace single = launch(preview);
        // The preview shows the very object the dashboard edits rather than a copy fetched again,
        // and it hides Book.
        assertSame(App.myParkingSpace, App.currentParkingSpace);
        assertEquals(View.GONE, single.findViewById(R.id.btn_BookSpace).getVisibility());
    }

    @Test
    public void listingPhotosAreReorderedByDragAndDeletedAfterAsking() {
        ListView list = mySpaces(startSignedIn());
        row(list, "Leeson Street Lower").findViewById(R.id.ll_RowView).performClick();
        MyParkingDashboardActivity dash = launch(nextStarted((Activity) list.getContext()));
        dash.findViewById(R.id.photos).performClick();
        Activity photos = launch(nextStarted(dash));
        RecyclerView grid = photos.findViewById(R.id.recycler_view);
        // The test relies on getListItems returning the adapter's own list, which the drag
        // reorders in place.
        List<Image> shown = ((RecyclerListAdapter) grid.getAdapter()).getListItems();
        String first = shown.get(0).getId(), second = shown.get(1).getId();

        View a = grid.getChildAt(0), b = grid.getChildAt(1);
        // The drag runs from the centre of the first cell to 8 px inside the right edge of the
        // second, which is past that cell's centre, at mid height.
        drag(grid, a.getLeft() + a.getWidth() / 2f, a.getTop() + a.getHeight() / 2f,
                b.getRight() - 8, b.getTop() + b.getHeight() / 2f);
        assertEquals(Arrays.asList(second, first), Arrays.asList(shown.get(0).getId(), shown.get(1).getId()));
        // Once the dropped photo has settled it is no longer grayed as the one being dragged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // a is still the view first in the grid before the drag; half a second of idle time lets
        // the drop finish. The cast assumes a plain colour background.
        assertNotEquals(Color.LTGRAY, ((ColorDrawable) a.getBackground()).getColor());

        // After the swap, position 0 holds the photo that was second, so that one is deleted and
        // only the first remains, as the server check below expects.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.x).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the photo deleted", () -> "Deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, grid.getAdapter().getItemCount());
        // Id 1 is the Leeson Street Lower space whose photos were edited.
        JsonArray left = api("GET", "parking_spaces/1", OWNER, null).getAsJsonObject().getAsJsonArray("images");
        assertEquals(1, left.size());
        assertEquals(first, left.get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void theStatusSwitchUnpublishesAListing() {
        ListView list = mySpaces(startSignedIn());
        row(list, "Hanover Quay").findViewById(R.id.ll_RowView).performClick();
        MyParkingDashboardActivity dash = launch(nextStarted((Activity) list.getContext()));
        dash.findViewById(R.id.status).performClick();
        Activity status = launch(nextStarted(dash));
        CompoundButton published = status.findViewById(R.id.switch_status);
        assertTrue(published.isChecked());
        // Unchecking the switch and saving should store the status as "unpublished" for space 2,
        // which is Hanover Quay.
        published.setChecked(false);
        status.findViewById(R.id.save).performClick();
        waitUntil("the status saved", status::isFinishing);
        assertEquals("unpublished", api("GET", "parking_spaces/2", OWNER, null).getAsJsonObject().get("status").getAsString());
    }

    /** A finger pressed on one point of the view, moved in steps to another and lifted. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Every event shares one down time, and event times grow in 20 ms steps. From x 50 to 250
        // the moves land at 100, 150, 200 and 250, and the lift comes at 100 ms.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            float x = fromX + (toX - fromX) * step / 4, y = fromY + (toY - fromY) * step / 4;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, y, 0));
            // Idling after each move runs whatever the list posted in response before the next
            // move arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.obsaza.hosting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obsaza.App;
import com.obsaza.AppTestCase;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.model.ParkingSpace;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/** The owner's screens: a signed-in start, screens a test comes back to, the server as a test sees it. */
public abstract class HostingTestCase extends AppTestCase {

    static final String OWNER = "seed-token-owner";

    /** The app's start for the owner, whose session is saved: the main screen it reaches. */
    static MainActivity startSignedIn() {
        return launchAppSignedIn(1, OWNER);
    }

    /** The owner editing that listing, as my parking spaces hands it to the dashboard. */
    static void editing(int spaceId) {
        signIn(1, OWNER);
        App.myParkingSpace = new Gson().fromJson(api("GET", "parking_spaces/" + spaceId, OWNER, null), ParkingSpace.class);
    }

    /** Opens the screen the activity started, keeping its controller so the test can come back to it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Activity from) {
        try {
            Intent next = nextStarted(from);
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first visible view showing exactly that text. */
    static View withText(Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        assertNotNull("No view shows \"" + text + "\"", found);
        return found;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Each row of the list as the adapter draws it: its visible texts joined by " | ". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" | ", visibleTexts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /** The row showing that text, drawn by the list's adapter, for the test to tap. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (visibleTexts(row).contains(text)) return row;
        }
        throw new AssertionError("No row shows \"" + text + "\"");
    }

    /** My parking spaces (side menu, code 4) of the signed-in owner, once loaded. */
    static ListView mySpaces(MainActivity main) {
        main.findViewById(R.id.my_parking_spaces).performClick();
        waitUntil("my parking spaces", () -> main.findViewById(R.id.lv) != null
                && ((ListView) main.findViewById(R.id.lv)).getAdapter().getCount() > 0);
        return main.findViewById(R.id.lv);
    }

}

package com.obsaza.account;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.AppTestCase;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.fragment.ProfileFragment;

import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The account screens' shared steps: the app's start, the profile, typing and the toasts. */
abstract class AccountTestCase extends AppTestCase {

    /** The app's start, up to the main screen. */
    static MainActivity startApp() {
        return launch(nextStarted(launchApp()));
    }

    /** The app started again after it was closed: nothing kept in memory. */
    static MainActivity restartApp() {
        App.currentUser = null;
        return startApp();
    }

    /** The profile, from the side menu's header. */
    static ProfileFragment openProfile(MainActivity main) {
        main.findViewById(R.id.top_loggedin_user).performClick();
        shadowOf(getMainLooper()).idle();
        return (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void waitForToast(String text) {
        waitUntil("the toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The user as the backend replacement holds it. */
    static JsonObject serverUser(String email) {
        for (JsonElement u : BackendServer.inspect("users")) {
            if (email.equals(u.getAsJsonObject().get("email").getAsString())) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }
}

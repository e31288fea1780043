/*
 * Robolectric tests of the notifications screen in MainActivity, the drawer badges and the push
 * service, run against a local BackendServer. Each test signs a user in with a seeded token, opens
 * the notifications list from its drawer row, then taps views and checks rows, toasts, the extras
 * of the next started intent and rows stored on the server. The server is stopped to force a
 * failed load, and read through BackendServer.inspect to check that tapping a row marks it read on
 * the server and that a new push token is stored. The two private helpers at the end read the
 * server's "devices" and "notifications" tables.
 */
package com.obsaza.messages;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.AppTestCase;
import com.obsaza.R;
import com.obsaza.activity.LauncherActivity;
import com.obsaza.activity.MainActivity;
import com.obsaza.fragment.MessagesFragment;
import com.obsaza.service.MyFirebaseMessagingService;
import com.obsaza.util.SaveLocal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.BackendServer;

import static com.obsaza.messages.MessagesTest.listOf;
import static com.obsaza.messages.MessagesTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTestCase {

    @Test
    public void notificationsShowTheirStateAndMarkAllReadClearsTheBadge() {
        // User 1 is seeded with one unread notification, so the badge must read "1" before the
        // list is ever opened.
        MainActivity main = launchAppSignedIn(1, "seed-token-owner");
        TextView badge = main.findViewById(R.id.notification_notifications);
        assertEquals("1", badge.getText().toString());
        main.findViewById(R.id.notifications).performClick();
        ListView list = listOf(main);
        // The list loads asynchronously, so child views are read only after exactly one row is
        // present.
        waitUntil("the notifications", () -> rows(list).size() == 1);
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.unread).getVisibility());
        assertEquals("New booking request", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.date)).getText().length() > 0);

        main.findViewById(R.id.tv_MarkAllRead).performClick();
        // Mark-all-read counts as done once the reloaded row's unread dot is GONE, not merely once
        // the click returns.
        waitUntil("the rows read", () -> rows(list).size() == 1
                && list.getChildAt(0).findViewById(R.id.unread).getVisibility() == View.GONE);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer is opened with animation off so it is open at once; the badge must now be
        // hidden rather than showing "0".
        assertEquals(View.GONE, badge.getVisibility());

        list.getChildAt(0).performClick();
        // After the row tap the local statistics hold zero unread, and the next started intent
        // reopens MainActivity with the extra 5; the default 0 makes a missing extra fail.
        assertEquals(0, App.getCurrentUser().getUser().getStatistics().getUnreadNotifications().intValue());
        Intent next = nextStarted(main);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("fragment_visible", 0));
    }

    @Test
    public void aFailedPageStopsTheSpinner() {
        MainActivity main = launchAppSignedIn(1, "seed-token-owner");
        main.findViewById(R.id.notifications).performClick();
        ListView list = listOf(main);
        waitUntil("the notifications", () -> rows(list).size() == 1);

        // Stopping the server after the first page loaded means only the refresh pulled from the
        // swipe container can fail.
        BackendServer.stop();
        MessagesTest.drag(main.findViewById(R.id.swipe_container), 400, 100);
        waitUntil("the failure", () -> "Server or Network error".equals(ShadowToast.getTextOfLatestToast()));
        // Both the pull-to-refresh spinner and the separate progress bar must be off after the
        // failure, not just the toast shown.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_container)).isRefreshing());
        assertEquals(View.GONE, main.findViewById(R.id.load_progress_bar).getVisibility());
    }

    @Test
    public void aMessageRaisesTheMessagesBadgeNotANotificationAndATapMarksOneRead() {
        signIn("driver@obsaza.test", "driver123");
        // The driver sends a message to user 1 before the owner's app starts, so the owner sees it
        // on launch.
        MessagesTest.sendMessage(1, null, "Is the gate locked at night?");
        MainActivity main = launchAppSignedIn(1, "seed-token-owner");
        // The message raises the messages badge, not the notifications badge.
        assertEquals("1", ((TextView) main.findViewById(R.id.notification_messages)).getText().toString());
        main.findViewById(R.id.notifications).performClick();
        ListView list = listOf(main);
        waitUntil("the notifications", () -> rows(list).size() > 0);
        // Waiting for more than zero rows and then asserting exactly one proves the message added
        // no notification row.
        assertEquals(1, rows(list).size());
        assertEquals("New booking request", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        list.getChildAt(0).performClick();
        // The tap is checked on the server side, where user 1's unread count must fall to zero.
        waitUntil("read on the server", () -> unreadOnServer() == 0);

        // Someone with no notifications sees the empty view.
        MainActivity driver = launchAppSignedIn(5, "seed-token-newdriver");
        driver.findViewById(R.id.notifications).performClick();
        listOf(driver);
        waitUntil("the empty view", () -> driver.findViewById(R.id.ll_EmptyList).getVisibility() == View.VISIBLE);
        // With an empty list the mark-all-read action is hidden as well.
        assertEquals(View.GONE, driver.findViewById(R.id.tv_MarkAllRead).getVisibility());
    }

    /** A device has an Android id; the host gives none unless it is set. */
    @Test
    public void aPushOpensTheAppAtItsScreenAndANewTokenReachesTheServer() {
        signIn("driver@obsaza.test", "driver123");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Two pushes are posted in turn; the notification under id 0 carries the second one's
        // text, so the later push is the one left under that id.
        service.onMessageReceived(new RemoteMessage("obsaza", "Booking approved", "Your booking was approved",
                Collections.singletonMap("action_type", "booking_request_approved")));
        service.onMessageReceived(new RemoteMessage("obsaza", "New message", "Aoife Byrne: See you then",
                Collections.singletonMap("action_type", "new_message")));
        Notification shown = shadowOf(App.getInstance().getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Aoife Byrne: See you then", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The notification's tap intent targets LauncherActivity rather than the screen itself.
        assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());
        SaveLocal.setFirstTimeLaunch(false);
        // The first-launch flag is cleared, then the launcher's next started activity must be
        // MainActivity showing MessagesFragment, the screen for the new_message action.
        MainActivity main = launch(nextStarted(launch(tap)));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof MessagesFragment);

        service.handNewToken("fcm-token-1");
        // The new token must be stored on a device row owned by user 4, the driver signed in at
        // the start of this test.
        waitUntil("the token on the server", () -> deviceToken("fcm-token-1") == 4);
    }

    @Test
    public void aDataOnlyPushShowsNothing() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage("obsaza", null, null, Collections.singletonMap("action_type", "new_message")));
        // With no title and no body, only a data map, nothing is posted to the
        // NotificationManager.
        assertEquals(0, shadowOf(App.getInstance().getSystemService(NotificationManager.class)).size());
    }

    /** The id of the user whose device carries the token (0 for none), or -1 when no device does. */
    private static int deviceToken(String token) {
        for (JsonElement e : BackendServer.inspect("devices")) {
            JsonObject d = e.getAsJsonObject();
            // A JSON-null token becomes null, and token.equals(null) is false, so devices without
            // a token never match.
            if (token.equals(d.get("registration_token").isJsonNull() ? null : d.get("registration_token").getAsString())) {
                // A matching device with a null user_id yields 0; for a row holding "fcm-token-1"
                // and user_id 4 this returns 4.
                return d.get("user_id").isJsonNull() ? 0 : d.get("user_id").getAsInt();
            }
        }
        return -1;
    }

    private static int unreadOnServer() {
        int unread = 0;
        for (JsonElement n : BackendServer.inspect("notifications")) {
            // Only unread rows that belong to user 1, the owner used in these tests, are counted.
            if (!n.getAsJsonObject().get("read").getAsBoolean() && n.getAsJsonObject().get("user_id").getAsInt() == 1) {
                unread++;
            }
        }
        return unread;
    }
}

/*
 * Robolectric tests for messaging: the inbox and archive lists with refresh, load-more and read
 * state, reading and replying inside a conversation, sending from a receipt or a space's owner
 * card, and the booking card in a conversation. Server state is set up through the app's own
 * screens or read directly with BackendServer.inspect, and the static helpers find conversations
 * and bookings in it by content. rows and listOf read ListViews by their visible texts, and drag
 * fakes swipe gestures on the refresh layout. Failure cases stop the backend and check that
 * spinners end and a toast is shown.
 */
package com.obsaza.messages;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obsaza.App;
import com.obsaza.AppTestCase;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.MyBookingActivity;
import com.obsaza.activity.SingleParkingSpace;
import com.obsaza.activity.messages.ConversationMessagesActivity;
import com.obsaza.activity.messages.SendMessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTestCase {

    @Test
    public void inboxArchiveRefreshLoadMoreAndOpen() {
        // The seeded driver's id and token are passed directly, so the app starts signed in
        // without a login screen.
        MainActivity main = launchAppSignedIn(4, "seed-token-driver");
        main.findViewById(R.id.messages).performClick();
        ListView list = listOf(main);
        waitUntil("the inbox", () -> rows(list).size() == 1);
        assertTrue(rows(list).get(0).contains("Hi Ciara, yes, a small van fits fine."));
        // An unread row is drawn at full opacity; once the conversation is read it drops to 0.5
        // below.
        assertEquals(1f, list.getChildAt(0).getAlpha(), 0);

        shadowOf(main).clickMenuItem(R.id.menu_archive);
        waitUntil("the archive", () -> rows(list).size() == 1 && rows(list).get(0).contains("Yes, every day around the clock."));
        shadowOf(main).clickMenuItem(R.id.menu_inbox);
        waitUntil("the inbox again", () -> rows(list).size() == 1 && rows(list).get(0).contains("small van"));

        // Pulling up at the end asks for the next page, which adds nothing here.
        drag(main.findViewById(R.id.swipe_container), 400, 100);
        // The test waits with settle because nothing changes on screen that it could wait for.
        settle();
        assertEquals(1, rows(list).size());

        list.getChildAt(0).performClick();
        // The unread count drops to 0 on the click itself, before the conversation screen has
        // loaded.
        assertEquals(0, App.getCurrentUser().getUser().getStatistics().getUnreadMessagesCount().intValue());
        ConversationMessagesActivity conversation = launch(nextStarted(main));
        waitUntil("the conversation", () -> conversation.findViewById(R.id.lv).getVisibility() == View.VISIBLE);

        // Pulling down reloads the inbox, where the conversation is now read.
        drag(main.findViewById(R.id.swipe_container), 50, 600);
        // The test waits for the read state to be reflected by the row's alpha.
        waitUntil("the row read", () -> rows(list).size() == 1 && list.getChildAt(0).getAlpha() == 0.5f);
        // Opening it again, now read, leaves the unread count as it is.
        list.getChildAt(0).performClick();
        assertEquals(0, App.getCurrentUser().getUser().getStatistics().getUnreadMessagesCount().intValue());
    }

    @Test
    public void aRowReusedForSomeoneWithoutAPhotoShowsTheDefaultPicture() {
        signIn("newdriver@obsaza.test", "newdriver123");
        // A new driver writes to space 1's owner, so the owner's inbox gains a second row, with a
        // sender who has no photo.
        sendMessage(1, null, "Is the gate locked at night?");
        MainActivity main = launchAppSignedIn(1, "seed-token-owner");
        main.findViewById(R.id.messages).performClick();
        ListView list = listOf(main);
        waitUntil("the inbox", () -> rows(list).size() == 2);
        // Rows are not in a fixed order, so the first name picks which index belongs to the other
        // sender.
        int ciara = rows(list).get(0).startsWith("Ciara") ? 0 : 1;
        View row = list.getChildAt(ciara);
        ImageView photo = row.findViewById(R.id.user_photo);
        // The photo is loaded asynchronously, so the test waits until it is no longer the default
        // drawable.
        waitUntil("Ciara's photo", () -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.default_profile_user);

        // Scrolling hands Ciara's row to Tom's conversation, and Tom has no photo.
        list.getAdapter().getView(1 - ciara, row, list);
        assertEquals("Tom Kelly", text(row, R.id.user_name));
        // The reused row must be reset to the default picture and keep nothing from the previous
        // person.
        assertEquals(R.drawable.default_profile_user, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFailedLoadStopsTheSpinner() {
        MainActivity main = launchAppSignedIn(4, "seed-token-driver");
        main.findViewById(R.id.messages).performClick();
        ListView list = listOf(main);
        waitUntil("the inbox", () -> rows(list).size() == 1);

        // The backend is stopped only after a successful load, so the archive request is the one
        // that fails.
        BackendServer.stop();
        shadowOf(main).clickMenuItem(R.id.menu_archive);
        waitUntil("the failure", () -> "Server or Network error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_container)).isRefreshing());
        assertEquals(View.GONE, main.findViewById(R.id.load_progress_bar).getVisibility());
    }

    @Test
    public void readAConversationAndReply() {
        signIn("driver@obsaza.test", "driver123");
        ConversationMessagesActivity screen = openConversation(conversationWith("small van"));
        ListView list = screen.findViewById(R.id.lv);
        waitUntil("the messages", () -> rows(list).size() == 2);
        assertEquals("Driveway on Leeson Street", text(screen, R.id.park_description));
        assertEquals("Ciara Walsh, Aoife Byrne", text(screen, R.id.park_label_names));
        // Row 0 is the driver's own message and row 1 is the reply from the other side.
        assertOwnBubble(list.getChildAt(0), true);
        assertOwnBubble(list.getChildAt(1), false);

        ((EditText) screen.findViewById(R.id.et_message)).setText("Great, I will come at nine.");
        screen.findViewById(R.id.btnSend).performClick();
        // Sending reloads the whole conversation, so the new message appears as a third row.
        waitUntil("the reply after reload", () -> rows(list).size() == 3);
        assertTrue(rows(list).get(2).startsWith("Great, I will come at nine."));
        assertOwnBubble(list.getChildAt(2), true);
        // The input is cleared after a successful send.
        assertEquals("", text(screen, R.id.et_message));

        ((EditText) screen.findViewById(R.id.et_message)).setText("Or at half nine.");
        screen.findViewById(R.id.btnSend).performClick();
        waitUntil("the second reply after reload", () -> rows(list).size() == 4);
        // After two sends, the action bar container still holds a single child.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.container_action_bar)).getChildCount());
    }

    @Test
    public void sendAMessageFromTheReceiptWithItsBooking() {
        signIn("newdriver@obsaza.test", "newdriver123");
        String bookingId = pendingBookingId();
        // The receipt takes the booking id as a string extra.
        MyBookingActivity receipt = launch(new Intent(App.getInstance(), MyBookingActivity.class).putExtra("booking_id", bookingId));
        waitUntil("the receipt", () -> receipt.findViewById(R.id.contact_owner) != null);
        receipt.findViewById(R.id.contact_owner).performClick();
        SendMessageActivity send = launch(nextStarted(receipt));

        ((EditText) send.findViewById(R.id.et_message)).setText("Can I arrive ten minutes early?");
        send.findViewById(R.id.btn_SendMessage).performClick();
        waitUntil("the message sent", send::isFinishing);
        assertEquals("Your message has been sent.", ShadowToast.getTextOfLatestToast());
        // The new conversation is expected as the third entry, index 2, in the server's list.
        JsonObject conversation = BackendServer.inspect("conversations").get(2).getAsJsonObject();
        assertEquals(bookingId, conversation.get("booking_id").getAsString());
        assertTrue(conversation.get("messages").toString().contains("Can I arrive ten minutes early?"));
    }

    @Test
    public void theBookingCardLetsOnlyTheOwnerOfAPendingBookingConfirm() {
        signIn("newdriver@obsaza.test", "newdriver123");
        String bookingId = pendingBookingId();
        // The message is tied to the pending booking, so the conversation shows a booking card.
        sendMessage(2, bookingId, "Is there a height limit?");
        int id = conversationWith("height limit");

        ConversationMessagesActivity driverView = openConversation(id);
        waitUntil("the driver's card", () -> driverView.findViewById(R.id.btn_Confirm) != null);
        // The driver sees no Confirm button on the card but can still reply.
        assertEquals(View.GONE, driverView.findViewById(R.id.btn_Confirm).getVisibility());
        assertEquals(View.VISIBLE, driverView.findViewById(R.id.ll_bottom_view).getVisibility());

        signIn("owner@obsaza.test", "owner123");
        ConversationMessagesActivity ownerView = openConversation(id);
        waitUntil("the owner's card", () -> ownerView.findViewById(R.id.btn_Confirm) != null);
        assertEquals(View.VISIBLE, ownerView.findViewById(R.id.btn_Reject).getVisibility());
        ownerView.findViewById(R.id.btn_Confirm).performClick();
        // The confirmation dialog's button uses the same id, btn_Confirm, as the card's button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Confirm).performClick();
        Intent next = nextStarted(ownerView);
        // Confirming sends the owner to the main screen with fragment_visible set to 5.
        assertEquals(5, next.getIntExtra("fragment_visible", 0));
        // The driver has no card yet, so the approved request now waits for payment.
        assertEquals("payment_pending", booking(bookingId).get("status").getAsString());
    }

    @Test
    public void aClosedConversationTakesNoReplyAndFailedSendsStayOpen() {
        signIn("driver@obsaza.test", "driver123");
        ConversationMessagesActivity closed = openConversation(conversationWith("Sundays"));
        waitUntil("the closed conversation", () -> rows(closed.findViewById(R.id.lv)).size() == 2);
        assertEquals(View.GONE, closed.findViewById(R.id.ll_bottom_view).getVisibility());

        // From the owner's card there is no booking; an empty message is refused by the server.
        SingleParkingSpace space = launch(new Intent(App.getInstance(), SingleParkingSpace.class).putExtra("parking_id", 2));
        waitUntil("the owner's card", () -> space.findViewById(R.id.contact_owner) != null);
        space.findViewById(R.id.contact_owner).performClick();
        SendMessageActivity send = launch(nextStarted(space));
        // With the field left empty, the server refuses, and the screen stays open so the user can
        // write something.
        send.findViewById(R.id.btn_SendMessage).performClick();
        waitUntil("the refusal", () -> "Please write a message.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());

        ((EditText) send.findViewById(R.id.et_message)).setText("Is it covered?");
        send.findViewById(R.id.btn_SendMessage).performClick();
        waitUntil("the message sent", send::isFinishing);
        JsonObject conversation = BackendServer.inspect("conversations").get(2).getAsJsonObject();
        assertEquals(2, conversation.get("parking_space_id").getAsInt());
        // A message from a space's owner card stores the space id and a JSON null booking.
        assertTrue(conversation.get("booking_id").isJsonNull());
    }

    @Test
    public void aConversationThatCannotBeLoadedStopsLoading() {
        signIn("driver@obsaza.test", "driver123");
        // Id 999 matches no conversation, so the server's not-found message is shown and the
        // spinner ends.
        ConversationMessagesActivity missing = openConversation(999);
        waitUntil("the error", () -> "This conversation was not found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, missing.findViewById(R.id.progressBar).getVisibility());

        int id = conversationWith("small van");
        BackendServer.stop();
        ConversationMessagesActivity unreachable = openConversation(id);
        waitUntil("the failure", () -> "Server or Network error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, unreachable.findViewById(R.id.progressBar).getVisibility());
    }

    /** The user as the app saves it after signing in. */
    /** Sends a message as a driver's "contact owner" does. */
    static void sendMessage(int parkingId, String bookingId, String text) {
        SendMessageActivity send = launch(new Intent(App.getInstance(), SendMessageActivity.class)
                .putExtra("parking_id", parkingId).putExtra("booking_id", bookingId));
        ((EditText) send.findViewById(R.id.et_message)).setText(text);
        send.findViewById(R.id.btn_SendMessage).performClick();
        waitUntil("the message sent", send::isFinishing);
    }

    static ConversationMessagesActivity openConversation(int id) {
        return launch(new Intent(App.getInstance(), ConversationMessagesActivity.class).putExtra("conversation_id", id));
    }

    /**
     * The messages are matched as serialized JSON text, so the words can appear in any field. The
     * first match in server order wins.
     */
    static int conversationWith(String words) {
        for (JsonElement c : BackendServer.inspect("conversations")) {
            if (c.getAsJsonObject().get("messages").toString().contains(words)) {
                return c.getAsJsonObject().get("id").getAsInt();
            }
        }
        // An AssertionError fails the calling test with the words that were searched for.
        throw new AssertionError("no conversation with " + words);
    }

    /**
     * The first booking in server order whose status is "pending" is returned.
     */
    static String pendingBookingId() {
        for (JsonElement b : BackendServer.inspect("bookings")) {
            if ("pending".equals(b.getAsJsonObject().get("status").getAsString())) {
                return b.getAsJsonObject().get("id").getAsString();
            }
        }
        throw new AssertionError("no pending booking");
    }

    static JsonObject booking(String id) {
        for (JsonElement b : BackendServer.inspect("bookings")) {
            // Ids are compared as strings, matching how the tests pass booking ids in extras.
            if (id.equals(b.getAsJsonObject().get("id").getAsString())) {
                return b.getAsJsonObject();
            }
        }
        throw new AssertionError("no booking " + id);
    }

    /** The user's own messages show their photo on the right; the other side's on the left. */
    static void assertOwnBubble(View row, boolean own) {
        // The unused side is INVISIBLE rather than GONE, so only its visibility differs between
        // the two kinds of bubble.
        assertEquals(own ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.user_sender).getVisibility());
        assertEquals(own ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.user_replier).getVisibility());
    }

    static ListView listOf(MainActivity main) {
        // Idling commits the messages fragment so that its list exists.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body).getView().findViewById(R.id.lv);
    }

    static List<String> rows(ListView list) {
        // populateItems makes the ListView create its child rows under Robolectric, so getChildAt
        // can see them.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        // The load-more footer below the rows is not one of them.
        for (int i = 0; i < list.getChildCount() - list.getFooterViewsCount(); i++) {
            rows.add(String.join(" | ", visibleTexts(list.getChildAt(i))));
        }
        return rows;
    }

    /** A finger drag on the view from one height to another, then the frames that follow it. */
    static void drag(View view, float fromY, float toY) {
        // x stays at 50, and four moves follow 10 ms apart. From 50 to 600 they land at 187.5,
        // 325, 462.5 and 600, and the lift comes at 50 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, toY, 0));
        // Robolectric draws no frames, so the spinner's animation is drawn here until it ends.
        try {
            // drawChild is protected, so it is reached through reflection to draw each child by
            // hand.
            Method drawChild = ViewGroup.class.getDeclaredMethod("drawChild", Canvas.class, View.class, long.class);
            drawChild.setAccessible(true);
            ViewGroup group = (ViewGroup) view;
            // Three drawn frames, each followed by 400 ms of main looper time, give 1.2 s for the
            // refresh spinner to finish.
            for (int frame = 0; frame < 3; frame++) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    drawChild.invoke(group, new Canvas(), group.getChildAt(i), SystemClock.uptimeMillis());
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure is rethrown as an AssertionError, so the test fails instead
            // of silently skipping the frames.
            throw new AssertionError(e);
        }
    }
}

// Stands in for the app's backend server: conversations with parking owners and their replies, and the
// notifications that bookings create (only the kinds the app's list shows), with the read state behind the
// users' unread counters.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import backend.BackendServer.Req;
import backend.BackendServer.Router;
import backend.Store.ApiError;
import backend.Store.Booking;
import backend.Store.Conversation;
import backend.Store.Message;
import backend.Store.Notification;
import backend.Store.Space;
import backend.Store.User;

import static backend.BackendServer.message;
import static backend.Store.nz;
import static backend.Store.str;

final class Inbox {
    static final int PAGE_SIZE = 10;

    private Inbox() {
    }

    static void routes(Router r, Store s) {
        r.add("GET", "/messages", q -> {
            User u = q.auth();
            String status = q.q("status");
            List<Conversation> list = new ArrayList<>();
            for (Conversation c : s.conversations) if (c.participants.contains(u) && c.status().equals(status)) list.add(c);
            list.sort(Comparator.comparing((Conversation c) -> c.messages.get(c.messages.size() - 1).at).reversed());
            JsonArray a = new JsonArray();
            for (Conversation c : page(list, q)) a.add(s.conversationJson(c, u));
            JsonObject o = new JsonObject();
            o.add("conversations", a);
            return o;
        });

        r.add("POST", "/messages", q -> {
            User u = q.auth();
            JsonObject b = q.body();
            String text = nz(str(b, "message")).trim();
            if (text.isEmpty()) throw new ApiError(422, "Please write a message.");
            Space sp = Spaces.visible(s, q, Store.num(b, "parking_space_id", 0));
            if (sp.owner == u) throw new ApiError(422, "You can't send a message to yourself.");
            Booking booking = null;
            if (b.has("booking_id") && !b.get("booking_id").isJsonNull()) {
                booking = s.booking(Store.num(b, "booking_id", 0));
                if (booking == null || booking.space != sp || (booking.driver != u && sp.owner != u))
                    throw new ApiError(422, "This booking does not belong to this parking space.");
            }
            Conversation c = null;
            for (Conversation x : s.conversations) {
                if (x.space == sp && x.booking == booking && x.participants.contains(u) && "open".equals(x.status())) c = x;
            }
            if (c == null) {
                c = s.newConversation(sp, booking);
                c.participants.add(u);
                c.participants.add(sp.owner);
            }
            s.addMessage(c, u, text, Store.utcNow());
            q.status = 201;
            return s.conversationJson(c, u);
        });

        r.add("GET", "/messages/(\\d+)", q -> {
            User u = q.auth();
            Conversation c = mine(s, q);
            c.unreadBy.remove(u.id);
            JsonArray msgs = new JsonArray();
            for (int i = c.messages.size() - 1; i >= 0; i--) {
                Message m = c.messages.get(i);
                JsonObject mj = new JsonObject();
                mj.addProperty("body", m.body);
                mj.addProperty("created_at", Store.fmt(m.at));
                mj.add("subject", com.google.gson.JsonNull.INSTANCE);
                mj.add("user", s.userPublic(m.user));
                msgs.add(mj);
            }
            JsonObject o = new JsonObject();
            o.add("conversation", s.conversationJson(c, u));
            o.add("conversation_messages", msgs);
            return o;
        });

        r.add("POST", "/messages/(\\d+)/reply", q -> {
            User u = q.auth();
            Conversation c = mine(s, q);
            String text = nz(str(q.body(), "reply")).trim();
            if (text.isEmpty()) throw new ApiError(422, "Please write a message.");
            if (!"open".equals(c.status())) throw new ApiError(422, "This conversation is closed.");
            s.addMessage(c, u, text, Store.utcNow());
            q.status = 201;
            return s.conversationJson(c, u);
        });

        r.add("GET", "/notifications/mark_all_as_read", q -> {
            User u = q.auth();
            for (Notification n : s.notifications) if (n.to == u) n.read = true;
            return message("All notifications are marked as read.");
        });

        r.add("GET", "/notifications", q -> {
            User u = q.auth();
            List<Notification> list = new ArrayList<>();
            for (Notification n : s.notifications) if (n.to == u) list.add(n);
            list.sort(Comparator.comparing((Notification n) -> n.at).thenComparing(n -> n.id).reversed());
            JsonArray a = new JsonArray();
            for (Notification n : page(list, q)) a.add(s.notificationJson(n));
            JsonObject o = new JsonObject();
            o.add("notifications", a);
            return o;
        });

        r.add("GET", "/notifications/(\\d+)", q -> {
            User u = q.auth();
            for (Notification n : s.notifications) {
                if (n.id == q.argInt(1) && n.to == u) {
                    n.read = true;
                    return s.notificationJson(n);
                }
            }
            throw new ApiError(404, "This notification was not found.");
        });
    }

    /** The page of the list that ?page= (counted from 1) asks for. */
    private static <T> List<T> page(List<T> list, Req q) {
        int page = Math.max(1, Integer.parseInt(q.q("page")));
        return list.subList(Math.min(list.size(), (page - 1) * PAGE_SIZE), Math.min(list.size(), page * PAGE_SIZE));
    }

    private static Conversation mine(Store s, Req q) {
        Conversation c = s.conversation(q.argInt(1));
        if (c == null || !c.participants.contains(q.user)) throw new ApiError(404, "This conversation was not found.");
        return c;
    }
}

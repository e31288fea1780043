// Stands in for the app's backend server: availability and price cards, bookings with card payment (and the
// authentication a card may require), the driver's and the owner's booking lists, and the booking actions.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import backend.BackendServer.Req;
import backend.BackendServer.Router;
import backend.Store.ApiError;
import backend.Store.Booking;
import backend.Store.Card;
import backend.Store.Claim;
import backend.Store.Intent;
import backend.Store.Pack;
import backend.Store.Space;
import backend.Store.User;

import static backend.BackendServer.message;
import static backend.Store.nz;
import static backend.Store.str;

final class Bookings {
    private Bookings() {
    }

    static void routes(Router r, Store s) {
        r.add("POST", "/parking_spaces/(\\d+)/check_availability", q -> {
            Space sp = Spaces.visible(s, q, q.argInt(1));
            JsonObject b = q.obj("booking");
            LocalDateTime start = Store.parseTime(str(b, "start_time")), end = Store.parseTime(str(b, "end_time"));
            Pack pack = s.checkWindow(sp, start, end, packOf(sp, b));
            return s.priceCardJson(sp, s.quote(sp, start, end, pack, q.user));
        });

        r.add("POST", "/parking_spaces/(\\d+)/bookings", q -> {
            User u = q.auth();
            Space sp = Spaces.visible(s, q, q.argInt(1));
            if (sp.owner == u) throw new ApiError(422, "You can't book your own parking space.");
            JsonObject b = q.obj("booking");
            LocalDateTime start = Store.parseTime(str(b, "start_time")), end = Store.parseTime(str(b, "end_time"));
            Pack pack = s.checkWindow(sp, start, end, packOf(sp, b));
            Card card = u.card(nz(str(b, "card_id")));
            if (card == null) throw new ApiError(422, "Please choose a payment card.");
            if (sp.requireSlotNumber && nz(str(b, "slot_number")).trim().isEmpty())
                throw new ApiError(422, "Please enter your slot number.");
            Store.Quote quote = s.quote(sp, start, end, pack, u);
            if (card.requiresAuth && quote.total > 0) {
                String pi = nz(str(b, "payment_intent_id"));
                if (pi.isEmpty()) {
                    Intent intent = new Intent();
                    intent.id = "pi_" + s.next("intent") + Long.toHexString(s.random.nextLong() & 0xffffffL);
                    intent.secret = intent.id + "_secret_" + Long.toHexString(s.random.nextLong());
                    intent.user = u;
                    intent.amount = quote.total;
                    s.intents.put(intent.id, intent);
                    JsonObject details = new JsonObject();
                    details.addProperty("requires_action", true);
                    details.addProperty("payment_intent_client_secret", intent.secret);
                    JsonObject extra = new JsonObject();
                    extra.add("payment_intent_details", details);
                    throw new ApiError(405, "Your bank asks you to authenticate this payment.", extra);
                }
                Intent intent = s.intents.get(pi);
                if (intent == null || intent.user != u || !intent.confirmed || intent.used || intent.amount != quote.total)
                    throw new ApiError(402, "Your payment was not authenticated. Please try again or use another card.");
                intent.used = true;
            }
            Booking bk = s.addBooking(u, sp, pack, start, end, quote, card.id, str(b, "vehicle_plate"),
                    str(b, "slot_number"), str(b, "vehicle_plate_state"));
            Claim claim = quote.claim;
            if (claim != null) {
                claim.usedOn = bk;
                if (claim.referrer != null && s.referrerCents > 0) reward(s, claim.referrer, u);
            }
            if (sp.instantBooking) {
                s.charge(bk);
                s.notify(sp.owner, u, "new_instant_booking", u.name() + " booked " + s.displayName(sp) + " for " + Store.when(bk));
            } else {
                bk.status = "pending";
                s.notify(sp.owner, u, "new_booking_request", s.requestText(bk));
            }
            q.status = 201;
            return s.bookingJson(bk, u);
        });

        r.add("GET", "/bookings/(\\d+)", q -> s.bookingJson(party(s, q), q.user));

        r.add("POST", "/bookings/(\\d+)/actions/([a-z_]+)", q -> {
            Booking b = party(s, q);
            User u = q.user;
            String name = s.displayName(b.space);
            switch (q.arg(2)) {
                case "cancel": {
                    if (!Store.active(b) || !b.end.isAfter(Store.now())) throw new ApiError(422, "This booking can no longer be cancelled.");
                    b.status = "cancelled";
                    s.closeConversations(b);
                    return s.bookingJson(b, u);
                }
                case "approve":
                case "reject": {
                    if (u != b.space.owner) throw new ApiError(403, "Only the owner of the parking space can answer this request.");
                    if (!"pending".equals(b.status)) throw new ApiError(422, "This booking request has already been answered.");
                    if ("approve".equals(q.arg(2))) {
                        s.charge(b);
                        s.notify(b.driver, u, "booking_request_approved", "Your booking at " + name + " for " + Store.when(b) + " was approved.");
                        return message("The booking has been approved.");
                    }
                    b.status = "rejected";
                    s.closeConversations(b);
                    s.notify(b.driver, u, "booking_request_rejected", "Your booking request at " + name + " for " + Store.when(b) + " was declined.");
                    return message("The booking has been rejected.");
                }
                case "open_gate": {
                    if (b.space.garageId == null) throw new ApiError(422, "This parking space has no gate.");
                    if (u != b.driver || !Store.gateOpenable(b, Store.now()))
                        throw new ApiError(422, "The gate can only be opened during your booking.");
                    return message("The entry gate of " + name + " is opening.");
                }
                default:
                    throw new ApiError(404, "Unknown action.");
            }
        });

        r.add("GET", "/your_reservations/(future|past)", q -> {
            User u = q.auth();
            return list(s, u, q.arg(1), b -> b.driver == u);
        });

        r.add("GET", "/owner_incoming_bookings/(future|past)", q -> {
            User u = q.auth();
            return list(s, u, q.arg(1), b -> b.space.owner == u);
        });
    }

    /** future: not yet ended, soonest first; past: ended, latest first. */
    private static JsonArray list(Store s, User viewer, String when, java.util.function.Predicate<Booking> mine) {
        LocalDateTime now = Store.now();
        boolean future = "future".equals(when);
        List<Booking> list = new ArrayList<>();
        for (Booking b : s.bookings) if (mine.test(b) && b.end.isAfter(now) == future) list.add(b);
        list.sort(future ? Comparator.comparing((Booking b) -> b.start) : Comparator.comparing((Booking b) -> b.start).reversed());
        JsonArray a = new JsonArray();
        for (Booking b : list) a.add(s.bookingJson(b, viewer));
        return a;
    }

    /** A booking the signed-in user drives or owns the space of. */
    private static Booking party(Store s, Req q) {
        User u = q.auth();
        Booking b = s.booking(q.argInt(1));
        if (b == null || (b.driver != u && b.space.owner != u)) throw new ApiError(404, "This booking was not found.");
        return b;
    }

    private static Pack packOf(Space sp, JsonObject b) {
        if (!b.has("package_id") || b.get("package_id").isJsonNull()) return null;
        Pack p = sp.pack(Store.num(b, "package_id", -1));
        if (p == null) throw new ApiError(422, "This package is not offered at this parking space.");
        return p;
    }

    /** The inviter's reward once an invited friend books with the invite code. */
    private static void reward(Store s, User referrer, User friend) {
        Claim claim = new Claim();
        claim.user = referrer;
        claim.coupon = Store.gift("REWARD" + s.next("reward"), s.referrerCents, referrer.region, "Thanks for inviting " + friend.name());
        s.claims.add(claim);
    }
}

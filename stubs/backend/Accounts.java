// Stands in for the app's backend server: sign-in and sign-up, users, config, devices, cards (from the Stripe
// stand-in's card tokens), coupons and invites, and the digital parking pass with the car-park gate that reads it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.Locale;

import backend.BackendServer.Router;
import backend.Store.ApiError;
import backend.Store.Booking;
import backend.Store.Card;
import backend.Store.Claim;
import backend.Store.Coupon;
import backend.Store.Device;
import backend.Store.Region;
import backend.Store.Space;
import backend.Store.User;

import static backend.BackendServer.message;
import static backend.Store.nz;
import static backend.Store.str;

final class Accounts {
    private Accounts() {
    }

    static void routes(Router r, Store s) {
        r.add("POST", "/auth/sign_in", q -> {
            JsonObject b = q.body();
            User u = s.userByEmail(str(b, "email"));
            if (u == null || u.password == null || !u.password.equals(str(b, "password")))
                throw new ApiError(401, "Invalid email or password.");
            saveDevice(s, q.obj("device"), u);
            return s.userEnvelope(u);
        });

        r.add("POST", "/auth/sign_up", q -> {
            JsonObject b = q.body();
            String email = nz(str(b, "email")).trim(), password = nz(str(b, "password"));
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(422, "Please enter a valid email address.");
            if (password.length() < 6) throw new ApiError(422, "The password must have at least 6 characters.");
            if (s.userByEmail(email) != null) throw new ApiError(422, "This email has already been taken.");
            User u = s.newUser(str(b, "forename").trim(), str(b, "surname").trim(), email, password,
                    s.region(Store.num(b, "region_id", 0)));
            saveDevice(s, q.obj("device"), u);
            q.status = 201;
            return s.userEnvelope(u);
        });

        r.add("POST", "/auth/social_sign_in", q -> {
            JsonObject auth = q.obj("auth"), info = auth.has("info") && auth.get("info").isJsonObject()
                    ? auth.getAsJsonObject("info") : new JsonObject();
            String provider = nz(str(auth, "provider")), uid = nz(str(auth, "uid"));
            if (provider.isEmpty() || uid.isEmpty()) throw new ApiError(422, "The sign-in provider did not send an account.");
            String key = provider + ":" + uid;
            User u = null;
            for (User x : s.users) if (key.equals(x.identities.get(provider))) u = x;
            if (u == null && !nz(str(info, "email")).isEmpty()) u = s.userByEmail(str(info, "email"));
            if (u == null) {
                String name = nz(str(info, "name")).trim();
                int sp = name.indexOf(' ');
                u = s.newUser(sp < 0 ? name : name.substring(0, sp), sp < 0 ? "" : name.substring(sp + 1).trim(),
                        str(info, "email"), null, s.region(Store.num(q.body(), "region_id", 0)));
                u.emailVerified = u.email != null;
                if (!nz(str(info, "image")).isEmpty()) u.avatar = str(info, "image");
            }
            u.identities.put(provider, key);
            saveDevice(s, q.obj("device"), u);
            return s.userEnvelope(u);
        });

        r.add("POST", "/auth/reset_password", q -> {
            User u = s.userByEmail(str(q.body(), "email"));
            if (u == null) throw new ApiError(404, "We could not find an account with that email.");
            s.passwordResets.add(u.email);
            return message("We have sent you an email with instructions to reset your password.");
        });

        r.add("POST", "/config", q -> {
            JsonObject device = q.obj("device");
            String version = str(device, "obsaza_app_version");
            if (version != null && s.minAppVersion != null && compareVersions(version, s.minAppVersion) < 0)
                throw new ApiError(405, "A new version of the app is available. Please update to continue.");
            JsonObject o = new JsonObject();
            JsonArray regions = new JsonArray(), facilities = new JsonArray(), types = new JsonArray();
            for (Region reg : s.regions) regions.add(s.regionJson(reg));
            for (Store.Named f : s.facilities) facilities.add(Store.namedJson(f));
            for (Store.Named t : s.types) types.add(Store.namedJson(t));
            o.add("regions", regions);
            o.add("facilities", facilities);
            o.add("type_of_property", types);
            o.addProperty("force_login", s.forceLogin);
            o.addProperty("referee_discount_cents", s.refereeCents);
            o.addProperty("referrer_reward_cents", s.referrerCents);
            return o;
        });

        r.add("POST", "/devices", q -> {
            saveDevice(s, q.body(), q.user);
            return message("Device saved.");
        });

        r.add("DELETE", "/devices", q -> {
            String id = str(q.body(), "device_unique_id");
            s.devices.removeIf(d -> d.uniqueId != null && d.uniqueId.equals(id) && (q.user == null || d.user == q.user));
            return message("Device removed.");
        });

        r.add("GET", "/users/invite", q -> {
            User u = q.auth();
            String sym = u.region.currencySymbol;
            JsonObject o = new JsonObject();
            o.addProperty("header_title", "Invite friends");
            o.addProperty("title", "Give " + Store.money(s.refereeCents, sym) + ", get " + Store.money(s.referrerCents, sym));
            o.addProperty("description", "Your friends get " + Store.money(s.refereeCents, sym) + " off their first parking with your code. "
                    + "You get " + Store.money(s.referrerCents, sym) + " off when they book with it.");
            o.addProperty("invite_code", u.inviteCode);
            o.addProperty("share_text", u.forename + " invites you to park for less: use the code " + u.inviteCode
                    + " for " + Store.money(s.refereeCents, sym) + " off your first booking.");
            JsonObject more = new JsonObject();
            more.addProperty("text", "How it works");
            more.addProperty("link", s.base + "free-parking");
            o.add("more", more);
            return o;
        });

        r.add("GET", "/users/(\\d+)", q -> s.userEnvelope(q.self(q.argInt(1))));

        r.add("PATCH", "/users/(\\d+)", q -> {
            User u = q.self(q.argInt(1));
            JsonObject b = q.body();
            if (b.has("forename")) u.forename = str(b, "forename");
            if (b.has("surname")) u.surname = str(b, "surname");
            if (b.has("vehicle_plate")) {
                u.vehiclePlate = str(b, "vehicle_plate");
                if (Store.bool(b, "change_car_reg_on_bookings")) {
                    for (Booking bk : s.bookings)
                        if (bk.driver == u && Store.active(bk) && bk.end.isAfter(Store.now())) bk.vehiclePlate = u.vehiclePlate;
                }
            }
            if (b.has("region_id")) {
                Region reg = s.region(Store.num(b, "region_id", 0));
                if (reg == null) throw new ApiError(422, "Unknown region.");
                u.region = reg;
            }
            if (b.has("phone_number")) {
                String phone = nz(str(b, "phone_number")).replaceAll("[\\s-]", "");
                if (!phone.matches("\\+\\d{7,15}")) throw new ApiError(422, "Please enter a valid phone number.");
                if (!phone.equals(u.phoneNumber) || !u.phoneVerified) {
                    u.phoneNumber = phone;
                    u.phoneVerified = false;
                    u.phoneCode = newCode(s);
                }
            }
            u.updatedAt = Store.utcNow();
            return s.userEnvelope(u);
        });

        r.add("POST", "/users/(\\d+)/verify_phone_code", q -> {
            User u = q.self(q.argInt(1));
            if (u.phoneCode == null) throw new ApiError(422, "There is no phone number waiting for verification.");
            if (!u.phoneCode.equals(nz(str(q.body(), "phone_verification_code")).trim()))
                throw new ApiError(422, "The code you entered is not valid.");
            u.phoneVerified = true;
            u.phoneCode = null;
            return message("Your phone number has been verified.");
        });

        r.add("POST", "/users/(\\d+)/resend_phone_code", q -> {
            User u = q.self(q.argInt(1));
            if (nz(u.phoneNumber).isEmpty() || u.phoneVerified) throw new ApiError(422, "There is no phone number waiting for verification.");
            u.phoneCode = newCode(s);
            return message("A new code has been sent to " + u.phoneNumber + ".");
        });

        r.add("POST", "/users/(\\d+)/upload", q -> {
            User u = q.self(q.argInt(1));
            Store.Upload part = q.parts().get("avatar");
            if (part == null || part.bytes.length == 0) throw new ApiError(422, "Please choose a picture.");
            u.avatar = s.upload("avatar-" + u.id, part.bytes, part.type);
            u.updatedAt = Store.utcNow();
            return s.userFull(u);
        });

        r.add("POST", "/users/(\\d+)/credit_cards", q -> {
            User u = q.self(q.argInt(1));
            Card token = s.cardTokens.get(nz(str(q.body(), "stripe_token")));
            if (token == null) throw new ApiError(422, "Your card could not be saved. Please check the card details.");
            Card c = s.newCard(token.brand, token.last4, token.requiresAuth);
            c.isDefault = u.cards.isEmpty();
            u.cards.add(c);
            s.cardTokens.remove(str(q.body(), "stripe_token"));
            s.settlePending(u, c);
            q.status = 201;
            return Store.cardJson(c);
        });

        r.add("GET", "/users/(\\d+)/credit_cards", q -> {
            JsonArray a = new JsonArray();
            for (Card c : q.self(q.argInt(1)).cards) a.add(Store.cardJson(c));
            return a;
        });

        r.add("PATCH", "/users/(\\d+)/credit_cards/([^/]+)", q -> {
            User u = q.self(q.argInt(1));
            Card c = card(u, q.arg(2));
            if (Store.bool(q.body(), "default")) {
                for (Card x : u.cards) x.isDefault = x == c;
                s.settlePending(u, c);
            }
            return Store.cardJson(c);
        });

        r.add("DELETE", "/users/(\\d+)/credit_cards/([^/]+)", q -> {
            User u = q.self(q.argInt(1));
            Card c = card(u, q.arg(2));
            u.cards.remove(c);
            if (c.isDefault && !u.cards.isEmpty()) u.cards.get(0).isDefault = true;
            c.isDefault = false;
            return Store.cardJson(c);
        });

        r.add("POST", "/coupons", q -> {
            User u = q.auth();
            String code = nz(str(q.body(), "code")).trim();
            if (code.isEmpty()) throw new ApiError(422, "Please enter a promo code.");
            Coupon coupon = null;
            User referrer = null;
            for (Coupon c : s.coupons) if (c.code.equalsIgnoreCase(code)) coupon = c;
            if (coupon == null) {
                for (User x : s.users) if (x.inviteCode != null && x.inviteCode.equalsIgnoreCase(code)) referrer = x;
                if (referrer == null) throw new ApiError(404, "This promo code is not valid.");
                if (referrer == u) throw new ApiError(422, "You can't use your own invite code.");
                if (u.usedInvite) throw new ApiError(422, "You have already used an invite code.");
                coupon = Store.gift(referrer.inviteCode, s.refereeCents, u.region,
                        "A welcome gift from " + referrer.name() + " for your first booking");
            }
            for (Claim c : s.claims)
                if (c.user == u && c.coupon.code.equalsIgnoreCase(coupon.code)) throw new ApiError(422, "You have already claimed this promo code.");
            if (Store.expired(coupon)) throw new ApiError(422, "This promo code has expired.");
            Claim claim = new Claim();
            claim.user = u;
            claim.coupon = coupon;
            claim.referrer = referrer;
            if (referrer != null) u.usedInvite = true;
            s.claims.add(claim);
            JsonObject o = new JsonObject();
            o.addProperty("header_title", "Promo code");
            o.addProperty("title", "You got " + coupon.title + "!");
            o.addProperty("description", "It will be taken off your next booking.");
            o.add("coupon", Store.couponJson(coupon));
            q.status = 201;
            return o;
        });

        r.add("GET", "/coupons", q -> {
            User u = q.auth();
            JsonArray a = new JsonArray();
            for (Claim c : s.claims) if (c.user == u && c.usedOn == null && !Store.expired(c.coupon)) a.add(Store.couponJson(c.coupon));
            JsonObject o = new JsonObject();
            o.add("coupons", a);
            return o;
        });

        r.add("POST", "/users/(\\d+)/digital_parking_pass", q -> {
            User u = q.self(q.argInt(1));
            if (u.barcode == null) u.barcode = String.format(Locale.ROOT, "PASS%05d%08d", u.id, s.random.nextInt(100_000_000));
            JsonObject o = new JsonObject();
            o.addProperty("barcode", u.barcode);
            o.addProperty("check_in_time", Store.fmt(u.checkInTime));
            o.add("parking_space", u.checkInSpace == null ? com.google.gson.JsonNull.INSTANCE : s.spaceJson(u.checkInSpace, null, null));
            return o;
        });

        // Stands in for the car park's barcode reader at a garage's gate: the first scan checks the driver in,
        // the next one checks them out and records the on-demand parking, charged at the space's prices.
        r.add("POST", "/garages/(\\d+)/scan", q -> {
            int garage = q.argInt(1);
            Space space = null;
            for (Space x : s.spaces) if (x.garageId != null && x.garageId == garage) space = x;
            if (space == null) throw new ApiError(404, "Unknown garage.");
            String code = nz(str(q.body(), "barcode"));
            User u = null;
            for (User x : s.users) if (code.equals(x.barcode)) u = x;
            if (u == null) throw new ApiError(404, "Unknown parking code.");
            JsonObject o = new JsonObject();
            if (u.checkInTime == null) {
                if (u.defaultCard() == null) throw new ApiError(402, "Add a payment card to park here.");
                u.checkInTime = Store.now().withNano(0);
                u.checkInSpace = space;
                o.addProperty("result", "entry");
            } else {
                if (u.checkInSpace != space) throw new ApiError(422, "This parking code is checked in at another car park.");
                LocalDateTime start = u.checkInTime, end = Store.now().withNano(0);
                Store.Quote quote = s.quote(space, start, end, null, u);
                Booking b = s.addBooking(u, space, null, start, end, quote, u.defaultCard().id, u.vehiclePlate, "", "");
                b.onDemand = true;
                if (quote.claim != null) quote.claim.usedOn = b;
                s.charge(b);
                u.checkInTime = null;
                u.checkInSpace = null;
                o.addProperty("result", "exit");
                o.add("booking", s.bookingJson(b, u));
            }
            return o;
        });
    }

    static void saveDevice(Store s, JsonObject d, User u) {
        String id = str(d, "device_unique_id");
        if (id == null) return;
        Device dev = null;
        for (Device x : s.devices) if (id.equals(x.uniqueId)) dev = x;
        if (dev == null) {
            dev = new Device();
            dev.id = s.next("device");
            dev.uniqueId = id;
            s.devices.add(dev);
        }
        if (u != null) dev.user = u;
        if (d.has("registration_token")) dev.token = str(d, "registration_token");
        if (d.has("device_os_version")) dev.osVersion = str(d, "device_os_version");
    }

    private static Card card(User u, String id) {
        Card c = u.card(id);
        if (c == null) throw new ApiError(404, "This card was not found.");
        return c;
    }

    private static String newCode(Store s) {
        return String.format(Locale.ROOT, "%06d", s.random.nextInt(1_000_000));
    }

    /** Dotted version numbers compared part by part: 3.0.2 > 3.0.0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int r = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != r) return Integer.compare(p, r);
        }
        return 0;
    }
}

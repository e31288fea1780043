// Stands in for the app's backend server: its in-memory store, seeded from /backend/seed.json, with the
// rules every endpoint shares (prices, availability windows, counters) and the JSON the app's models read.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Store {

    /** An error the app parses with ErrorUtils into APIError. */
    static final class ApiError extends RuntimeException {
        final int status;
        final JsonObject extra;

        ApiError(int status, String message) {
            this(status, message, null);
        }

        ApiError(int status, String message, JsonObject extra) {
            super(message);
            this.status = status;
            this.extra = extra;
        }

        JsonObject body() {
            JsonObject o = new JsonObject();
            o.addProperty("error_code", status);
            o.addProperty("error_message", getMessage());
            if (extra != null) {
                for (Map.Entry<String, JsonElement> e : extra.entrySet()) o.add(e.getKey(), e.getValue());
            }
            return o;
        }
    }

    static final class Region { int id; String name, slug, currencyCode, currencySymbol; }
    static final class Named { int id; String name; }
    static final class Card { String id, brand, last4; boolean requiresAuth, isDefault; }
    static final class User {
        int id; String forename, surname, email, password, token, avatar, vehiclePlate, phoneNumber, phoneCode, inviteCode;
        boolean phoneVerified, emailVerified, usedInvite; Region region;
        LocalDateTime createdAt, updatedAt; String barcode; LocalDateTime checkInTime; Space checkInSpace;
        final Map<String, String> identities = new HashMap<>(); final List<Card> cards = new ArrayList<>();
        String name() { return (nz(forename) + " " + nz(surname)).trim(); }
        Card card(String id) { for (Card c : cards) if (c.id.equals(id)) return c; return null; }
        Card defaultCard() { for (Card c : cards) if (c.isDefault) return c; return cards.isEmpty() ? null : cards.get(0); }
    }
    static final class Pack { int id, duration, chargeAmount; String name, description, validity, startC, endC; List<Integer> days = new ArrayList<>(); }
    static final class Space {
        int id, availableSpaces = 1, minutesInPast = 15; User owner; Region region; Named type;
        String name, status, addressNumber, street, city, state, postalCode, country, summary, driverInstructions, pricingType = "time", disclaimer;
        Double lat, lng; boolean instantBooking, parkNow, requireSlotNumber; Integer garageId;
        int[] noFee = new int[4]; final List<Named> facilities = new ArrayList<>(); final List<Pack> packages = new ArrayList<>();
        final List<String[]> images = new ArrayList<>(); final List<String[]> plateOptions = new ArrayList<>();
        Pack pack(int id) { for (Pack p : packages) if (p.id == id) return p; return null; }
    }
    static final class Coupon { String code, title, description; long expires; int amount; }
    static final class Claim { User user, referrer; Coupon coupon; Booking usedOn; }
    static final class Booking {
        int id, total; User driver; Space space; Pack pack; LocalDateTime start, end;
        String status, cardId, vehiclePlate, slotNumber, plateState, barcode; boolean onDemand;
        final List<String[]> receipt = new ArrayList<>();
    }
    static final class Message { User user; String body; LocalDateTime at; }
    static final class Conversation {
        int id; Space space; Booking booking; boolean closed;
        final List<User> participants = new ArrayList<>(); final List<Message> messages = new ArrayList<>(); final Set<Integer> unreadBy = new HashSet<>();
        String status() {
            return closed ? "close" : "open";
        }
    }
    static final class Notification { int id; User to, actor; String type, body; boolean read; LocalDateTime at; }
    static final class Device { int id; String uniqueId, token, osVersion; User user; }
    static final class Intent { String id, secret; User user; int amount; boolean confirmed, used; }
    static final class Upload { final byte[] bytes; final String type; Upload(byte[] b, String t) { bytes = b; type = t; } }
    static final class Place { String id, name, address, country; double lat, lng; }
    static final class Popular { Region region; String label, image; double lat, lng; }

    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] PERIODS = {"per_hour", "per_day", "per_week", "per_month"};
    static final long[] PERIOD_HOURS = {1, 24, 24 * 7, 24 * 31};

    final Random random = new Random();
    String base = "http://localhost:8089/";
    String minAppVersion; boolean forceLogin; int serviceFeePercent, refereeCents, referrerCents;
    final List<Region> regions = new ArrayList<>();
    final List<Named> facilities = new ArrayList<>(), types = new ArrayList<>();
    final List<User> users = new ArrayList<>();
    final List<Space> spaces = new ArrayList<>();
    final List<Booking> bookings = new ArrayList<>();
    final List<Coupon> coupons = new ArrayList<>();
    final List<Claim> claims = new ArrayList<>();
    final List<Conversation> conversations = new ArrayList<>();
    final List<Notification> notifications = new ArrayList<>();
    final List<Device> devices = new ArrayList<>();
    final List<Place> places = new ArrayList<>();
    final List<Popular> populars = new ArrayList<>();
    final List<String> passwordResets = new ArrayList<>();
    final Map<String, Intent> intents = new HashMap<>();
    final Map<String, Card> cardTokens = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Map<String, Integer> ids = new HashMap<>();

    Store() {
        load();
    }

    // ------------------------------------------------------------------ seed

    synchronized void load() {
        regions.clear(); facilities.clear(); types.clear(); users.clear(); spaces.clear(); bookings.clear();
        coupons.clear(); claims.clear(); conversations.clear(); notifications.clear(); devices.clear();
        places.clear(); populars.clear(); passwordResets.clear(); intents.clear(); cardTokens.clear();
        uploads.clear(); ids.clear();
        image("placeholder", "#bdbdbd"); // the preview of a space without photos
        JsonObject seed;
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new IllegalStateException("backend/seed.json is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        minAppVersion = str(seed, "min_app_version");
        forceLogin = bool(seed, "force_login");
        serviceFeePercent = num(seed, "service_fee_percent", 0);
        refereeCents = num(seed, "referee_discount_cents", 0);
        referrerCents = num(seed, "referrer_reward_cents", 0);
        for (JsonElement e : seed.getAsJsonArray("regions")) {
            JsonObject o = e.getAsJsonObject();
            Region r = new Region();
            r.id = num(o, "id", 0); r.name = str(o, "name"); r.slug = str(o, "slug");
            r.currencyCode = str(o, "currency_code"); r.currencySymbol = str(o, "currency_symbol");
            regions.add(r);
        }
        for (JsonElement e : seed.getAsJsonArray("facilities")) facilities.add(named(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("types_of_property")) types.add(named(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = num(o, "id", 0); u.forename = str(o, "forename"); u.surname = str(o, "surname");
            u.email = str(o, "email"); u.password = str(o, "password"); u.token = str(o, "token");
            u.vehiclePlate = str(o, "vehicle_plate"); u.phoneNumber = str(o, "phone_number");
            u.phoneVerified = bool(o, "phone_verified"); u.emailVerified = bool(o, "email_verified");
            u.inviteCode = str(o, "invite_code"); u.region = region(num(o, "region_id", 1));
            u.createdAt = LocalDateTime.parse(str(o, "created_at"), DT); u.updatedAt = u.createdAt;
            if (o.has("avatar_color")) u.avatar = image("avatar-" + u.id, str(o, "avatar_color"));
            if (o.has("cards")) for (JsonElement c : o.getAsJsonArray("cards")) {
                JsonObject co = c.getAsJsonObject();
                Card card = newCard(str(co, "brand"), str(co, "last4"), bool(co, "requires_authentication"));
                card.isDefault = u.cards.isEmpty();
                u.cards.add(card);
            }
            users.add(u);
            bump("user", u.id);
        }
        for (JsonElement e : seed.getAsJsonArray("parking_spaces")) {
            JsonObject o = e.getAsJsonObject();
            Space s = new Space();
            s.id = num(o, "id", 0); s.owner = user(num(o, "owner_id", 0)); s.region = region(num(o, "region_id", 1));
            s.status = str(o, "status"); s.name = str(o, "name");
            s.addressNumber = str(o, "address_number"); s.street = str(o, "street"); s.city = str(o, "city");
            s.state = str(o, "state"); s.postalCode = str(o, "postal_code"); s.country = s.region.slug;
            s.summary = str(o, "summary"); s.driverInstructions = str(o, "driver_instructions");
            JsonArray loc = o.getAsJsonArray("location");
            s.lat = loc.get(0).getAsDouble(); s.lng = loc.get(1).getAsDouble();
            s.instantBooking = bool(o, "instant_booking"); s.parkNow = bool(o, "park_now");
            s.garageId = o.has("garage_id") ? num(o, "garage_id", 0) : null;
            s.availableSpaces = num(o, "available_spaces", 1); s.type = type(num(o, "type_of_property_id", 1));
            s.requireSlotNumber = bool(o, "require_slot_number"); s.disclaimer = str(o, "disclaimer_message");
            if (o.has("pricing_type")) s.pricingType = str(o, "pricing_type");
            if (o.has("pricing")) s.noFee = pricing(o.getAsJsonObject("pricing"));
            if (o.has("facility_ids")) for (JsonElement f : o.getAsJsonArray("facility_ids")) s.facilities.add(facility(f.getAsInt()));
            if (o.has("vehicle_plate_options")) for (JsonElement p : o.getAsJsonArray("vehicle_plate_options"))
                s.plateOptions.add(new String[]{str(p.getAsJsonObject(), "name"), str(p.getAsJsonObject(), "value")});
            if (o.has("packages")) for (JsonElement p : o.getAsJsonArray("packages")) {
                JsonObject po = p.getAsJsonObject();
                Pack k = new Pack();
                k.id = num(po, "id", 0); k.name = str(po, "name"); k.description = str(po, "description");
                k.validity = str(po, "validity"); k.duration = num(po, "duration", 60); k.chargeAmount = num(po, "charge_amount", 0);
                k.startC = str(po, "start_time_constraint"); k.endC = str(po, "end_time_constraint");
                for (JsonElement d : po.getAsJsonArray("possible_start_days")) k.days.add(d.getAsInt());
                s.packages.add(k);
            }
            int n = 0;
            if (o.has("image_colors")) for (JsonElement c : o.getAsJsonArray("image_colors")) {
                String img = image("ps" + s.id + "-" + (++n), c.getAsString());
                s.images.add(new String[]{String.valueOf(next("image")), img});
            }
            spaces.add(s);
            bump("space", s.id);
        }
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            JsonObject o = e.getAsJsonObject();
            Coupon c = new Coupon();
            c.code = str(o, "code"); c.title = str(o, "title"); c.description = str(o, "description");
            c.expires = o.get("expires").getAsLong(); c.amount = num(o, "amount_cents", 0);
            coupons.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("places")) {
            JsonObject o = e.getAsJsonObject();
            Place p = new Place();
            p.id = str(o, "place_id"); p.name = str(o, "name"); p.address = str(o, "address"); p.country = str(o, "country");
            p.lat = o.get("lat").getAsDouble(); p.lng = o.get("lng").getAsDouble();
            places.add(p);
        }
        for (JsonElement e : seed.getAsJsonArray("popular_locations")) {
            JsonObject o = e.getAsJsonObject();
            Popular p = new Popular();
            p.region = region(num(o, "region_id", 1)); p.label = str(o, "label_text");
            p.lat = o.getAsJsonArray("location").get(0).getAsDouble(); p.lng = o.getAsJsonArray("location").get(1).getAsDouble();
            p.image = image("popular-" + (populars.size() + 1), str(o, "image_color"));
            populars.add(p);
        }
        LocalDateTime hour = now().withMinute(0).withSecond(0).withNano(0);
        for (JsonElement e : seed.getAsJsonArray("bookings")) {
            JsonObject o = e.getAsJsonObject();
            User driver = user(num(o, "driver_id", 0));
            Space s = space(num(o, "parking_space_id", 0));
            LocalDateTime start = hour.plusHours(num(o, "start_in_hours", 0));
            LocalDateTime end = start.plusHours(num(o, "hours", 1));
            Quote q = quote(s, start, end, null, null);
            Card card = driver.defaultCard();
            Booking b = addBooking(driver, s, null, start, end, q, card == null ? null : card.id, driver.vehiclePlate, "", "");
            b.onDemand = bool(o, "on_demand");
            b.status = str(o, "status");
            if ("approved".equals(b.status)) b.barcode = barcodeFor(b);
            if ("pending".equals(b.status)) notify(s.owner, driver, "new_booking_request", requestText(b));
        }
        for (JsonElement e : seed.getAsJsonArray("conversations")) {
            JsonObject o = e.getAsJsonObject();
            Conversation c = newConversation(space(num(o, "parking_space_id", 0)), null);
            for (JsonElement p : o.getAsJsonArray("participant_ids")) c.participants.add(user(p.getAsInt()));
            c.closed = bool(o, "closed");
            int minutesAgo = num(o, "minutes_ago", 60);
            for (JsonElement m : o.getAsJsonArray("messages")) {
                JsonObject mo = m.getAsJsonObject();
                addMessage(c, user(num(mo, "user_id", 0)), str(mo, "body"), utcNow().minusMinutes(minutesAgo--));
            }
            for (JsonElement r : o.getAsJsonArray("read_by")) c.unreadBy.remove(r.getAsInt());
        }
    }

    private Named named(JsonObject o) {
        Named n = new Named();
        n.id = num(o, "id", 0);
        n.name = str(o, "name");
        return n;
    }

    // ------------------------------------------------------------------ lookups and ids

    int next(String kind) {
        int n = ids.getOrDefault(kind, 0) + 1;
        ids.put(kind, n);
        return n;
    }

    private void bump(String kind, int seen) {
        ids.put(kind, Math.max(ids.getOrDefault(kind, 0), seen));
    }

    Region region(int id) {
        for (Region r : regions) if (r.id == id) return r;
        return null;
    }

    Region regionBySlug(String slug) {
        for (Region r : regions) if (r.slug.equalsIgnoreCase(nz(slug))) return r;
        return null;
    }

    Named facility(int id) {
        for (Named f : facilities) if (f.id == id) return f;
        return null;
    }

    Named type(int id) {
        for (Named t : types) if (t.id == id) return t;
        return null;
    }

    User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    User userByEmail(String email) {
        for (User u : users) if (u.email != null && u.email.equalsIgnoreCase(nz(email).trim())) return u;
        return null;
    }

    User userByToken(String header) {
        String t = nz(header).trim();
        if (t.startsWith("Bearer ")) t = t.substring(7).trim();
        if (t.isEmpty()) return null;
        for (User u : users) if (t.equals(u.token)) return u;
        return null;
    }

    Space space(int id) {
        for (Space s : spaces) if (s.id == id) return s;
        return null;
    }

    Booking booking(int id) {
        for (Booking b : bookings) if (b.id == id) return b;
        return null;
    }

    Conversation conversation(int id) {
        for (Conversation c : conversations) if (c.id == id) return c;
        return null;
    }

    User newUser(String forename, String surname, String email, String password, Region region) {
        User u = new User();
        u.id = next("user");
        u.forename = forename; u.surname = surname; u.email = email; u.password = password;
        u.region = region != null ? region : regions.get(0);
        u.token = "tok-" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        u.inviteCode = (nz(forename).replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT) + "PARK").substring(0, 4) + (100 + u.id);
        u.createdAt = utcNow(); u.updatedAt = u.createdAt;
        users.add(u);
        return u;
    }

    Card newCard(String brand, String last4, boolean requiresAuth) {
        Card c = new Card();
        c.id = "card_" + next("card");
        c.brand = brand; c.last4 = last4; c.requiresAuth = requiresAuth;
        return c;
    }

    // ------------------------------------------------------------------ uploads

    String image(String name, String hexColor) {
        String file = name + ".png";
        uploads.put(file, new Upload(png(320, 200, Integer.parseInt(hexColor.replace("#", ""), 16)), "image/png"));
        return file;
    }

    String upload(String prefix, byte[] bytes, String type) {
        String ext = "image/jpeg".equals(type) ? ".jpg" : ".png";
        String file = prefix + "-u" + next("upload") + ext;
        uploads.put(file, new Upload(bytes, type == null ? "image/png" : type));
        return file;
    }

    String url(String file) {
        if (file == null) return null;
        return file.startsWith("http") ? file : base + "uploads/" + file;
    }

    /** A solid PNG with a lighter band, so a seeded photo is a real image the app can load. */
    static byte[] png(int w, int h, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            boolean band = y > h / 3 && y < h / 2;
            for (int x = 0; x < w; x++) {
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int c = (rgb >> shift) & 0xff;
                    raw.write(band ? Math.min(255, c + 60) : c);
                }
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(t);
        out.writeBytes(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    // ------------------------------------------------------------------ prices and windows

    static final class Quote { int price, fee, discount, total; Claim claim; final List<String[]> lines = new ArrayList<>(); }

    int withFee(int cents) {
        return (int) Math.round(cents * (100 + serviceFeePercent) / 100.0);
    }

    /** Cheapest mix of the space's hourly, daily, weekly and monthly prices that covers the minutes. */
    static long cost(int[] prices, long minutes) {
        return best(Math.max(1, (minutes + 59) / 60), prices, 3);
    }

    private static long best(long hours, int[] p, int level) {
        long inf = Long.MAX_VALUE / 4;
        if (hours == 0) return 0;
        if (level < 0) return inf;
        long res = best(hours, p, level - 1);
        if (p[level] > 0) {
            long unit = PERIOD_HOURS[level];
            res = Math.min(res, ((hours + unit - 1) / unit) * p[level]);
            long rest = best(hours % unit, p, level - 1);
            if (rest < inf) res = Math.min(res, (hours / unit) * p[level] + rest);
        }
        return res;
    }

    Quote quote(Space s, LocalDateTime start, LocalDateTime end, Pack pack, User driver) {
        Quote q = new Quote();
        String sym = s.region.currencySymbol;
        long minutes = Duration.between(start, end).toMinutes();
        if (pack != null) {
            q.price = pack.chargeAmount;
            q.lines.add(new String[]{pack.name, money(q.price, sym)});
        } else {
            long c = cost(s.noFee, minutes);
            if (c >= Long.MAX_VALUE / 4) throw new ApiError(422, "This parking space has no price set");
            q.price = (int) c;
            q.fee = withFee(q.price) - q.price;
            q.lines.add(new String[]{"Parking (" + durationText(minutes) + ")", money(q.price, sym)});
            q.lines.add(new String[]{"Service fee", money(q.fee, sym)});
        }
        int subtotal = q.price + q.fee;
        if (driver != null) {
            for (Claim c : claims) {
                if (c.user == driver && c.usedOn == null && !expired(c.coupon)) {
                    q.claim = c;
                    q.discount = Math.min(c.coupon.amount, subtotal);
                    q.lines.add(new String[]{"Promo code " + c.coupon.code, "-" + money(q.discount, sym)});
                    break;
                }
            }
        }
        q.total = subtotal - q.discount;
        q.lines.add(new String[]{"Total", money(q.total, sym)});
        return q;
    }

    /** The rules a window must meet to be booked: order, not in the past, a fitting package, a free space. */
    Pack checkWindow(Space s, LocalDateTime start, LocalDateTime end, Pack pack) {
        if (start == null || end == null) throw new ApiError(422, "Please choose a start and an end time");
        if (!"published".equals(s.status)) throw new ApiError(422, "This parking space is not available for booking");
        if (!end.isAfter(start)) throw new ApiError(422, "The end time must be after the start time");
        if ("packages".equals(s.pricingType) || pack != null) {
            if (pack == null) pack = matchingPack(s, start, end);
            if (pack == null || !fits(pack, start, end))
                throw new ApiError(422, "This package can't be booked for the chosen days and times");
            if (!end.isAfter(now())) throw new ApiError(422, "The chosen time is in the past");
        } else if (start.isBefore(now().minusMinutes(s.minutesInPast))) {
            throw new ApiError(422, "The start time is in the past");
        }
        if (overlapping(s, start, end) >= Math.max(1, s.availableSpaces))
            throw new ApiError(422, "This parking space is not available at the chosen time");
        return pack;
    }

    int overlapping(Space s, LocalDateTime start, LocalDateTime end) {
        int n = 0;
        for (Booking b : bookings) {
            if (b.space == s && active(b) && b.start.isBefore(end) && b.end.isAfter(start)) n++;
        }
        return n;
    }

    static boolean active(Booking b) {
        return "pending".equals(b.status) || "approved".equals(b.status) || "payment_pending".equals(b.status);
    }

    /** An approved booking's gate opens from 15 minutes before its start until its end. */
    static boolean gateOpenable(Booking b, LocalDateTime now) {
        return "approved".equals(b.status) && !now.isBefore(b.start.minusMinutes(15)) && now.isBefore(b.end);
    }

    Pack matchingPack(Space s, LocalDateTime start, LocalDateTime end) {
        Pack found = null;
        for (Pack p : s.packages) {
            if (fits(p, start, end) && (found == null || p.chargeAmount < found.chargeAmount)) found = p;
        }
        return found;
    }

    /**
     * possible_start_days are weekday numbers 0 = Sunday .. 6 = Saturday. The start lies at or after the
     * start constraint; the end is the one the pack screen computes from that start: the package's minutes
     * later, cut at the end constraint, on the next day when that constraint's hour is earlier than the
     * start's (an overnight package). So a window fits one package, not every package it lies within.
     */
    static boolean fits(Pack p, LocalDateTime start, LocalDateTime end) {
        int weekday = start.getDayOfWeek().getValue() % 7;
        if (!p.days.contains(weekday)) return false;
        LocalDateTime packEnd = start.plusMinutes(p.duration);
        LocalTime from = nz(p.startC).isEmpty() ? LocalTime.MIDNIGHT : LocalTime.parse(p.startC);
        if (start.toLocalTime().isBefore(from)) return false;
        if (!nz(p.endC).isEmpty()) {
            LocalTime to = LocalTime.parse(p.endC);
            boolean overnight = to.getHour() < from.getHour();
            LocalDateTime limit = (overnight ? start.toLocalDate().plusDays(1) : start.toLocalDate()).atTime(to);
            if (!start.isBefore(limit)) return false;
            if (packEnd.isAfter(limit)) packEnd = limit;
        }
        return end.equals(packEnd);
    }

    static boolean expired(Coupon c) {
        return c.expires > 0 && c.expires < java.time.Instant.now().getEpochSecond();
    }

    /** A coupon of the amount for a year: an invite code's welcome gift or the inviter's reward. */
    static Coupon gift(String code, int cents, Region r, String description) {
        Coupon c = new Coupon();
        c.code = code; c.amount = cents; c.title = money(cents, r.currencySymbol) + " off"; c.description = description;
        c.expires = java.time.Instant.now().getEpochSecond() + 365L * 24 * 3600;
        return c;
    }

    // ------------------------------------------------------------------ bookings and events

    Booking addBooking(User driver, Space s, Pack pack, LocalDateTime start, LocalDateTime end, Quote q,
                       String cardId, String plate, String slot, String plateState) {
        Booking b = new Booking();
        b.id = next("booking");
        b.driver = driver; b.space = s; b.pack = pack; b.start = start; b.end = end;
        b.total = q.total;
        b.receipt.addAll(q.lines);
        b.cardId = cardId; b.vehiclePlate = plate; b.slotNumber = slot; b.plateState = plateState;
        bookings.add(b);
        return b;
    }

    String barcodeFor(Booking b) {
        return String.format(Locale.ROOT, "BK%06d%04d", b.id, random.nextInt(10000));
    }

    /** Charges the booking's card, or marks the payment pending when that card is no longer on file. */
    void charge(Booking b) {
        if (b.driver.card(nz(b.cardId)) != null) {
            b.status = "approved";
            b.barcode = barcodeFor(b);
        } else {
            b.status = "payment_pending";
        }
    }

    /** A card the user adds or makes default pays for their bookings whose payment is pending. */
    void settlePending(User u, Card card) {
        for (Booking b : bookings) {
            if (b.driver == u && "payment_pending".equals(b.status) && b.end.isAfter(now())) {
                b.cardId = card.id;
                charge(b);
            }
        }
    }

    Notification notify(User to, User actor, String type, String body) {
        Notification n = new Notification();
        n.id = next("notification");
        n.to = to; n.actor = actor; n.type = type; n.body = body; n.at = utcNow();
        notifications.add(n);
        return n;
    }

    String requestText(Booking b) {
        return b.driver.name() + " requested to book " + b.space.name + " for " + when(b);
    }

    static String when(Booking b) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("d MMM HH:mm", Locale.ENGLISH);
        return b.start.format(f) + " - " + b.end.format(f);
    }

    /** A booking cancelled or rejected closes (archives) the conversations about it. */
    void closeConversations(Booking b) {
        for (Conversation c : conversations) if (c.booking == b) c.closed = true;
    }

    Conversation newConversation(Space s, Booking b) {
        Conversation c = new Conversation();
        c.id = next("conversation");
        c.space = s; c.booking = b;
        conversations.add(c);
        return c;
    }

    void addMessage(Conversation c, User from, String body, LocalDateTime at) {
        Message m = new Message();
        m.user = from; m.body = body; m.at = at;
        c.messages.add(m);
        for (User p : c.participants) if (p != from) c.unreadBy.add(p.id);
        c.unreadBy.remove(from.id);
    }

    // ------------------------------------------------------------------ counters

    int todayBookings(User u) {
        LocalDateTime now = now();
        LocalDateTime dayEnd = now.toLocalDate().plusDays(1).atStartOfDay();
        int n = 0;
        for (Booking b : bookings) {
            if (b.driver == u && active(b) && b.end.isAfter(now) && b.start.isBefore(dayEnd)) n++;
        }
        return n;
    }

    JsonObject statistics(User u) {
        int unreadNotifications = 0, unreadMessages = 0, spacesCount = 0;
        for (Notification n : notifications) if (n.to == u && !n.read) unreadNotifications++;
        for (Conversation c : conversations) if (c.participants.contains(u) && c.unreadBy.contains(u.id)) unreadMessages++;
        for (Space s : spaces) if (s.owner == u) spacesCount++;
        JsonObject o = new JsonObject();
        o.addProperty("unread_notifications", unreadNotifications);
        o.addProperty("parking_spaces_count", spacesCount);
        o.addProperty("unread_messages_count", unreadMessages);
        o.addProperty("today_bookings_count", todayBookings(u));
        return o;
    }

    // ------------------------------------------------------------------ JSON the app's models read

    JsonObject regionJson(Region r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("name", r.name);
        o.addProperty("slug", r.slug);
        o.addProperty("currency_code", r.currencyCode);
        o.addProperty("currency_symbol", r.currencySymbol);
        return o;
    }

    static JsonObject namedJson(Named n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("name", n.name);
        return o;
    }

    /** The profile others see: as a space's owner, a booking's driver, a message's author. */
    JsonObject userPublic(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("forename", u.forename);
        o.addProperty("surname", u.surname);
        o.addProperty("avatar_url", url(u.avatar));
        o.addProperty("created_at", fmt(u.createdAt));
        o.addProperty("email_verified", u.emailVerified);
        o.addProperty("phone_verified", u.phoneVerified);
        return o;
    }

    JsonObject userFull(User u) {
        JsonObject o = userPublic(u);
        o.addProperty("updated_at", fmt(u.updatedAt));
        o.addProperty("email", u.email);
        o.addProperty("customer_id", "cus_" + u.id);
        o.addProperty("vehicle_plate", u.vehiclePlate);
        o.addProperty("phone_number", u.phoneNumber);
        o.add("statistics", statistics(u));
        JsonArray cards = new JsonArray();
        for (Card c : u.cards) cards.add(cardJson(c));
        o.add("payment_methods", cards);
        JsonArray devs = new JsonArray();
        for (Device d : devices) {
            if (d.user != u) continue;
            JsonObject dj = new JsonObject();
            dj.addProperty("id", d.id);
            dj.addProperty("device_make", "Android " + nz(d.osVersion));
            dj.addProperty("device_unique_id", d.uniqueId);
            dj.addProperty("registration_token", d.token);
            devs.add(dj);
        }
        o.add("devices", devs);
        o.add("region", regionJson(u.region));
        return o;
    }

    JsonObject userEnvelope(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("token", u.token);
        o.add("user", userFull(u));
        return o;
    }

    static JsonObject cardJson(Card c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("last_digits", c.last4);
        o.addProperty("brand", c.brand);
        o.addProperty("default", c.isDefault);
        return o;
    }

    JsonObject imageJson(String[] img) {
        JsonObject o = new JsonObject();
        o.addProperty("id", img[0]);
        o.addProperty("image", url(img[1]));
        JsonObject styles = new JsonObject();
        styles.addProperty("medium", url(img[1]));
        styles.addProperty("preview", url(img[1]));
        styles.addProperty("thumb", url(img[1]));
        o.add("image_styles", styles);
        return o;
    }

    JsonObject pricingJson(int[] p) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < 4; i++) o.addProperty(PERIODS[i], p[i]);
        return o;
    }

    int[] withFees(int[] p) {
        int[] r = new int[4];
        for (int i = 0; i < 4; i++) r[i] = p[i] > 0 ? withFee(p[i]) : 0;
        return r;
    }

    static int[] pricing(JsonObject o) {
        int[] p = new int[4];
        for (int i = 0; i < 4; i++) {
            JsonElement e = o.get(PERIODS[i]);
            p[i] = e == null || e.isJsonNull() ? 0 : (int) Math.round(e.getAsDouble());
        }
        return p;
    }

    String address(Space s) {
        List<String> parts = new ArrayList<>();
        String line = (nz(s.addressNumber) + " " + nz(s.street)).trim();
        for (String p : new String[]{line, s.city, s.postalCode}) if (!nz(p).isEmpty()) parts.add(p);
        Region r = regionBySlug(s.country);
        if (r != null) parts.add(r.name);
        return String.join(", ", parts);
    }

    String displayName(Space s) {
        if (!nz(s.name).isEmpty()) return s.name;
        String line = nz(s.street).isEmpty() ? nz(s.addressNumber) : s.street;
        return nz(s.city).isEmpty() ? line : line + ", " + s.city;
    }

    JsonObject spaceJson(Space s, LocalDateTime start, LocalDateTime end) {
        String sym = s.region.currencySymbol;
        int[] fees = withFees(s.noFee);
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("name", displayName(s));
        o.addProperty("status", s.status);
        o.addProperty("available_spaces", s.availableSpaces);
        o.addProperty("address_number", nz(s.addressNumber));
        o.addProperty("street", nz(s.street));
        o.addProperty("city", nz(s.city));
        o.addProperty("state", nz(s.state));
        o.addProperty("postal_code", nz(s.postalCode));
        o.addProperty("country", nz(s.country));
        o.addProperty("summary", nz(s.summary));
        o.addProperty("driver_instructions", nz(s.driverInstructions));
        o.addProperty("user_id", s.owner.id);
        JsonArray loc = new JsonArray();
        if (s.lat != null && s.lng != null) { loc.add(s.lat); loc.add(s.lng); }
        o.add("location", loc);
        o.addProperty("slug", (displayName(s) + "-" + s.id).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-"));
        o.addProperty("instant_booking", s.instantBooking);
        o.addProperty("street_address", nz(s.street));
        o.addProperty("address", address(s));
        o.addProperty("featured_image_preview_url", url(s.images.isEmpty() ? "placeholder.png" : s.images.get(0)[1]));
        JsonArray lowest = new JsonArray();
        String[] per = {"/hour", "/day", "/week", "/month"};
        for (int i = 0; i < 4; i++) if (fees[i] > 0) { lowest.add(money(fees[i], sym)); lowest.add(per[i]); break; }
        o.add("lowest_cost", lowest);
        o.add("pricing_array", pricingJson(fees));
        o.add("pricing_array_no_service_fee", pricingJson(s.noFee));
        o.addProperty("currency", s.region.currencyCode);
        o.addProperty("marker_display_price", markerPrice(s, fees, start, end));
        JsonArray images = new JsonArray();
        for (String[] img : s.images) images.add(imageJson(img));
        o.add("images", images);
        JsonArray fac = new JsonArray();
        for (Named f : s.facilities) fac.add(namedJson(f));
        o.add("facilities", fac);
        o.add("type_of_property", s.type == null ? JsonNull.INSTANCE : namedJson(s.type));
        o.add("owner", userPublic(s.owner));
        JsonArray packs = new JsonArray();
        for (Pack p : s.packages) packs.add(packJson(p, sym));
        o.add("packages", packs);
        String preview = null;
        if ("packages".equals(s.pricingType) && !s.packages.isEmpty()) {
            int min = Integer.MAX_VALUE;
            for (Pack p : s.packages) min = Math.min(min, p.chargeAmount);
            preview = "From " + money(min, sym);
        }
        o.addProperty("pricing_preview", preview);
        o.addProperty("pricing_type", s.pricingType);
        o.addProperty("park_now", s.parkNow);
        o.addProperty("garage_id", s.garageId);
        o.add("region", regionJson(s.region));
        o.addProperty("minutes_in_the_past_for_booking", s.minutesInPast);
        return o;
    }

    /** The amount shown on the map marker, in currency units: the window's price, else the first period price. */
    String markerPrice(Space s, int[] fees, LocalDateTime start, LocalDateTime end) {
        long cents = -1;
        if ("packages".equals(s.pricingType)) {
            for (Pack p : s.packages) if (cents < 0 || p.chargeAmount < cents) cents = p.chargeAmount;
        } else if (start != null && end != null && end.isAfter(start)) {
            long c = cost(s.noFee, Duration.between(start, end).toMinutes());
            if (c < Long.MAX_VALUE / 4) cents = withFee((int) c);
        } else {
            for (int f : fees) if (f > 0) { cents = f; break; }
        }
        return cents < 0 ? null : String.format(Locale.ROOT, "%.2f", cents / 100.0);
    }

    JsonObject packJson(Pack p, String sym) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("name", p.name);
        o.addProperty("description", p.description);
        o.addProperty("validity", p.validity);
        o.addProperty("duration", p.duration);
        o.addProperty("duration_display", durationText(p.duration));
        o.addProperty("charge_amount", p.chargeAmount);
        o.addProperty("charge_amount_display", money(p.chargeAmount, sym));
        o.addProperty("start_time_constraint", p.startC);
        o.addProperty("end_time_constraint", p.endC);
        JsonArray days = new JsonArray();
        for (int d : p.days) days.add(d);
        o.add("possible_start_days", days);
        return o;
    }

    static JsonArray receiptJson(List<String[]> lines) {
        JsonArray a = new JsonArray();
        for (String[] l : lines) {
            JsonObject o = new JsonObject();
            o.addProperty("label", l[0]);
            o.addProperty("value", l[1]);
            a.add(o);
        }
        return a;
    }

    JsonObject priceCardJson(Space s, Quote q) {
        JsonObject o = new JsonObject();
        o.addProperty("price", q.price);
        o.addProperty("service_fee", q.fee);
        o.addProperty("subtotal", q.price + q.fee);
        o.addProperty("discounts", q.discount);
        o.addProperty("total_price", q.total);
        o.add("receipt", receiptJson(q.lines));
        o.addProperty("require_slot_number", s.requireSlotNumber);
        o.addProperty("disclaimer_message", s.disclaimer);
        JsonArray opts = new JsonArray();
        for (String[] p : s.plateOptions) {
            JsonObject po = new JsonObject();
            po.addProperty("name", p[0]);
            po.addProperty("value", p[1]);
            opts.add(po);
        }
        o.add("vehicle_plate_options", opts);
        o.addProperty("auto_renew", false);
        o.add("rolling_monthly_message", JsonNull.INSTANCE);
        return o;
    }

    JsonObject bookingJson(Booking b, User viewer) {
        Space s = b.space;
        LocalDateTime now = now();
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(b.id));
        o.addProperty("title", displayName(s));
        o.addProperty("status", b.status);
        o.addProperty("price", b.total);
        o.addProperty("display_price", money(b.total, s.region.currencySymbol));
        o.addProperty("start_time", fmt(b.start));
        o.addProperty("end_time", fmt(b.end));
        o.addProperty("duration", durationText(Duration.between(b.start, b.end).toMinutes()));
        o.addProperty("vehicle_plate", b.vehiclePlate);
        o.addProperty("slot_number", b.slotNumber);
        o.addProperty("barcode", "approved".equals(b.status) ? b.barcode : null);
        o.add("loading_barcode_message", JsonNull.INSTANCE);
        o.add("auto_renew_message", JsonNull.INSTANCE);
        o.add("parking_space", spaceJson(s, null, null));
        o.add("receipt", receiptJson(b.receipt));
        o.add("user", userPublic(b.driver));
        boolean gateOpenable = false;
        if (s.garageId != null) {
            gateOpenable = gateOpenable(b, now);
            JsonObject g = new JsonObject();
            g.addProperty("type", "open_gate");
            g.addProperty("label", "Open entry gate");
            g.addProperty("action_url", base + "api/v1_1/bookings/" + b.id + "/actions/open_gate");
            g.add("alert_message", JsonNull.INSTANCE);
            g.addProperty("gate_openable", gateOpenable);
            g.addProperty("open_gate_from", fmt(b.start.minusMinutes(15)));
            g.addProperty("open_gate_to", fmt(b.end));
            o.add("open_gate_settings", g);
        } else {
            o.add("open_gate_settings", JsonNull.INSTANCE);
        }
        o.addProperty("show_countdown_timer", gateOpenable);
        JsonArray actions = new JsonArray();
        if (viewer == b.driver) {
            if (active(b) && now.isBefore(b.start)) {
                actions.add(action("cancel", "Cancel booking", "Do you want to cancel your booking at " + displayName(s) + "?"));
            } else if ("approved".equals(b.status) && now.isBefore(b.end) && b.pack == null && !b.onDemand) {
                actions.add(action("renew", "Renew", null));
            } else if (!now.isBefore(b.end) || !active(b)) {
                actions.add(action("book_again", "Book again", null));
            }
        }
        o.add("actions", actions);
        return o;
    }

    private static JsonObject action(String type, String label, String alert) {
        JsonObject a = new JsonObject();
        a.addProperty("type", type);
        a.addProperty("label", label);
        a.addProperty("alert_message", alert);
        return a;
    }

    static JsonObject couponJson(Coupon c) {
        JsonObject o = new JsonObject();
        o.addProperty("title", c.title);
        o.addProperty("code", c.code);
        o.addProperty("description", c.description);
        o.addProperty("expires", c.expires);
        return o;
    }

    JsonObject conversationJson(Conversation c, User viewer) {
        JsonObject o = new JsonObject();
        Message last = c.messages.get(c.messages.size() - 1);
        User other = null;
        for (User p : c.participants) if (p != viewer) { other = p; break; }
        o.addProperty("id", c.id);
        o.addProperty("subject", last.body);
        o.addProperty("created_at", fmt(last.at));
        o.addProperty("read", !c.unreadBy.contains(viewer.id));
        o.addProperty("status", c.status());
        o.add("booking", c.booking == null ? JsonNull.INSTANCE : bookingJson(c.booking, viewer));
        o.add("parking_space", spaceJson(c.space, null, null));
        JsonArray ps = new JsonArray();
        for (User p : c.participants) {
            JsonObject pj = new JsonObject();
            pj.addProperty("id", p.id);
            pj.addProperty("name", p.name());
            ps.add(pj);
        }
        o.add("participants", ps);
        o.addProperty("message_name", other.name());
        o.addProperty("message_image", url(other.avatar));
        return o;
    }

    JsonObject notificationJson(Notification n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("action_type", n.type);
        o.addProperty("body", n.body);
        o.addProperty("read", n.read);
        o.addProperty("created_at", fmt(n.at));
        o.addProperty("image_url", url(n.actor.avatar));
        o.add("user", userPublic(n.actor));
        return o;
    }

    // ------------------------------------------------------------------ small helpers

    static LocalDateTime now() {
        return LocalDateTime.now();
    }

    static LocalDateTime utcNow() {
        return LocalDateTime.now(ZoneOffset.UTC).withNano(0);
    }

    static String fmt(LocalDateTime t) {
        return t == null ? null : t.format(DT);
    }

    static LocalDateTime parseTime(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        String t = s.trim().replace('T', ' ');
        try {
            return LocalDateTime.parse(t.length() == 16 ? t + ":00" : t.substring(0, Math.min(19, t.length())), DT);
        } catch (Exception e) {
            return null;
        }
    }

    static String money(long cents, String symbol) {
        return (cents < 0 ? "-" : "") + nz(symbol) + String.format(Locale.ROOT, "%.2f", Math.abs(cents) / 100.0);
    }

    static String durationText(long minutes) {
        long d = minutes / (24 * 60), h = (minutes % (24 * 60)) / 60, m = minutes % 60;
        List<String> parts = new ArrayList<>();
        if (d > 0) parts.add(d + (d == 1 ? " day" : " days"));
        if (h > 0) parts.add(h + (h == 1 ? " hour" : " hours"));
        if (m > 0 || parts.isEmpty()) parts.add(m + (m == 1 ? " minute" : " minutes"));
        return String.join(" ", parts);
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Sorts spaces nearest first to the point; a null point keeps the order. */
    static void nearestFirst(List<Space> list, Double lat, Double lng) {
        if (lat == null || lng == null) return;
        list.sort(Comparator.comparingDouble(s -> s.lat == null ? Double.MAX_VALUE : distanceKm(lat, lng, s.lat, s.lng)));
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static String str(JsonObject o, String k) {
        if (o == null) return null;
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject o, String k, int def) {
        if (o == null) return def;
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return def;
        try {
            return (int) Math.round(e.getAsDouble());
        } catch (Exception ex) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String k) {
        if (o == null) return false;
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return false;
        return e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equalsIgnoreCase(e.getAsString());
    }

    // ------------------------------------------------------------------ read-only view for tests

    JsonArray inspect(String what) {
        JsonArray a = new JsonArray();
        switch (nz(what)) {
            case "users":
                for (User u : users) {
                    JsonObject o = userFull(u);
                    o.addProperty("token", u.token);
                    o.addProperty("phone_verification_code", u.phoneCode);
                    o.add("identities", new com.google.gson.Gson().toJsonTree(u.identities));
                    a.add(o);
                }
                break;
            case "devices":
                for (Device d : devices) {
                    JsonObject o = new JsonObject();
                    o.addProperty("device_unique_id", d.uniqueId);
                    o.addProperty("registration_token", d.token);
                    o.addProperty("user_id", d.user == null ? null : d.user.id);
                    a.add(o);
                }
                break;
            case "bookings":
                for (Booking b : bookings) {
                    JsonObject o = bookingJson(b, b.driver);
                    o.addProperty("driver_id", b.driver.id);
                    o.addProperty("card_id", b.cardId);
                    o.addProperty("vehicle_plate_state", b.plateState);
                    a.add(o);
                }
                break;
            case "conversations":
                for (Conversation c : conversations) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", c.id);
                    o.addProperty("parking_space_id", c.space.id);
                    o.addProperty("booking_id", c.booking == null ? null : c.booking.id);
                    JsonArray ms = new JsonArray();
                    for (Message m : c.messages) {
                        JsonObject mo = new JsonObject();
                        mo.addProperty("user_id", m.user.id);
                        mo.addProperty("body", m.body);
                        mo.addProperty("created_at", fmt(m.at));
                        ms.add(mo);
                    }
                    o.add("messages", ms);
                    a.add(o);
                }
                break;
            case "notifications":
                for (Notification n : notifications) {
                    JsonObject o = notificationJson(n);
                    o.addProperty("user_id", n.to.id);
                    a.add(o);
                }
                break;
            case "password_resets":
                for (String e : passwordResets) a.add(e);
                break;
            default:
                throw new IllegalArgumentException("Nothing to inspect called " + what);
        }
        return a;
    }
}

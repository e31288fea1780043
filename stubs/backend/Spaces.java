// Stands in for the app's backend server: parking spaces (search by window, details, listing, editing,
// publishing, photos), popular and parked locations; and for the place search behind the Places stand-in and
// the "ParkingSpace" search index behind the Algolia stand-in.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer.Req;
import backend.BackendServer.Router;
import backend.Store.ApiError;
import backend.Store.Booking;
import backend.Store.Place;
import backend.Store.Popular;
import backend.Store.Region;
import backend.Store.Space;
import backend.Store.User;

import static backend.BackendServer.message;
import static backend.Store.nz;
import static backend.Store.str;

final class Spaces {
    private Spaces() {
    }

    static void routes(Router r, Store s) {
        r.add("GET", "/parking_spaces", q -> {
            LocalDateTime start = Store.parseTime(q.q("start_time")), end = Store.parseTime(q.q("end_time"));
            boolean window = start != null && end != null && end.isAfter(start);
            boolean parkNow = "park_now".equals(q.q("booking_type"));
            Double lat = parseDouble(q.q("lat")), lng = parseDouble(q.q("lng"));
            List<Space> list = new ArrayList<>();
            for (Space sp : s.spaces) {
                if (!"published".equals(sp.status)) continue;
                if (parkNow && !sp.parkNow) continue;
                if (lat != null && lng != null && (sp.lat == null || Store.distanceKm(lat, lng, sp.lat, sp.lng) > 5)) continue; // within 5 km
                if (!parkNow && window && s.overlapping(sp, start, end) >= Math.max(1, sp.availableSpaces)) continue;
                list.add(sp);
            }
            Store.nearestFirst(list, lat, lng);
            JsonArray a = new JsonArray();
            for (Space sp : list) a.add(s.spaceJson(sp, window ? start : null, window ? end : null));
            return a;
        });

        r.add("GET", "/parking_spaces/(\\d+)", q -> s.spaceJson(visible(s, q, q.argInt(1)), null, null));

        r.add("POST", "/parking_spaces", q -> {
            User u = q.auth();
            Space sp = new Space();
            sp.id = s.next("space");
            sp.owner = u;
            sp.status = "incomplete";
            sp.region = u.region;
            sp.summary = "";
            update(s, sp, q.body());
            s.spaces.add(sp);
            q.status = 201;
            return s.spaceJson(sp, null, null);
        });

        r.add("PATCH", "/parking_spaces/(\\d+)", q -> {
            Space sp = owned(s, q, q.argInt(1));
            update(s, sp, q.body());
            return s.spaceJson(sp, null, null);
        });

        r.add("POST", "/parking_spaces/(\\d+)/actions/([a-z_]+)", q -> {
            Space sp = owned(s, q, q.argInt(1));
            switch (q.arg(2)) {
                case "publish": {
                    List<String> missing = new ArrayList<>();
                    if (nz(sp.summary).trim().isEmpty()) missing.add("a summary");
                    boolean priced = false;
                    for (int p : sp.noFee) priced |= p > 0;
                    if ("packages".equals(sp.pricingType)) priced = !sp.packages.isEmpty();
                    if (!priced) missing.add("a price");
                    if (nz(sp.street).trim().isEmpty()) missing.add("a street address");
                    if (!missing.isEmpty()) {
                        String last = missing.remove(missing.size() - 1);
                        String needs = missing.isEmpty() ? last : String.join(", ", missing) + " and " + last;
                        throw new ApiError(422, "Your parking space needs " + needs + " before it can be published.");
                    }
                    sp.status = "published";
                    return message("Congratulations! " + s.displayName(sp) + " is now listed and drivers can book it.");
                }
                case "unpublish":
                    if (!"published".equals(sp.status)) throw new ApiError(422, "Only a published parking space can be unpublished.");
                    sp.status = "unpublished";
                    return message(s.displayName(sp) + " has been unpublished. Drivers can no longer book it.");
                default:
                    throw new ApiError(404, "Unknown action.");
            }
        });

        r.add("POST", "/parking_spaces/(\\d+)/images", q -> {
            Space sp = owned(s, q, q.argInt(1));
            Store.Upload part = q.parts().get("image");
            if (part == null || part.bytes.length == 0) throw new ApiError(422, "Please choose a photo.");
            String[] img = {String.valueOf(s.next("image")), s.upload("ps" + sp.id, part.bytes, part.type)};
            sp.images.add(img);
            q.status = 201;
            return s.imageJson(img);
        });

        r.add("DELETE", "/parking_spaces/(\\d+)/images/([^/]+)", q -> {
            Space sp = owned(s, q, q.argInt(1));
            String id = q.arg(2);
            String[] found = null;
            for (String[] img : sp.images) if (img[0].equals(id)) found = img;
            if (found == null) throw new ApiError(404, "This photo was not found.");
            sp.images.remove(found);
            s.uploads.remove(found[1]);
            return message("Photo deleted.");
        });

        r.add("GET", "/my_parking_spaces", q -> {
            User u = q.auth();
            JsonArray a = new JsonArray();
            for (Space sp : s.spaces) if (sp.owner == u) a.add(s.spaceJson(sp, null, null));
            return a;
        });

        r.add("GET", "/popular_locations", q -> {
            int region = Integer.parseInt(q.q("region_id"));
            JsonArray a = new JsonArray();
            for (Popular p : s.populars) {
                if (p.region.id != region) continue;
                JsonObject o = new JsonObject();
                JsonArray loc = new JsonArray();
                loc.add(p.lat);
                loc.add(p.lng);
                o.add("location", loc);
                o.addProperty("image_url", s.url(p.image));
                o.addProperty("label_text", p.label);
                a.add(o);
            }
            return a;
        });

        r.add("GET", "/parked_locations", q -> {
            User u = q.auth();
            List<Space> seen = new ArrayList<>();
            List<Booking> mine = new ArrayList<>();
            for (Booking b : s.bookings) if (b.driver == u && Store.active(b)) mine.add(b);
            mine.sort((x, y) -> y.start.compareTo(x.start));
            JsonArray a = new JsonArray();
            for (Booking b : mine) {
                if (seen.contains(b.space) || !"published".equals(b.space.status)) continue;
                seen.add(b.space);
                a.add(s.spaceJson(b.space, null, null));
            }
            return a;
        });
    }

    /** A published space, or one of the signed-in owner's own. */
    static Space visible(Store s, Req q, int id) {
        Space sp = s.space(id);
        if (sp == null || (!"published".equals(sp.status) && sp.owner != q.user))
            throw new ApiError(404, "This parking space was not found.");
        return sp;
    }

    static Space owned(Store s, Req q, int id) {
        User u = q.auth();
        Space sp = s.space(id);
        if (sp == null) throw new ApiError(404, "This parking space was not found.");
        if (sp.owner != u) throw new ApiError(403, "Only the owner can change this parking space.");
        return sp;
    }

    /** Applies the listing fields the wizard and the dashboard send; a key that is absent is left as it is. */
    static void update(Store s, Space sp, JsonObject b) {
        if (b.has("type_of_property_id")) {
            Store.Named t = s.type(Store.num(b, "type_of_property_id", 0));
            if (t == null) throw new ApiError(422, "Please choose a type of property.");
            sp.type = t;
        }
        if (b.has("available_spaces")) sp.availableSpaces = Math.max(1, Store.num(b, "available_spaces", 1));
        if (b.has("name")) sp.name = str(b, "name");
        if (b.has("street")) sp.street = str(b, "street");
        if (b.has("city")) sp.city = str(b, "city");
        if (b.has("address_number")) sp.addressNumber = str(b, "address_number");
        if (b.has("state")) sp.state = str(b, "state");
        if (b.has("postal_code")) sp.postalCode = str(b, "postal_code");
        if (b.has("country")) {
            sp.country = nz(str(b, "country")).toLowerCase(Locale.ROOT);
            Region reg = s.regionBySlug(sp.country);
            if (reg != null) sp.region = reg;
        }
        if (b.has("location") && b.get("location").isJsonArray() && b.getAsJsonArray("location").size() >= 2) {
            sp.lat = b.getAsJsonArray("location").get(0).getAsDouble();
            sp.lng = b.getAsJsonArray("location").get(1).getAsDouble();
        }
        if (b.has("summary")) sp.summary = nz(str(b, "summary"));
        if (b.has("driver_instructions")) sp.driverInstructions = str(b, "driver_instructions");
        if (b.has("instant_booking")) sp.instantBooking = Store.bool(b, "instant_booking");
        if (b.has("pricing_array_no_service_fee") && b.get("pricing_array_no_service_fee").isJsonObject()) {
            int[] p = Store.pricing(b.getAsJsonObject("pricing_array_no_service_fee"));
            for (int v : p) if (v < 0) throw new ApiError(422, "Prices can't be negative.");
            sp.noFee = p;
        }
        if (b.has("facilities") && b.get("facilities").isJsonArray()) {
            sp.facilities.clear();
            for (JsonElement e : b.getAsJsonArray("facilities")) {
                int id = e.isJsonObject() ? Store.num(e.getAsJsonObject(), "id", 0) : e.getAsInt();
                Store.Named f = s.facility(id);
                if (f != null && !sp.facilities.contains(f)) sp.facilities.add(f);
            }
        }
    }

    // ------------------------------------------------------------------ Places and Algolia stand-ins

    static JsonArray placePredictions(Store s, String text, String country) {
        JsonArray a = new JsonArray();
        String t = nz(text).trim().toLowerCase(Locale.ROOT);
        if (t.isEmpty()) return a;
        for (Place p : s.places) {
            if (!nz(country).isEmpty() && !p.country.equalsIgnoreCase(country)) continue;
            String hay = (p.name + " " + p.address).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : t.split("\\s+")) all &= hay.contains(word);
            if (!all) continue;
            JsonObject o = new JsonObject();
            o.addProperty("place_id", p.id);
            o.addProperty("primary_text", p.name);
            o.addProperty("full_text", p.name + ", " + p.address);
            a.add(o);
        }
        return a;
    }

    static JsonObject placeDetails(Store s, String placeId) {
        for (Place p : s.places) {
            if (!p.id.equals(placeId)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("place_id", p.id);
            o.addProperty("name", p.name);
            o.addProperty("lat", p.lat);
            o.addProperty("lng", p.lng);
            return o;
        }
        return null;
    }

    static JsonArray search(Store s, String filters, Double lat, Double lng) {
        Integer id = null;
        // Only an "id=N" or "id:N" term is read from the filters string, and any other filter
        // expression is ignored here, unlike Algolia, which applies the whole filters string to
        // the hits it returns.
        Matcher m = Pattern.compile("id\\s*[=:]\\s*(\\d+)").matcher(nz(filters));
        if (m.find()) id = Integer.parseInt(m.group(1));
        List<Space> list = new ArrayList<>();
        for (Space sp : s.spaces) if ("published".equals(sp.status) && (id == null || sp.id == id)) list.add(sp);
        Store.nearestFirst(list, lat, lng);
        JsonArray a = new JsonArray();
        for (Space sp : list) a.add(s.spaceJson(sp, null, null));
        return a;
    }

    private static Double parseDouble(String v) {
        try {
            return v == null ? null : Double.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

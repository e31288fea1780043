// Stands in for the app's backend REST server (the /api/v1_1/... paths of network/ApiEndpointInterface),
// and for the outside services the SDK stand-ins reach: Google's OAuth token exchange (POST /oauth2/v4/token),
// the place search behind the Places stand-in, the "ParkingSpace" search index behind the Algolia stand-in and
// the card tokens the Stripe stand-in issues. JDK com.sun.net.httpserver + Gson, in-memory store seeded from
// /backend/seed.json. One server per JVM: it is registered under a JMX name, so every class loader that loads
// this class (Robolectric makes one per sandbox) reaches the same server and store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InstanceAlreadyExistsException;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;

public final class BackendServer {
    private static final String NAME = "backend:type=BackendServer";

    private BackendServer() {
    }

    /** Starts listening on the host and port of baseUrl (e.g. http://localhost:8089/); later calls do nothing. */
    public static synchronized void start(String baseUrl) {
        call("start", baseUrl);
    }

    /** Reloads the seed into the store. */
    public static synchronized void reset() {
        call("reset");
    }

    /** Stops listening, as a server that is down (tests); start() listens again. */
    public static synchronized void stop() {
        call("stop");
    }

    /** Sets the force_login that config answers, until the next reset (tests). */
    public static void setForceLogin(boolean forceLogin) {
        call("setForceLogin", forceLogin);
    }

    /** Places whose name or address holds the text, in that country (null or empty: any). */
    public static JsonArray placePredictions(String text, String countryCode) {
        return JsonParser.parseString((String) call("placePredictions", text, countryCode)).getAsJsonArray();
    }

    public static JsonObject placeDetails(String placeId) {
        String json = (String) call("placeDetails", placeId);
        return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
    }

    /** The "ParkingSpace" index: published spaces as GET parking_spaces/{id} shows them; filters "id=N". */
    public static JsonArray searchParkingSpaces(String filters, Double lat, Double lng) {
        return JsonParser.parseString((String) call("searchParkingSpaces", filters, lat, lng)).getAsJsonArray();
    }

    public static void registerCardToken(String tokenId, String brand, String last4, boolean requiresAuthentication) {
        call("registerCardToken", tokenId, brand, last4, requiresAuthentication);
    }

    /** Confirms the payment intent of that client secret; its id, or null when unknown. */
    public static String confirmPaymentIntent(String clientSecret) {
        return (String) call("confirmPaymentIntent", clientSecret);
    }

    /**
     * Read-only view of the store for tests: "users" (with token, phone_verification_code and identities), "devices",
     * "bookings", "conversations" (with booking_id and messages), "notifications", "password_resets".
     */
    public static JsonArray inspect(String collection) {
        return JsonParser.parseString((String) call("inspect", collection)).getAsJsonArray();
    }

    private static Object call(String op, Object... args) {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        try {
            ObjectName name = new ObjectName(NAME);
            if (!mbs.isRegistered(name)) {
                try {
                    mbs.registerMBean(new Host(), name);
                } catch (InstanceAlreadyExistsException e) {
                    // another class loader registered it first
                }
            }
            return mbs.invoke(name, op, args, null);
        } catch (RuntimeMBeanException e) {
            throw e.getTargetException();
        } catch (MBeanException e) {
            throw new IllegalStateException(e.getTargetException());
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ the one server of this JVM

    static final class Host implements DynamicMBean {
        private Store store;
        private HttpServer http;
        private final Router router = new Router();

        @Override
        public synchronized Object invoke(String op, Object[] a, String[] signature) {
            if (store == null) {
                store = new Store();
                Accounts.routes(router, store);
                Spaces.routes(router, store);
                Bookings.routes(router, store);
                Inbox.routes(router, store);
                router.addPath("POST", "/oauth2/v4/token", q -> oauthToken());
            }
            synchronized (store) {
                switch (op) {
                    case "start":
                        startHttp((String) a[0]);
                        return null;
                    case "reset":
                        store.load();
                        return null;
                    case "stop":
                        if (http != null) http.stop(0);
                        http = null;
                        return null;
                    case "setForceLogin":
                        store.forceLogin = (Boolean) a[0];
                        return null;
                    case "placePredictions":
                        return Spaces.placePredictions(store, (String) a[0], (String) a[1]).toString();
                    case "placeDetails": {
                        JsonObject o = Spaces.placeDetails(store, (String) a[0]);
                        return o == null ? null : o.toString();
                    }
                    case "searchParkingSpaces":
                        return Spaces.search(store, (String) a[0], (Double) a[1], (Double) a[2]).toString();
                    case "registerCardToken": {
                        Store.Card c = new Store.Card();
                        c.brand = (String) a[1];
                        c.last4 = (String) a[2];
                        c.requiresAuth = (Boolean) a[3];
                        store.cardTokens.put((String) a[0], c);
                        return null;
                    }
                    case "confirmPaymentIntent":
                        for (Store.Intent i : store.intents.values()) {
                            if (i.secret.equals(a[0])) {
                                i.confirmed = true;
                                return i.id;
                            }
                        }
                        return null;
                    case "inspect":
                        return store.inspect((String) a[0]).toString();
                    default:
                        throw new IllegalArgumentException("Unknown operation " + op);
                }
            }
        }

        private void startHttp(String baseUrl) {
            if (http != null) return;
            URI uri = URI.create(baseUrl);
            int port = uri.getPort() == -1 ? 80 : uri.getPort();
            store.base = uri.getScheme() + "://" + uri.getHost() + ":" + port + "/";
            try {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(uri.getHost()), port), 0);
            } catch (IOException e) {
                throw new IllegalStateException("The backend cannot listen on " + baseUrl + ": " + e, e);
            }
            http.createContext("/", this::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            }));
            http.start();
        }

        private void handle(HttpExchange ex) throws IOException {
            int status;
            byte[] out;
            String type = "application/json; charset=utf-8";
            try {
                byte[] raw = ex.getRequestBody().readAllBytes();
                String path = ex.getRequestURI().getRawPath();
                String method = ex.getRequestMethod();
                if ("GET".equals(method) && path.startsWith("/uploads/")) {
                    Store.Upload up;
                    synchronized (store) {
                        up = store.uploads.get(URLDecoder.decode(path.substring(9), StandardCharsets.UTF_8));
                    }
                    if (up == null) throw new Store.ApiError(404, "Not found");
                    send(ex, 200, up.type, up.bytes);
                    return;
                }
                Req r = new Req(method, path, form(ex.getRequestURI().getRawQuery()), raw,
                        ex.getRequestHeaders().getFirst("Content-Type"));
                JsonElement result;
                synchronized (store) {
                    r.user = store.userByToken(ex.getRequestHeaders().getFirst("Authorization"));
                    result = router.dispatch(r);
                }
                status = r.status;
                out = result.toString().getBytes(StandardCharsets.UTF_8);
            } catch (Store.ApiError e) {
                status = e.status;
                out = e.body().toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                out = new Store.ApiError(500, "Internal server error: " + e).body().toString().getBytes(StandardCharsets.UTF_8);
            }
            send(ex, status, type, out);
        }

        /** Google's token exchange: the app's authorization code becomes an access token. */
        private JsonObject oauthToken() {
            JsonObject o = new JsonObject();
            // Unlike Google's token endpoint, which checks the authorization code and client
            // credentials, rejects a bad code with an error, and also returns the token type and
            // expiry, this stub ignores the request entirely. It always answers with only an
            // access_token: a fixed prefix followed by two random longs from the store's
            // generator, written in hex.
            o.addProperty("access_token", "ya29." + Long.toHexString(store.random.nextLong()) + Long.toHexString(store.random.nextLong()));
            return o;
        }

        private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            // Every answer depends on the caller and the moment; no client cache may keep it.
            ex.getResponseHeaders().set("Vary", "*");
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }

        @Override
        public Object getAttribute(String attribute) throws AttributeNotFoundException {
            throw new AttributeNotFoundException(attribute);
        }

        @Override
        public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
            throw new AttributeNotFoundException(attribute.getName());
        }

        @Override
        public AttributeList getAttributes(String[] attributes) {
            return new AttributeList();
        }

        @Override
        public AttributeList setAttributes(AttributeList attributes) {
            return new AttributeList();
        }

        @Override
        public MBeanInfo getMBeanInfo() {
            return new MBeanInfo(Host.class.getName(), "Backend replacement", null, null, null, null);
        }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            m.put(k, v);
        }
        return m;
    }

    // ------------------------------------------------------------------ requests and routes

    interface Handler {
        JsonElement handle(Req r);
    }

    static final class Router {
        private final List<Object[]> routes = new ArrayList<>();

        /** pattern is the path after /api/v1_1, with (\d+) or ([^/]+) groups. */
        void add(String method, String pattern, Handler h) {
            addPath(method, "/api/v1_1" + pattern, h);
        }

        /** A path outside the app's API: Google's token exchange. */
        void addPath(String method, String pattern, Handler h) {
            routes.add(new Object[]{method, Pattern.compile(pattern), h});
        }

        /** An unknown path or method is a 404: the app reads error code 405 as "update the app" or "authenticate". */
        JsonElement dispatch(Req r) {
            String path = r.path.endsWith("/") && r.path.length() > 1 ? r.path.substring(0, r.path.length() - 1) : r.path;
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(path);
                if (!route[0].equals(r.method) || !m.matches()) continue;
                r.match = m;
                return ((Handler) route[2]).handle(r);
            }
            throw new Store.ApiError(404, "Not found");
        }
    }

    static final class Req {
        final String method, path, contentType;
        final Map<String, String> query;
        final byte[] raw;
        Matcher match;
        Store.User user;
        int status = 200;
        private JsonObject body;

        Req(String method, String path, Map<String, String> query, byte[] raw, String contentType) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.raw = raw;
            this.contentType = contentType == null ? "" : contentType;
        }

        String arg(int i) {
            return URLDecoder.decode(match.group(i), StandardCharsets.UTF_8);
        }

        int argInt(int i) {
            return Integer.parseInt(match.group(i));
        }

        String q(String k) {
            return query.get(k);
        }

        /** The JSON body, or an empty object. */
        JsonObject body() {
            if (body == null) {
                body = new JsonObject();
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    try {
                        body = JsonParser.parseString(text).getAsJsonObject();
                    } catch (Exception e) {
                        throw new Store.ApiError(400, "The request body is not valid JSON");
                    }
                }
            }
            return body;
        }

        JsonObject obj(String key) {
            JsonElement e = body().get(key);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        Store.User auth() {
            if (user == null) throw new Store.ApiError(401, "You need to sign in or sign up before continuing.");
            return user;
        }

        /** The user named in the path must be the one signed in. */
        Store.User self(int id) {
            Store.User u = auth();
            if (u.id != id) throw new Store.ApiError(401, "You are not allowed to access this account.");
            return u;
        }

        /** The file parts of a multipart/form-data body, by name. */
        Map<String, Store.Upload> parts() {
            Map<String, Store.Upload> parts = new HashMap<>();
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (!bm.find()) throw new Store.ApiError(400, "Expected a multipart/form-data body");
            byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(raw, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
                int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int nextPos = indexOf(raw, delim, start);
                if (headEnd < 0 || nextPos < 0) break;
                String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
                int dataEnd = nextPos - 2;
                byte[] data = java.util.Arrays.copyOfRange(raw, headEnd + 4, Math.max(headEnd + 4, dataEnd));
                Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher tm = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(head);
                if (nm.find()) {
                    parts.put(nm.group(1), new Store.Upload(data, tm.find() ? tm.group(1).trim() : null));
                }
                pos = nextPos;
            }
            return parts;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }
}

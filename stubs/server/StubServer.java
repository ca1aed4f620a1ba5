// Stand-in for the app's backend (under api/), Google's Maps web services (under maps/api/) and the
// IP-geolocation service (under /), written from the app's callers: APIInterface and the Models.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One HTTP server on 127.0.0.1 for all three base URLs. Its state is the JSON tree of data.json
 * ({@link #data}), changed in place by the handlers. Requests are handled one at a time, inside
 * synchronized(this), so handlers need no locking; other code that touches data synchronizes on the
 * server too. Each area (GeoApi, HomeApi, ...) adds its endpoints in a static register(StubServer),
 * which the constructor calls for every area class that exists.
 */
public class StubServer {
    private static final String[] AREAS = {"GeoApi", "HomeApi", "AccountApi", "MenuApi", "CartApi",
            "PaymentApi", "OrderApi", "ProfileApi"};

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Answers one request: a JsonElement or any object Gson can write (200), a Reply, or null for {}. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A body with a status code other than 200. */
    public static final class Reply {
        public final int code;
        public final Object body;

        public Reply(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.segments = path.split("/", -1);
            this.handler = handler;
        }

        /** Path parameters by name when the path matches, else null. */
        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != segments.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{") && segments[i].endsWith("}") && !path[i].isEmpty()) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), decode(path[i]));
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    public final JsonObject data;
    /** The time handlers read through now(); a test may set a fixed clock. */
    public Clock clock = Clock.systemDefaultZone();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;

    public StubServer() {
        try (InputStream in = StubServer.class.getResourceAsStream("/server/data.json")) {
            if (in == null) throw new IllegalStateException("/server/data.json is not on the class path");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String area : AREAS) {
            try {
                Class.forName("server." + area).getMethod("register", StubServer.class).invoke(null, this);
            } catch (ClassNotFoundException e) {
                // an area without a class adds no endpoints
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot register " + area, e);
            }
        }
    }

    /** Starts on a free port of 127.0.0.1 and returns it. */
    public int start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::dispatch);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public String apiUrl() {
        return baseUrl() + "api/";
    }

    public String googleUrl() {
        return baseUrl() + "maps/api/";
    }

    public String ipApiUrl() {
        return baseUrl();
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    // ---- routing: a path may hold {name} segments, read with Request.pathParam(name)

    /** An endpoint of the app's API, e.g. api("POST", "new_index_v3", h) or "payment/remove_card/{id}". */
    public void api(String method, String path, Handler handler) {
        on(method, "/api/" + path, handler);
    }

    /** An endpoint of Google's web services, e.g. "place/autocomplete/json". */
    public void google(String method, String path, Handler handler) {
        on(method, "/maps/api/" + path, handler);
    }

    /** An endpoint of the IP-geolocation service, e.g. "json/". */
    public void ipApi(String method, String path, Handler handler) {
        on(method, "/" + path, handler);
    }

    public void on(String method, String path, Handler handler) {
        for (Route route : routes) {
            if (route.method.equals(method) && String.join("/", route.segments).equals(path)) {
                throw new IllegalStateException("registered twice: " + method + " " + path);
            }
        }
        routes.add(new Route(method, path, handler));
    }

    private synchronized void dispatch(HttpExchange exchange) throws IOException {
        int code;
        Object body;
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        try {
            Request request = new Request(exchange);
            Route found = null;
            for (Route route : routes) {
                Map<String, String> params = route.match(method, path.split("/", -1));
                if (params != null) {
                    request.pathParams.putAll(params);
                    found = route;
                    break;
                }
            }
            // An unknown path, even one under maps/api/, gets a 404 whose status field is the
            // boolean false, whereas Google's web services send a text status such as "OK" or
            // "REQUEST_DENIED" in their JSON.
            if (found == null) {
                code = 404;
                body = failure("Not found: " + method + " " + path);
            } else {
                Object result = found.handler.handle(request);
                code = result instanceof Reply ? ((Reply) result).code : 200;
                body = result instanceof Reply ? ((Reply) result).body : result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = failure(e.toString());
        }
        byte[] bytes = GSON.toJson(body == null ? new JsonObject() : body).getBytes(StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        System.out.println("[stub] " + method + " " + path + (query == null ? "" : "?" + query) + " -> " + code);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- replies

    public static Reply reply(int code, Object body) {
        return new Reply(code, body);
    }

    /** 401, on which the app logs the user out. */
    public static Reply unauthorized() {
        return reply(401, failure("Unauthenticated"));
    }

    /** {"status": false, "message": message} */
    public static JsonObject failure(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("message", message);
        return o;
    }

    // ---- state

    /** A top-level list of data, created empty when data has none yet. */
    public JsonArray list(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** The first object of a list whose key has this value (compared as text), or null. */
    public JsonObject find(String list, String key, Object value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (String.valueOf(value).equals(str(o, key))) return o;
        }
        return null;
    }

    /** One more than the highest value of key in the list (1 for an empty list). */
    public long nextId(String list, String key) {
        long max = 0;
        for (JsonElement e : list(list)) max = Math.max(max, num(e.getAsJsonObject(), key));
        return max + 1;
    }

    public JsonObject settings() {
        return data.getAsJsonObject("settings");
    }

    /** The current time in the zone of the data (settings.time_zone). */
    public ZonedDateTime now() {
        return ZonedDateTime.now(clock).withZoneSameInstant(ZoneId.of(str(settings(), "time_zone")));
    }

    /** The user whose id and token the authId/authToken headers carry, or null. */
    public JsonObject findUser(Request request) {
        String id = request.header("authId");
        String token = request.header("authToken");
        JsonObject user = find("users", "id", id);
        return user != null && token != null && token.equals(str(user, "auth_token")) ? user : null;
    }

    /** The Bosnian text, or the English one when the lang header asks for English. */
    public static String say(Request request, String bosnian, String english) {
        return "en".equals(request.header("lang")) ? english : bosnian;
    }

    /** key, or key + "_en" when the lang header asks for English and the object has it. */
    public static String localized(JsonObject o, String key, Request request) {
        String en = str(o, key + "_en");
        return "en".equals(request.header("lang")) && en != null && !en.isEmpty() ? en : str(o, key);
    }

    // ---- reading JSON values: absent or null gives null / 0 / false

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    public static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    public static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** Amounts go out as text with two decimals, e.g. "12.50". */
    public static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static Map<String, List<String>> parsePairs(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return map;
    }

    /** One request: headers, query, form fields (application/x-www-form-urlencoded), path parameters and body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String body;
        private final Headers headers;
        private final Map<String, List<String>> query;
        private final Map<String, List<String>> form;
        private final Map<String, String> pathParams = new HashMap<>();

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            headers = exchange.getRequestHeaders();
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            query = parsePairs(exchange.getRequestURI().getRawQuery());
            String type = headers.getFirst("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parsePairs(body) : new HashMap<>();
        }

        /** A header by name, any case; null when absent. */
        public String header(String name) {
            return headers.getFirst(name);
        }

        public String query(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        public String field(String name) {
            List<String> values = form.get(name);
            return values == null ? null : values.get(0);
        }

        /** Every value of a repeated field, e.g. fields("food_id[]"), in order. */
        public List<String> fields(String name) {
            return form.getOrDefault(name, Collections.emptyList());
        }

        /** A form field, or else a query parameter. */
        public String param(String name) {
            String value = field(name);
            return value != null ? value : query(name);
        }

        /** param(name) as a number, or fallback when absent or not a number. */
        public double number(String name, double fallback) {
            try {
                return Double.parseDouble(param(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /** A {name} segment of the route's path. */
        public String pathParam(String name) {
            return pathParams.get(name);
        }

        /** The body as JSON (for @Body requests). */
        public JsonElement json() {
            return JsonParser.parseString(body);
        }

        /** No session: the app sends its placeholder ids ("user_id") or none. */
        public boolean isGuest() {
            String id = header("authId");
            return id == null || !id.matches("\\d+");
        }
    }
}

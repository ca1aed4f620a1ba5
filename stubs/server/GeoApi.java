// Stand-in for the IP-geolocation service and Google's Places autocomplete and Directions web
// services, written from the app's callers (LocaleUtils, AddressActivity, APIInterface).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static server.StubServer.dbl;
import static server.StubServer.num;
import static server.StubServer.str;

/**
 * Geography shared by the areas: distances, the served city of a position, and the three outside
 * services answered from the data's cities and places.
 */
public class GeoApi {

    public static void register(StubServer server) {
        server.ipApi("GET", "json/", request -> ipLookup(server, request));
        server.google("GET", "place/autocomplete/json", request -> autocomplete(server, request));
        server.google("GET", "directions/json", request -> directions(request));
    }

    /** Great-circle distance in km. */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The nearest city whose radius_km covers the position, or null outside every served city. */
    public static JsonObject cityAt(StubServer server, double lat, double lng) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : server.list("cities")) {
            JsonObject city = e.getAsJsonObject();
            double d = distanceKm(lat, lng, dbl(city, "lat"), dbl(city, "lng"));
            if (d <= dbl(city, "radius_km") && d < bestDistance) {
                best = city;
                bestDistance = d;
            }
        }
        return best;
    }

    /** ip-api's answer for the caller: the city named by settings.ip_city_id. */
    private static Object ipLookup(StubServer server, StubServer.Request request) {
        // The caller's address is never looked at: every request gets the city named by
        // settings.ip_city_id, unlike ip-api, which locates the IP the request came from.
        JsonObject city = server.find("cities", "id", num(server.settings(), "ip_city_id"));
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("country", str(city, "country"));
        o.addProperty("countryCode", str(city, "country_code"));
        o.addProperty("city", str(city, "city"));
        o.addProperty("lat", dbl(city, "lat"));
        o.addProperty("lon", dbl(city, "lng"));
        o.addProperty("timezone", str(server.settings(), "time_zone"));
        // A fixed loopback address, where ip-api echoes the IP it looked up.
        o.addProperty("query", "127.0.0.1");
        return o;
    }

    /**
     * Places whose street name (or "street, city") contains the input's words; digits in the input are
     * taken as the house number. components=country:XX keeps places of that country when XX is one of
     * the data's countries. At most 5, names starting with the input first.
     */
    private static Object autocomplete(StubServer server, StubServer.Request request) {
        JsonObject answer = new JsonObject();
        JsonArray predictions = new JsonArray();
        answer.add("predictions", predictions);
        if (request.query("key") == null || request.query("key").isEmpty()) {
            answer.addProperty("status", "REQUEST_DENIED");
            return answer;
        }
        String components = request.query("components");
        String country = components != null && components.startsWith("country:") ? components.substring(8) : "";
        // A country code that no city in the data has leaves the search unfiltered, unlike Google,
        // which would limit the predictions to that country.
        boolean knownCountry = server.find("cities", "country_code", country.toUpperCase(Locale.ROOT)) != null;

        StringBuilder words = new StringBuilder();
        StringBuilder number = new StringBuilder();
        String input = request.query("input") == null ? "" : request.query("input");
        for (String word : input.replace(",", " ").trim().split("\\s+")) {
            StringBuilder target = word.matches("\\d+\\w?") ? number : words;
            if (!word.isEmpty()) target.append(target.length() > 0 ? " " : "").append(word);
        }
        String wanted = normalize(words.toString());

        List<JsonObject> found = new ArrayList<>();
        if (!wanted.isEmpty()) {
            for (JsonElement e : server.list("places")) {
                JsonObject place = e.getAsJsonObject();
                JsonObject city = server.find("cities", "id", num(place, "city_id"));
                if (knownCountry && !country.equalsIgnoreCase(str(city, "country_code"))) continue;
                if (normalize(str(place, "name") + ", " + str(city, "city")).contains(wanted)) found.add(place);
            }
        }
        found.sort(Comparator.comparing((JsonObject p) -> !normalize(str(p, "name")).startsWith(wanted))
                .thenComparing(p -> str(p, "name")));

        for (JsonObject place : found.subList(0, Math.min(5, found.size()))) {
            JsonObject city = server.find("cities", "id", num(place, "city_id"));
            String main = str(place, "name") + (number.length() > 0 ? " " + number : "");
            String secondary = str(city, "city") + ", " + str(city, "country");
            JsonObject formatting = new JsonObject();
            formatting.addProperty("main_text", main);
            formatting.addProperty("secondary_text", secondary);
            // A prediction here carries only description and structured_formatting, unlike
            // Google's autocomplete, which also gives each prediction a place_id.
            JsonObject prediction = new JsonObject();
            prediction.addProperty("description", main + ", " + secondary);
            prediction.add("structured_formatting", formatting);
            predictions.add(prediction);
        }
        answer.addProperty("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
        return answer;
    }

    /** One route, the straight line from origin to destination ("lat,lng" each), as an encoded polyline. */
    private static Object directions(StubServer.Request request) {
        // The key is not checked and no roads are followed: the one route is a straight two-point
        // line with no legs, unlike Google Directions, which denies requests without a key and
        // routes along roads.
        double[] from = parseLatLng(request.query("origin"));
        double[] to = parseLatLng(request.query("destination"));
        JsonObject answer = new JsonObject();
        JsonArray routes = new JsonArray();
        answer.add("routes", routes);
        if (from == null || to == null) {
            answer.addProperty("status", "NOT_FOUND");
            return answer;
        }
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encodePolyline(new double[][]{from, to}));
        JsonObject route = new JsonObject();
        route.add("overview_polyline", polyline);
        routes.add(route);
        answer.addProperty("status", "OK");
        return answer;
    }

    private static double[] parseLatLng(String text) {
        try {
            String[] parts = text.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Google's encoded polyline format (1e5 precision, deltas, 5-bit chunks). */
    public static String encodePolyline(double[][] points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    /** Lower case without diacritics, so "Bascarsija" finds "Baščaršija". */
    private static String normalize(String text) {
        String plain = Normalizer.normalize(text.toLowerCase(Locale.ROOT).replace("đ", "dj"), Normalizer.Form.NFD);
        return plain.replaceAll("\\p{M}", "").replaceAll("\\s+", " ").trim();
    }
}

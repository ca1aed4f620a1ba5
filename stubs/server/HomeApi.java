// Stand-in for the app's backend: the endpoints that the start and the main screen reach
// (MainActivity, HomeFragment, HomeFragmentAdapter, Repository), written from those callers and the
// Models they parse into (HomeHeaderResponseV2, RelevanceHotelPojo, CurrentOrderPojo, PromoBannerPojo,
// SavedAddressesResponse), and from BannerInfoActivity and SearchFragment (SearchResponse).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static server.StubServer.bool;
import static server.StubServer.dbl;
import static server.StubServer.localized;
import static server.StubServer.money;
import static server.StubServer.num;
import static server.StubServer.str;

/**
 * Restaurants and stores carry home_category 1 and 2; the app sends its tab as category 0
 * (restaurants) and 1 (stores), and banners use kat 1 and 2 for the two tabs.
 */
public class HomeApi {

    public static void register(StubServer server) {
        server.api("POST", "new_index_v3", request -> homeHeader(server, request));
        server.api("POST", "get_relevance_restaurant", request -> relevanceRestaurants(server, request));
        server.api("GET", "get_current_order_status", request -> currentOrders(server, request));
        server.api("GET", "get_promo_banners", request -> promoBanners(server, request));
        server.api("GET", "get_delivery_address", request -> savedAddresses(server, request));
        server.api("POST", "get_banner_info", request -> bannerInfo(server, request));
        server.api("GET", "food/search", request -> search(server, request));
    }

    // ---- endpoints

    /**
     * The home header at the lat/lng sent, for the tab sent as category. Outside every served city it
     * asks for the city list. Lists hold only what the city and the position offer.
     */
    private static Object homeHeader(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null && !request.isGuest()) return StubServer.unauthorized();
        JsonObject settings = server.settings();
        double lat = request.number("lat", 0);
        double lng = request.number("lng", 0);
        int homeCategory = homeCategory(request);
        JsonObject city = GeoApi.cityAt(server, lat, lng);

        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        String lang = request.header("lang");
        boolean knownLang = "ba".equals(lang) || "mk".equals(lang) || "al".equals(lang) || "en".equals(lang);
        o.addProperty("lang", knownLang ? lang : city != null ? str(city, "lang") : "en");
        o.addProperty("app_version", num(settings, "app_version"));
        boolean premium = isPremium(server, user);
        o.addProperty("is_premium", premium);
        if (city == null) {
            o.addProperty("show_premium", false);
            o.addProperty("show_city_list", true);
            JsonArray cities = new JsonArray();
            for (JsonElement e : server.list("cities")) {
                JsonObject c = new JsonObject();
                c.addProperty("city", str(e.getAsJsonObject(), "city"));
                c.addProperty("lat", str(e.getAsJsonObject(), "lat"));
                c.addProperty("lng", str(e.getAsJsonObject(), "lng"));
                cities.add(c);
            }
            o.add("city_list", cities);
            return o;
        }
        boolean showPremium = bool(city, "show_premium");
        o.addProperty("show_premium", showPremium);
        o.addProperty("show_city_list", false);

        o.add("banners", banners(server, homeCategory, num(city, "id")));

        JsonArray notifications = new JsonArray();
        for (JsonElement e : server.list("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (n.has("city_id") && num(n, "city_id") != num(city, "id")) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", num(n, "id"));
            item.addProperty("title", localized(n, "title", request));
            item.addProperty("content", localized(n, "content", request));
            notifications.add(item);
        }
        o.add("notifications", notifications);

        List<JsonObject> nearby = restaurantsAt(server, lat, lng, homeCategory);
        Set<Long> usedIds = new HashSet<>();
        for (JsonObject r : nearby) {
            for (JsonElement id : r.getAsJsonArray("categories")) usedIds.add(id.getAsLong());
            usedIds.add(num(r, "brand_id"));
        }
        o.add("categories", filters(server, "categories", homeCategory, usedIds, request));
        o.addProperty("popular_brands_title", localized(settings, "popular_brands_title", request));
        o.add("brands", filters(server, "brands", homeCategory, usedIds, request));

        o.addProperty("external_links_title", localized(settings, "external_links_title", request));
        o.addProperty("external_links_position", num(settings, "external_links_position"));
        List<JsonObject> links = new ArrayList<>();
        for (JsonElement e : server.list("external_links")) {
            if (num(e.getAsJsonObject(), "city_id") == num(city, "id")) links.add(e.getAsJsonObject());
        }
        links.sort(Comparator.comparingLong(l -> num(l, "position")));
        JsonArray externalLinks = new JsonArray();
        for (JsonObject link : links) {
            JsonObject item = new JsonObject();
            item.addProperty("id", num(link, "id"));
            item.addProperty("title", str(link, "title"));
            item.addProperty("image", str(link, "image"));
            item.addProperty("description", str(link, "description"));
            item.addProperty("position", num(link, "position"));
            externalLinks.add(item);
        }
        o.add("external_links", externalLinks);

        List<JsonObject> nearMe = new ArrayList<>();
        for (JsonObject r : nearby) {
            if (distance(r, lat, lng) <= dbl(settings, "near_me_km")) nearMe.add(r);
        }
        if (!nearMe.isEmpty()) {
            o.add("near_me_slider", slider(server, localized(settings, "near_me_title", request), "default",
                    num(settings, "near_me_counter"), str(settings, "near_me_active_till"), nearMe, lat, lng, request));
        }

        JsonArray sliders = new JsonArray();
        for (JsonElement e : settings.getAsJsonArray("sliders")) {
            JsonObject def = e.getAsJsonObject();
            if (num(def, "home_category") != homeCategory) continue;
            List<JsonObject> chosen = new ArrayList<>();
            for (JsonObject r : nearby) {
                String only = str(def, "only");
                if ("discount".equals(only) && !hasDiscount(r)) continue;
                if ("premium".equals(only) && !bool(r, "is_premium")) continue;
                chosen.add(r);
            }
            if ("rating".equals(str(def, "sort"))) {
                chosen.sort(Comparator.comparingDouble((JsonObject r) -> -dbl(r, "rating")));
            }
            chosen = chosen.subList(0, (int) Math.min(chosen.size(), num(def, "limit")));
            if (chosen.isEmpty()) continue;
            sliders.add(slider(server, localized(def, "title", request), str(def, "type"), num(def, "counter"),
                    str(def, "active_till"), chosen, lat, lng, request));
        }
        o.add("sliders", sliders);

        // The card offers Premium where the city shows it, else the referral programme; it is for
        // guests and users with no order yet, and never for a Premium user.
        boolean newUser = user == null || server.find("orders", "user_id", num(user, "id")) == null;
        o.addProperty("new_user_reward", newUser && !premium);
        String reward = showPremium ? "premium_reward" : "new_user_reward";
        o.addProperty("new_user_reward_title", localized(settings, reward + "_title", request));
        o.addProperty("new_user_reward_description", localized(settings, reward + "_description", request));
        return o;
    }

    /**
     * Restaurants delivering to the lat/lng of the query, of the tab sent as category (all without
     * one), having one of the cuisines[] ids as a category or brand, restricted to the relevance[]
     * restaurant ids when sent, pure-veg with isPureVeg=1, discounted with isOffer=1; nearest first.
     * With page (from 1) one page of limit (or settings.page_size) entries, else all. An empty
     * answer has status false, which ends the app's paging.
     */
    private static Object relevanceRestaurants(StubServer server, StubServer.Request request) {
        double lat = request.number("lat", 0);
        double lng = request.number("lng", 0);
        Set<Long> wanted = new HashSet<>();
        for (String id : request.fields("cuisines[]")) wanted.add(Long.parseLong(id.trim()));
        Set<Long> onlyIds = new HashSet<>();
        for (String id : request.fields("relevance[]")) onlyIds.add(Long.parseLong(id.trim()));

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : restaurantsAt(server, lat, lng, homeCategory(request))) {
            if (!wanted.isEmpty()) {
                boolean match = wanted.contains(num(r, "brand_id"));
                for (JsonElement id : r.getAsJsonArray("categories")) match |= wanted.contains(id.getAsLong());
                if (!match) continue;
            }
            if (!onlyIds.isEmpty() && !onlyIds.contains(num(r, "id"))) continue;
            if ("1".equals(request.field("isPureVeg")) && num(r, "pure_veg") != 1) continue;
            if ("1".equals(request.field("isOffer")) && !hasDiscount(r)) continue;
            found.add(r);
        }

        int page = (int) request.number("page", 0);
        if (page > 0) {
            int size = (int) request.number("limit", num(server.settings(), "page_size"));
            int from = Math.min(found.size(), (page - 1) * size);
            found = found.subList(from, Math.min(found.size(), from + size));
        }
        JsonArray restaurants = new JsonArray();
        for (JsonObject r : found) restaurants.add(restaurantCard(server, r, lat, lng, request));
        JsonObject o = new JsonObject();
        o.addProperty("status", !found.isEmpty());
        o.addProperty("message", found.isEmpty() ? "No restaurants found" : "");
        o.add("restaurants", restaurants);
        return o;
    }

    /**
     * The user's orders still running (status other than 9/10 cancelled) and delivered ones (7) not
     * rated yet, newest first. A guest has none.
     */
    private static Object currentOrders(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        o.add("order_status", list);
        if (user == null) {
            if (!request.isGuest()) return StubServer.unauthorized();
            o.addProperty("status", false);
            return o;
        }
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : server.list("orders")) {
            JsonObject order = e.getAsJsonObject();
            long status = num(order, "status");
            if (num(order, "user_id") != num(user, "id") || status == 9 || status == 10) continue;
            if (status == 7 && bool(order, "rated")) continue;
            orders.add(order);
        }
        orders.sort(Comparator.comparingLong((JsonObject order) -> -num(order, "request_id")));
        for (JsonObject order : orders) {
            JsonObject restaurant = server.find("restaurants", "id", num(order, "restaurant_id"));
            JsonObject item = new JsonObject();
            item.addProperty("request_id", num(order, "request_id"));
            item.addProperty("status", num(order, "status"));
            item.addProperty("restaurant_name", str(restaurant, "name"));
            item.addProperty("restaurant_image", str(restaurant, "image"));
            JsonArray items = new JsonArray();
            long count = 0;
            for (JsonElement i : order.getAsJsonArray("items")) {
                count += num(i.getAsJsonObject(), "quantity");
                items.add(itemList(i.getAsJsonObject()));
            }
            item.addProperty("item_count", count);
            item.addProperty("bill_amount", money(dbl(order, "bill_amount")));
            item.addProperty("ordered_time", str(order, "ordered_time"));
            item.add("item_list", items);
            list.add(item);
        }
        o.addProperty("status", true);
        return o;
    }

    /** A bare array: the active banners of kat, of city_id when sent, by position. */
    private static Object promoBanners(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null && !request.isGuest()) return StubServer.unauthorized();
        String cityId = request.query("city_id");
        return banners(server, (long) request.number("kat", -1),
                cityId == null || cityId.isEmpty() ? -1 : Long.parseLong(cityId));
    }

    /**
     * The user's saved addresses. With lat/lng they come nearest first, and the nearest one within
     * 200 m is the one marked default (the app picks the default one as the current address).
     */
    private static Object savedAddresses(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        List<JsonObject> addresses = new ArrayList<>();
        for (JsonElement e : server.list("addresses")) {
            if (num(e.getAsJsonObject(), "user_id") == num(user, "id")) addresses.add(e.getAsJsonObject().deepCopy());
        }
        double lat = request.number("lat", Double.NaN);
        double lng = request.number("lng", Double.NaN);
        if (!Double.isNaN(lat) && !Double.isNaN(lng) && !addresses.isEmpty()) {
            addresses.sort(Comparator.comparingDouble(a -> GeoApi.distanceKm(lat, lng, dbl(a, "lat"), dbl(a, "lng"))));
            JsonObject nearest = addresses.get(0);
            if (GeoApi.distanceKm(lat, lng, dbl(nearest, "lat"), dbl(nearest, "lng")) <= 0.2) {
                for (JsonObject a : addresses) a.addProperty("is_default", a == nearest ? 1 : 0);
            }
        }
        JsonArray data = new JsonArray();
        addresses.forEach(data::add);
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.add("data", data);
        return o;
    }

    /** The banner of the id sent while it is active, as PromoBannerPojo; 404 for any other id. */
    private static Object bannerInfo(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null && !request.isGuest()) return StubServer.unauthorized();
        JsonObject banner = server.find("banners", "id", request.field("id"));
        if (banner != null) {
            for (JsonElement e : banners(server, num(banner, "kat"), -1)) {
                if (num(e.getAsJsonObject(), "id") == num(banner, "id")) return e;
            }
        }
        return StubServer.reply(404, StubServer.failure("Banner not found"));
    }

    /**
     * Restaurants delivering to lat/lng whose name holds q (any case) as restaurants, and those
     * with menu items whose name or description holds it as results with those items.
     */
    private static Object search(StubServer server, StubServer.Request request) {
        String q = request.query("q") == null ? "" : request.query("q").trim().toLowerCase(Locale.ROOT);
        double lat = request.number("lat", 0);
        double lng = request.number("lng", 0);
        String imageUrl = str(server.settings(), "product_image_url");
        JsonArray restaurants = new JsonArray();
        JsonArray results = new JsonArray();
        for (JsonObject r : restaurantsAt(server, lat, lng, 0)) {
            if (str(r, "name").toLowerCase(Locale.ROOT).contains(q)) {
                restaurants.add(searchCard(server, r, lat, lng, request));
            }
            JsonArray items = new JsonArray();
            for (JsonElement c : r.getAsJsonArray("menu")) {
                for (JsonElement i : c.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject food = i.getAsJsonObject();
                    String text = (str(food, "name") + " " + str(food, "description")).toLowerCase(Locale.ROOT);
                    if (!text.contains(q)) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("id", num(food, "food_id"));
                    item.addProperty("name", str(food, "name"));
                    item.addProperty("description", str(food, "description"));
                    item.addProperty("image", imageUrl + str(food, "image"));
                    item.addProperty("price", money(dbl(food, "price")));
                    items.add(item);
                }
            }
            if (items.isEmpty()) continue;
            JsonObject result = new JsonObject();
            result.add("restaurant", searchCard(server, r, lat, lng, request));
            result.add("search_items", items);
            results.add(result);
        }
        JsonObject o = new JsonObject();
        o.add("restaurants", restaurants);
        o.add("results", results);
        return o;
    }

    /** A restaurant card as search shows it: the list and the map add the "%" to the discount themselves. */
    private static JsonObject searchCard(StubServer server, JsonObject r, double lat, double lng, StubServer.Request request) {
        JsonObject card = restaurantCard(server, r, lat, lng, request);
        card.addProperty("discount", str(r, "discount").replace("%", ""));
        return card;
    }

    // ---- shared with other areas

    /** The app's tab sent as category ("0" restaurants, "1" stores) as home_category 1 or 2; 0 when absent. */
    public static int homeCategory(StubServer.Request request) {
        String category = request.field("category");
        if (category == null) category = request.query("category");
        if ("0".equals(category)) return 1;
        if ("1".equals(category)) return 2;
        return 0;
    }

    /** Restaurants (of homeCategory, or all for 0) whose delivery_radius_km covers the position, nearest first. */
    public static List<JsonObject> restaurantsAt(StubServer server, double lat, double lng, int homeCategory) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.list("restaurants")) {
            JsonObject r = e.getAsJsonObject();
            if (homeCategory != 0 && num(r, "home_category") != homeCategory) continue;
            if (distance(r, lat, lng) <= dbl(r, "delivery_radius_km")) found.add(r);
        }
        found.sort(Comparator.comparingDouble(r -> distance(r, lat, lng)));
        return found;
    }

    public static double distance(JsonObject restaurant, double lat, double lng) {
        return GeoApi.distanceKm(lat, lng, dbl(restaurant, "lat"), dbl(restaurant, "lng"));
    }

    /** A restaurant as the app's Restaurant model, seen from the position. */
    public static JsonObject restaurantCard(StubServer server, JsonObject r, double lat, double lng,
                                            StubServer.Request request) {
        String imageUrl = str(server.settings(), "restaurant_image_url");
        double distance = distance(r, lat, lng);
        JsonObject o = new JsonObject();
        o.addProperty("id", num(r, "id"));
        o.addProperty("name", str(r, "name"));
        o.addProperty("image", imageUrl + str(r, "image"));
        o.addProperty("logo", imageUrl + str(r, "logo"));
        o.addProperty("banner", imageUrl + str(r, "banner"));
        o.addProperty("address", str(r, "address"));
        o.addProperty("latitude", str(r, "lat"));
        o.addProperty("longitude", str(r, "lng"));
        o.addProperty("rating", dbl(r, "rating"));
        o.addProperty("travel_time", travelTime(server, r, distance));
        o.addProperty("discount", str(r, "discount"));
        o.addProperty("distance", Math.round(distance * 100) / 100.0);
        o.addProperty("is_open", isOpen(server, r) ? 1 : 0);
        o.addProperty("is_premium", bool(r, "is_premium"));
        o.add("cuisines", cuisines(server, r, request));
        o.add("awards", awards(server, r));
        o.addProperty("action_text", str(r, "action_text"));
        o.addProperty("action_text_color", str(r, "action_text_color"));
        o.addProperty("action_text_background", str(r, "action_text_background"));
        o.add("action_texts", r.getAsJsonArray("action_texts").deepCopy());
        return o;
    }

    /** [{name}] of the restaurant's home categories. */
    public static JsonArray cuisines(StubServer server, JsonObject r, StubServer.Request request) {
        JsonArray cuisines = new JsonArray();
        for (JsonElement id : r.getAsJsonArray("categories")) {
            JsonObject cuisine = new JsonObject();
            cuisine.addProperty("name", localized(server.find("categories", "id", id.getAsLong()), "name", request));
            cuisines.add(cuisine);
        }
        return cuisines;
    }

    /** [{image, name, description, animation}] of the restaurant's award ids. */
    public static JsonArray awards(StubServer server, JsonObject r) {
        JsonArray awards = new JsonArray();
        for (JsonElement id : r.getAsJsonArray("awards")) {
            JsonObject award = server.find("awards", "id", id.getAsLong()).deepCopy();
            award.remove("id");
            awards.add(award);
        }
        return awards;
    }

    /** Open now by its hours for the day (Saturday: _weekend, Sunday: _sunday); equal times mean closed. */
    public static boolean isOpen(StubServer server, JsonObject r) {
        ZonedDateTime now = server.now();
        String suffix = now.getDayOfWeek() == DayOfWeek.SATURDAY ? "_weekend"
                : now.getDayOfWeek() == DayOfWeek.SUNDAY ? "_sunday" : "";
        LocalTime open = LocalTime.parse(str(r, "opening_time" + suffix));
        LocalTime close = LocalTime.parse(str(r, "closing_time" + suffix));
        LocalTime time = now.toLocalTime();
        if (open.equals(close)) return false;
        return open.isBefore(close) ? !time.isBefore(open) && time.isBefore(close)
                : !time.isBefore(open) || time.isBefore(close);
    }

    /** "25-35": preparation plus settings.minutes_per_km for the distance, rounded up to 5 minutes. */
    public static String travelTime(StubServer server, JsonObject r, double distanceKm) {
        double minutes = num(r, "prep_time") + distanceKm * dbl(server.settings(), "minutes_per_km");
        long low = (long) Math.ceil(minutes / 5) * 5;
        return low + "-" + (low + 10);
    }

    /** Premium while premium_until ("yyyy-MM-dd") is today or later. */
    public static boolean isPremium(StubServer server, JsonObject user) {
        String until = user == null ? null : str(user, "premium_until");
        return until != null && !LocalDate.parse(until).isBefore(server.now().toLocalDate());
    }

    /** An order item as the app's ItemList. */
    public static JsonObject itemList(JsonObject item) {
        JsonObject o = new JsonObject();
        o.addProperty("food_name", str(item, "food_name"));
        o.addProperty("food_quantity", String.valueOf(num(item, "quantity")));
        o.addProperty("item_price", money(dbl(item, "price")));
        JsonElement size = item.get("size");
        if (size != null && size.isJsonObject()) o.add("food_size", priced(size.getAsJsonObject()));
        JsonArray addOns = new JsonArray();
        for (JsonElement a : item.getAsJsonArray("add_ons")) addOns.add(priced(a.getAsJsonObject()));
        o.add("add_ons", addOns);
        return o;
    }

    /** {id, name, price} with id and price as text, the shape of FoodQuantity and AddOns. */
    public static JsonObject priced(JsonObject entry) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(num(entry, "id")));
        o.addProperty("name", str(entry, "name"));
        o.addProperty("price", money(dbl(entry, "price")));
        return o;
    }

    /** Active banners (status 1, today within date_from..date_to) of kat and city (-1: any), by position. */
    public static JsonArray banners(StubServer server, long kat, long cityId) {
        String today = server.now().toLocalDate().toString();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.list("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (num(b, "kat") != kat || num(b, "status") != 1) continue;
            if (cityId != -1 && num(b, "city_id") != cityId) continue;
            if (today.compareTo(str(b, "date_from")) < 0 || today.compareTo(str(b, "date_to")) > 0) continue;
            found.add(b);
        }
        found.sort(Comparator.comparingLong(b -> num(b, "position")));
        JsonArray banners = new JsonArray();
        for (JsonObject b : found) {
            JsonObject o = b.deepCopy();
            JsonObject restaurant = server.find("restaurants", "id", num(b, "restaurant_id"));
            o.addProperty("restaurant_name", restaurant == null ? "" : str(restaurant, "name"));
            banners.add(o);
        }
        return banners;
    }

    // ---- helpers

    private static boolean hasDiscount(JsonObject r) {
        String discount = str(r, "discount");
        return discount != null && !discount.isEmpty() && !"0".equals(discount);
    }

    /** Categories or brands of the tab that some restaurant here has, as FilterPojo.Data. */
    private static JsonArray filters(StubServer server, String list, int homeCategory, Set<Long> usedIds,
                                     StubServer.Request request) {
        JsonArray out = new JsonArray();
        for (JsonElement e : server.list(list)) {
            JsonObject f = e.getAsJsonObject();
            if (num(f, "home_category") != homeCategory || !usedIds.contains(num(f, "id"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", num(f, "id"));
            o.addProperty("name", localized(f, "name", request));
            o.addProperty("image", str(f, "image"));
            o.addProperty("is_select", false);
            out.add(o);
        }
        return out;
    }

    private static JsonObject slider(StubServer server, String title, String type, long counter, String activeTill,
                                     List<JsonObject> restaurants, double lat, double lng, StubServer.Request request) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("type", type);
        o.addProperty("counter", counter);
        o.addProperty("active_till", activeTill);
        JsonArray list = new JsonArray();
        for (JsonObject r : restaurants) list.add(restaurantCard(server, r, lat, lng, request));
        o.add("restaurants", list);
        return o;
    }
}

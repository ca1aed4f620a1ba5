// Stand-in for the app's backend: a restaurant's page and menu (RestaurantMenuListActivity,
// ViewCartActivity's menu check), written from those callers and the Models they parse into
// (HotelDetailPojo, FoodListResponse, OrderAgainResponse, SuccessPojo).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static server.StubServer.bool;
import static server.StubServer.dbl;
import static server.StubServer.localized;
import static server.StubServer.money;
import static server.StubServer.num;
import static server.StubServer.str;

/**
 * A restaurant's menu is its "menu" list of categories, each with items (price, old_price, stock,
 * sizes, add_ons; an add-on group has min, max and its addon_options). A store (categories_level
 * above 0) shows its menu categories as categories to open one at a time. Texts shown to the user
 * come from menu_texts.
 */
public class MenuApi {

    public static void register(StubServer server) {
        server.api("POST", "single_restaurant", request -> restaurantDetails(server, request));
        server.api("POST", "get_food_list", request -> foodList(server, request));
        server.api("POST", "order_again", request -> orderAgain(server, request));
        server.api("POST", "update_favourite", request -> updateFavourite(server, request));
    }

    // ---- endpoints

    /** The restaurant's header seen from lat/lng (its own position when absent). */
    private static Object restaurantDetails(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null && !request.isGuest()) return StubServer.unauthorized();
        JsonObject r = server.find("restaurants", "id", request.field("restaurant_id"));
        if (r == null) return StubServer.failure("Restaurant not found");
        double lat = request.number("lat", dbl(r, "lat"));
        double lng = request.number("lng", dbl(r, "lng"));

        JsonObject o = new JsonObject();
        o.addProperty("id", num(r, "id"));
        o.addProperty("name", str(r, "name"));
        o.addProperty("phone", str(r, "phone"));
        o.addProperty("address", str(r, "address"));
        o.addProperty("banner", str(server.settings(), "restaurant_image_url") + str(r, "banner"));
        o.addProperty("rating", dbl(r, "rating"));
        o.addProperty("latitude", dbl(r, "lat"));
        o.addProperty("longitude", dbl(r, "lng"));
        o.addProperty("terms", str(r, "terms"));
        o.addProperty("action_text", str(r, "action_text"));
        o.addProperty("check_stock", bool(r, "check_stock"));
        o.addProperty("categories_level", num(r, "categories_level"));
        o.addProperty("parental_control", bool(r, "parental_control"));
        o.addProperty("additional_time", String.valueOf(num(r, "additional_time")));
        o.addProperty("additional_time_message", str(r, "additional_time_message"));
        o.addProperty("rush_mode", num(r, "rush_mode"));
        o.add("cuisines", HomeApi.cuisines(server, r, request));
        // the app adds the percent sign itself
        o.addProperty("discount", str(r, "discount").replace("%", ""));
        o.addProperty("travel_time", HomeApi.travelTime(server, r, HomeApi.distance(r, lat, lng)));
        for (String day : new String[]{"", "_weekend", "_sunday"}) {
            o.addProperty("opening_time" + day, str(r, "opening_time" + day));
            o.addProperty("closing_time" + day, str(r, "closing_time" + day));
        }
        o.addProperty("is_open", HomeApi.isOpen(server, r) ? 1 : 0);
        o.addProperty("is_favourite", user != null && isFavourite(user, r) ? 1 : 0);
        o.add("awards", HomeApi.awards(server, r));
        JsonArray categories = new JsonArray();
        if (num(r, "categories_level") > 0) {
            for (JsonElement e : r.getAsJsonArray("menu")) {
                JsonObject category = new JsonObject();
                category.addProperty("id", num(e.getAsJsonObject(), "id"));
                category.addProperty("category_name", localized(e.getAsJsonObject(), "name", request));
                categories.add(category);
            }
        }
        o.add("categories", categories);

        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.addProperty("message", "");
        JsonArray restaurants = new JsonArray();
        restaurants.add(o);
        answer.add("restaurants", restaurants);
        return answer;
    }

    /**
     * The menu (one category with category_id), only vegetarian items with is_veg 1. Categories
     * left empty are dropped. The top list holds the known_for items of what is listed.
     */
    private static Object foodList(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null && !request.isGuest()) return StubServer.unauthorized();
        JsonObject r = server.find("restaurants", "id", request.field("restaurant_id"));
        if (r == null) return StubServer.failure("Restaurant not found");
        String categoryId = request.field("category_id");
        boolean vegOnly = "1".equals(request.field("is_veg"));

        JsonArray foodList = new JsonArray();
        JsonArray top = new JsonArray();
        for (JsonElement c : r.getAsJsonArray("menu")) {
            JsonObject category = c.getAsJsonObject();
            if (categoryId != null && !categoryId.equals(str(category, "id"))) continue;
            JsonArray items = new JsonArray();
            for (JsonElement i : category.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                if (vegOnly && num(item, "is_veg") != 1) continue;
                JsonObject food = foodItem(r, category, item);
                items.add(food);
                if (num(item, "known_for") == 1) top.add(food);
            }
            if (items.isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("category_id", str(category, "id"));
            o.addProperty("category_name", localized(category, "name", request));
            o.add("items", items);
            foodList.add(o);
        }

        JsonObject detail = new JsonObject();
        detail.addProperty("restaurant_id", str(r, "id"));
        detail.addProperty("restaurant_name", str(r, "name"));
        detail.addProperty("address", str(r, "address"));
        detail.addProperty("image", str(server.settings(), "restaurant_image_url") + str(r, "image"));

        JsonObject o = new JsonObject();
        o.addProperty("status", !foodList.isEmpty());
        o.addProperty("message", foodList.isEmpty() ? "No items found" : "");
        o.addProperty("base_url", str(server.settings(), "product_image_url"));
        o.add("restaurant_detail", detail);
        o.add("food_list", foodList);
        o.addProperty("top_food_list_title", localized(server.data.getAsJsonObject("menu_texts"), "top_food_list_title", request));
        o.add("top_food_list", top);
        return o;
    }

    /**
     * The foods of the user's earlier orders from the restaurant (cancelled ones aside), newest
     * order first, each once, at most limit. A guest has none. order_again_take (the app sends 0)
     * is not read.
     */
    private static Object orderAgain(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null && !request.isGuest()) return StubServer.unauthorized();
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : server.list("orders")) {
            JsonObject order = e.getAsJsonObject();
            long status = num(order, "status");
            if (user == null || num(order, "user_id") != num(user, "id") || status == 9 || status == 10) continue;
            if (!str(order, "restaurant_id").equals(request.field("restaurant_id"))) continue;
            orders.add(order);
        }
        orders.sort(Comparator.comparingLong((JsonObject order) -> -num(order, "request_id")));
        int limit = (int) request.number("limit", 50);
        List<String> ids = new ArrayList<>();
        for (JsonObject order : orders) {
            for (JsonElement i : order.getAsJsonArray("items")) {
                String id = str(i.getAsJsonObject(), "food_id");
                if (!ids.contains(id) && ids.size() < limit) ids.add(id);
            }
        }
        JsonArray data = new JsonArray();
        for (String id : ids) {
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            data.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", !ids.isEmpty());
        o.addProperty("title", localized(server.data.getAsJsonObject("menu_texts"), "order_again_title", request));
        o.add("data", data);
        return o;
    }

    /** Adds the restaurant to the user's favourites, or removes it when it is there. */
    private static Object updateFavourite(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        JsonObject r = server.find("restaurants", "id", request.field("restaurant_id"));
        if (r == null) return StubServer.failure("Restaurant not found");
        JsonArray favourites = favourites(user);
        boolean removed = false;
        for (int i = 0; i < favourites.size(); i++) {
            if (favourites.get(i).getAsLong() == num(r, "id")) {
                favourites.remove(i);
                removed = true;
                break;
            }
        }
        if (!removed) favourites.add(num(r, "id"));
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", localized(server.data.getAsJsonObject("menu_texts"),
                removed ? "favourite_removed" : "favourite_added", request));
        return o;
    }

    // ---- shared with CartApi

    /** The menu item with the food id, or null. */
    public static JsonObject findItem(JsonObject restaurant, String foodId) {
        for (JsonElement c : restaurant.getAsJsonArray("menu")) {
            for (JsonElement i : c.getAsJsonObject().getAsJsonArray("items")) {
                if (str(i.getAsJsonObject(), "food_id").equals(foodId)) return i.getAsJsonObject();
            }
        }
        return null;
    }

    /** Out of stock: a store that checks stock has none left of it. */
    public static boolean soldOut(JsonObject restaurant, JsonObject item) {
        return bool(restaurant, "check_stock") && item.has("stock") && !item.get("stock").isJsonNull()
                && num(item, "stock") <= 0;
    }

    /** On sale: an old price above the price. */
    public static boolean onSale(JsonObject item) {
        return dbl(item, "old_price") > dbl(item, "price");
    }

    // ---- helpers

    /** The user's favourite restaurant ids (a user added without them starts with none). */
    private static JsonArray favourites(JsonObject user) {
        if (!user.has("favourites")) user.add("favourites", new JsonArray());
        return user.getAsJsonArray("favourites");
    }

    private static boolean isFavourite(JsonObject user, JsonObject r) {
        for (JsonElement id : favourites(user)) {
            if (id.getAsLong() == num(r, "id")) return true;
        }
        return false;
    }

    /** An add-on as AddOns, available; a group also with its min, max and addon_options. */
    private static JsonObject addOn(JsonObject r, JsonObject a) {
        JsonObject addOn = HomeApi.priced(a);
        addOn.addProperty("restaurant_id", str(r, "id"));
        addOn.addProperty("status", 1);
        if (a.has("addon_options")) {
            addOn.addProperty("min", num(a, "min"));
            addOn.addProperty("max", num(a, "max"));
            JsonArray options = new JsonArray();
            for (JsonElement option : a.getAsJsonArray("addon_options")) options.add(addOn(r, option.getAsJsonObject()));
            addOn.add("addon_options", options);
        }
        return addOn;
    }

    /** The item's add-on or group option with the id, as the cart sends a chosen one; null when none. */
    public static JsonObject findAddOn(JsonObject item, String id) {
        for (JsonElement e : item.getAsJsonArray("add_ons")) {
            JsonObject addOn = e.getAsJsonObject();
            JsonArray options = addOn.getAsJsonArray("addon_options");
            if (options == null && id.equals(str(addOn, "id"))) return addOn;
            for (JsonElement option : options == null ? new JsonArray() : options) {
                if (id.equals(str(option.getAsJsonObject(), "id"))) return option.getAsJsonObject();
            }
        }
        return null;
    }

    /** An item as FoodListResponse.FoodList.Items: prices and ids as text, sizes as food_quantity. */
    private static JsonObject foodItem(JsonObject r, JsonObject category, JsonObject item) {
        JsonObject o = new JsonObject();
        o.addProperty("food_id", str(item, "food_id"));
        o.addProperty("category_id", str(category, "id"));
        for (String key : new String[]{"name", "name_en", "description", "description_en", "image"}) {
            o.addProperty(key, str(item, key));
        }
        o.addProperty("price", money(dbl(item, "price")));
        o.addProperty("old_price", money(dbl(item, "old_price")));
        o.addProperty("is_veg", num(item, "is_veg"));
        o.addProperty("is_gluten_free", num(item, "is_gluten_free"));
        o.addProperty("is_on_sale", onSale(item) ? 1 : 0);
        o.addProperty("item_count", 0);
        o.addProperty("item_tax", dbl(item, "item_tax"));
        o.addProperty("status", soldOut(r, item) ? 0 : 1);
        o.addProperty("known_for", num(item, "known_for"));
        o.addProperty("stock", str(item, "stock"));
        JsonArray addOns = new JsonArray();
        for (JsonElement a : item.getAsJsonArray("add_ons")) addOns.add(addOn(r, a.getAsJsonObject()));
        o.add("add_ons", addOns);
        JsonArray sizes = new JsonArray();
        for (JsonElement s : item.getAsJsonArray("sizes")) sizes.add(HomeApi.priced(s.getAsJsonObject()));
        o.add("food_quantity", sizes);
        return o;
    }
}

// Stand-in for the app's backend: the endpoints of a placed order (TrackingActivity and its cancel and
// lucky-wheel listeners, OrdersFragment, LeaveFeedbackActivity, ChatActivity), written from those
// callers and the Models they parse into (TrackingDetailPojo, CancellationReasonResponse,
// SimpleSuccessPojo, SuccessPojo, HistoryResponse, RatingRequest, RatingResponse, MessagesPojo).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static server.StubServer.bool;
import static server.StubServer.dbl;
import static server.StubServer.localized;
import static server.StubServer.money;
import static server.StubServer.num;
import static server.StubServer.say;
import static server.StubServer.str;

/**
 * Order status: 0 sent to the restaurant, 1 accepted, 2 preparing, 3 a courier accepted, 4 the
 * courier at the restaurant, 5-6 on the way, 7 delivered, 9 cancelled by the user, 10 by the
 * restaurant. delivery_type 1 is delivered by a courier, 2 picked up (an order without one is
 * delivered). Messages with driver_id 0 are the user's own.
 */
public class OrderApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void register(StubServer server) {
        server.api("POST", "track_order_detail", request -> trackOrder(server, request));
        server.api("GET", "cancellation_reason", request -> cancellationReasons(server, request));
        server.api("POST", "order_cancel", request -> cancelOrder(server, request));
        server.api("POST", "spinner_track", request -> spinnerTrack(server, request));
        server.api("GET", "order_history", request -> orderHistory(server, request));
        server.api("POST", "order_ratings", request -> rateOrder(server, request));
        server.api("POST", "cancel_rating", request -> cancelRating(server, request));
        server.api("GET", "get_messages", request -> messages(server, request));
        server.api("POST", "send_message", request -> sendMessage(server, request));
    }

    // ---- endpoints

    /** The order as TrackingDetailPojo: one order_status entry; its spinner until it was spun. */
    private static Object trackOrder(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        JsonObject order = orderOf(server, user, request.param("request_id"));
        if (order == null) return StubServer.failure(say(request, "Narudžba nije pronađena", "Order not found"));
        JsonObject restaurant = server.find("restaurants", "id", num(order, "restaurant_id"));
        JsonObject driver = server.find("drivers", "id", num(order, "driver_id"));

        JsonObject item = new JsonObject();
        item.addProperty("request_id", num(order, "request_id"));
        item.addProperty("status", num(order, "status"));
        item.addProperty("delivery_type", deliveryType(order));
        item.addProperty("restaurant_name", str(restaurant, "name"));
        item.addProperty("restaurant_image", str(server.settings(), "restaurant_image_url") + str(restaurant, "image"));
        item.addProperty("delivery_boy_name", driver == null ? "" : str(driver, "name"));
        // A tip can go to the courier who delivered the order, in the amounts of the restaurant's city.
        JsonObject tips = server.find("tip_amounts", "city_id", num(restaurant, "city_id"));
        item.addProperty("show_baksis", driver != null && deliveryType(order) == 1 && tips != null);
        item.add("baksis_amounts", tips == null ? new JsonArray() : tips.getAsJsonArray("amounts").deepCopy());
        if (order.has("spinner") && !bool(order, "spun")) item.add("spinner", order.get("spinner").deepCopy());

        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", "");
        o.add("order_status", list);
        return o;
    }

    /** The reasons to pick from; the one with id 0 lets the user write their own. */
    private static Object cancellationReasons(StubServer server, StubServer.Request request) {
        if (server.findUser(request) == null) return StubServer.unauthorized();
        JsonArray reasons = new JsonArray();
        for (JsonElement e : server.list("cancellation_reasons")) {
            JsonObject reason = new JsonObject();
            reason.addProperty("id", num(e.getAsJsonObject(), "id"));
            reason.addProperty("reason", localized(e.getAsJsonObject(), "reason", request));
            reasons.add(reason);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.add("cancellation_reason", reasons);
        return o;
    }

    /**
     * Cancels (status 9) an order the restaurant has not started preparing (status 0 or 1), keeping
     * the reason. The app takes any 200 as done, so a refusal is a 400.
     */
    private static Object cancelOrder(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        JsonObject order = orderOf(server, user, request.param("request_id"));
        String reason = request.param("reason");
        if (order == null || num(order, "status") > 1 || reason == null || reason.trim().isEmpty()) {
            return StubServer.reply(400, StubServer.failure(say(request, "Narudžba se ne može otkazati", "The order cannot be cancelled")));
        }
        order.addProperty("status", 9);
        order.addProperty("cancel_reason", reason.trim());
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", say(request, "Narudžba je otkazana", "Your order has been cancelled"));
        return o;
    }

    /**
     * Where the order's lucky wheel stopped: only the spin_to the server gave, once. A win is credited
     * to the wallet and written to the credit log.
     */
    private static Object spinnerTrack(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        JsonObject order = orderOf(server, user, request.param("request_id"));
        JsonObject spinner = order == null || bool(order, "spun") ? null : order.getAsJsonObject("spinner");
        if (spinner == null || num(spinner, "spin_to") != (long) request.number("spin_to", -1)) {
            return StubServer.failure(say(request, "Nema kola sreće", "No lucky wheel"));
        }
        order.addProperty("spun", true);
        double won = dbl(spinner.getAsJsonArray("options").get((int) num(spinner, "spin_to")).getAsJsonObject(), "value");
        if (won > 0) {
            user.addProperty("wallet_amount", dbl(user, "wallet_amount") + won);
            String now = server.now().format(TIME);
            JsonObject log = new JsonObject();
            log.addProperty("id", server.nextId("credit_log", "id"));
            log.addProperty("user_id", num(user, "id"));
            log.addProperty("type", 1);
            log.addProperty("amount", won);
            log.addProperty("cost_to", 0.0);
            log.addProperty("restaurant_id", 0);
            log.addProperty("comment", say(request, "Kolo sreće, narudžba #", "Lucky wheel, order #") + num(order, "request_id"));
            log.addProperty("created_at", now);
            log.addProperty("updated_at", now);
            server.list("credit_log").add(log);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", "");
        return o;
    }

    /**
     * Page start (from 1, settings.page_size a page) of the user's past orders (delivered or
     * cancelled) and of the upcoming ones, newest first. status "false" when the page has neither.
     */
    private static Object orderHistory(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : server.list("orders")) {
            if (num(e.getAsJsonObject(), "user_id") == num(user, "id")) orders.add(e.getAsJsonObject());
        }
        orders.sort(Comparator.comparingLong((JsonObject order) -> -num(order, "request_id")));
        List<JsonObject> past = new ArrayList<>();
        List<JsonObject> upcoming = new ArrayList<>();
        for (JsonObject order : orders) {
            long status = num(order, "status");
            (status == 7 || status == 9 || status == 10 ? past : upcoming).add(order);
        }
        int size = (int) num(server.settings(), "page_size");
        int from = (Math.max(1, (int) request.number("start", 1)) - 1) * size;

        JsonArray pastOrders = new JsonArray();
        for (JsonObject order : page(past, from, size)) pastOrders.add(pastOrder(server, order, request));
        JsonArray upcomingOrders = new JsonArray();
        for (JsonObject order : page(upcoming, from, size)) upcomingOrders.add(upcomingOrder(server, order));
        boolean found = pastOrders.size() > 0 || upcomingOrders.size() > 0;
        JsonObject o = new JsonObject();
        o.addProperty("status", found ? "true" : "false");
        o.addProperty("message", found ? "" : say(request, "Nemate narudžbi", "You have no orders"));
        o.add("past_orders", pastOrders);
        o.add("upcoming_orders", upcomingOrders);
        return o;
    }

    /** A RatingRequest body: stars 1-5 for a delivered order not rated yet. */
    private static Object rateOrder(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        JsonObject body = request.json().getAsJsonObject();
        JsonObject order = orderOf(server, user, str(body, "request_id"));
        if (order == null || num(order, "status") != 7 || bool(order, "rated")) {
            return rating(false, say(request, "Narudžba se ne može ocijeniti", "The order cannot be rated"));
        }
        for (String key : new String[]{"restaurant_rating", "delivery_boy_rating"}) {
            double stars = Double.parseDouble(str(body, key));
            if (stars < 1 || stars > 5) return rating(false, say(request, "Neispravna ocjena", "Invalid rating"));
        }
        JsonObject saved = new JsonObject();
        for (String key : new String[]{"restaurant_rating", "delivery_boy_rating", "restaurant_feedback", "delivery_boy_tip"}) {
            saved.addProperty(key, str(body, key));
        }
        order.addProperty("rated", true);
        order.add("rating", saved);
        return rating(true, say(request, "Hvala na ocjeni", "Thank you for your rating"));
    }

    /** The user closed the rating of a delivered order: it is not asked for again. */
    private static Object cancelRating(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        JsonObject order = orderOf(server, user, request.param("id"));
        if (order == null || num(order, "status") != 7 || bool(order, "rated")) {
            return rating(false, say(request, "Narudžba nije pronađena", "Order not found"));
        }
        order.addProperty("rated", true);
        return rating(true, "");
    }

    private static Object messages(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        JsonObject order = orderOf(server, user, request.param("request_id"));
        if (order == null) return StubServer.failure(say(request, "Narudžba nije pronađena", "Order not found"));
        return thread(server, order);
    }

    /** Adds the user's message to the order's thread and answers with the whole thread. */
    private static Object sendMessage(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        JsonObject order = orderOf(server, user, request.param("request_id"));
        String text = request.param("message");
        if (order == null) return StubServer.failure(say(request, "Narudžba nije pronađena", "Order not found"));
        if (text == null || text.trim().isEmpty()) return StubServer.failure(say(request, "Prazna poruka", "Empty message"));
        JsonObject message = new JsonObject();
        message.addProperty("id", server.nextId("messages", "id"));
        message.addProperty("request_id", num(order, "request_id"));
        message.addProperty("driver_id", 0);
        message.addProperty("message", text.trim());
        message.addProperty("created_at", server.now().format(TIME));
        server.list("messages").add(message);
        return thread(server, order);
    }

    // ---- helpers

    /** The user's order with this request id, or null. */
    private static JsonObject orderOf(StubServer server, JsonObject user, String requestId) {
        JsonObject order = requestId == null ? null : server.find("orders", "request_id", requestId.trim());
        return order != null && num(order, "user_id") == num(user, "id") ? order : null;
    }

    private static long deliveryType(JsonObject order) {
        return order.has("delivery_type") ? num(order, "delivery_type") : 1;
    }

    private static List<JsonObject> page(List<JsonObject> list, int from, int size) {
        return list.subList(Math.min(list.size(), from), Math.min(list.size(), from + size));
    }

    /** PastOrders: a picked-up order has the restaurant's address as its delivery address. */
    private static JsonObject pastOrder(StubServer server, JsonObject order, StubServer.Request request) {
        JsonObject restaurant = server.find("restaurants", "id", num(order, "restaurant_id"));
        JsonObject o = new JsonObject();
        o.addProperty("request_id", String.valueOf(num(order, "request_id")));
        o.addProperty("restaurant_id", String.valueOf(num(order, "restaurant_id")));
        o.addProperty("restaurant_name", str(restaurant, "name"));
        o.addProperty("restaurant_image", str(server.settings(), "restaurant_image_url") + str(restaurant, "image"));
        o.addProperty("restaurant_address", str(restaurant, "address"));
        o.addProperty("delivery_address", deliveryType(order) == 2 ? str(restaurant, "address") : str(order, "address"));
        o.addProperty("item_total", money(dbl(order, "item_total")));
        o.addProperty("ordered_on", str(order, "ordered_time").substring(0, 16));
        o.addProperty("status", num(order, "status"));
        if (order.has("cancel_reason")) {
            JsonObject history = new JsonObject();
            history.addProperty("detail", str(order, "cancel_reason"));
            o.add("status_history", history);
        }
        if (num(order, "status") == 7 && num(order, "is_paid") == 1) {
            o.addProperty("invoice_url", "https://shop.example/invoice/" + num(order, "request_id"));
            o.addProperty("invoice_url_title", say(request, "Račun", "Invoice"));
        }
        o.add("item_list", items(order));
        return o;
    }

    /** UpcomingOrders. */
    private static JsonObject upcomingOrder(StubServer server, JsonObject order) {
        JsonObject restaurant = server.find("restaurants", "id", num(order, "restaurant_id"));
        JsonObject o = new JsonObject();
        o.addProperty("request_id", String.valueOf(num(order, "request_id")));
        o.addProperty("restaurant_name", str(restaurant, "name"));
        o.addProperty("restaurant_image", str(server.settings(), "restaurant_image_url") + str(restaurant, "image"));
        o.addProperty("restaurant_address", str(restaurant, "address"));
        o.addProperty("bill_amount", money(dbl(order, "bill_amount")));
        o.addProperty("ordered_on", str(order, "ordered_time").substring(0, 16));
        o.add("item_list", items(order));
        return o;
    }

    private static JsonArray items(JsonObject order) {
        JsonArray items = new JsonArray();
        for (JsonElement i : order.getAsJsonArray("items")) items.add(HomeApi.itemList(i.getAsJsonObject()));
        return items;
    }

    /** MessagesPojo: the order's messages, oldest first. */
    private static JsonObject thread(StubServer server, JsonObject order) {
        JsonArray messages = new JsonArray();
        for (JsonElement e : server.list("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (num(m, "request_id") != num(order, "request_id")) continue;
            JsonObject message = new JsonObject();
            message.addProperty("message", str(m, "message"));
            message.addProperty("created_at", str(m, "created_at"));
            message.addProperty("driver_id", num(m, "driver_id"));
            messages.add(message);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.add("messages", messages);
        return o;
    }

    private static JsonObject rating(boolean status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }
}

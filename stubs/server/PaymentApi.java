// Stand-in for the app's backend: the endpoints of paying for an order and of the premium
// subscription (PaymentDetailActivity, MonriCreditCardPaymentFragment, PremiumActivity,
// ProfileFragment, Repository), written from those callers and the Models they parse into
// (SendOrderPojo, BalancePojo, MonriTransactionResponse, MonriPaymentConfirmationResponse,
// IsLocalBinResponse, RemoveSavedCardResponse, PremiumDataResponse, PremiumOrderResponse,
// SimpleSuccessPojo).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;

import static server.StubServer.bool;
import static server.StubServer.dbl;
import static server.StubServer.failure;
import static server.StubServer.money;
import static server.StubServer.num;
import static server.StubServer.str;

/**
 * Orders paid in cash (paid_type 1) or with the wallet (3) are placed at once in "orders" with
 * status 0. A card order (2) waits in "unpaid_orders" until its card payment is confirmed; premium
 * orders ("P" ids) are kept in "premium_orders". A card payment is a transaction in "transactions":
 * created for the amount still due, then confirmed with the card service's result.
 */
public class PaymentApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void register(StubServer server) {
        server.api("POST", "paynow", request -> payNow(server, request));
        server.api("GET", "get_wallet_amount", request -> walletAmount(server, request));
        server.api("POST", "payment/create_transaction", request -> createTransaction(server, request));
        server.api("POST", "payment/payment_confirmation", request -> confirmPayment(server, request));
        server.api("POST", "payment/remove_card/{id}", request -> removeCard(server, request));
        server.api("POST", "islocalbin", request -> isLocalBin(server, request));
        server.api("POST", "korpa_premium", request -> premiumOffer(server, request));
        server.api("POST", "paynow_premium", request -> payPremium(server, request));
        server.api("POST", "premium_cancel", request -> cancelPremium(server, request));
    }

    // ---- orders

    /**
     * Places the cart's order. It needs the check_order the checkout handed out, items of the
     * restaurant's menu and, for delivery, one of the user's saved addresses. The wallet pays what
     * it can of bill_amount; paid_type says how the rest is paid.
     */
    private static Object payNow(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        String checkOrder = request.field("check_order");
        if (checkOrder == null || checkOrder.isEmpty()) {
            return failure("The order was not checked: please open the cart again.");
        }
        JsonObject restaurant = server.find("restaurants", "id", request.field("restaurant_id"));
        if (restaurant == null) return failure("Restaurant not found");

        List<String> foodIds = request.fields("food_id[]");
        List<String> counts = request.fields("food_qty[]");
        List<String> sizes = request.fields("food_quantity[]");
        List<String> addOnIds = request.fields("add_ons[]");
        if (foodIds.isEmpty() || counts.size() != foodIds.size() || sizes.size() != foodIds.size()
                || addOnIds.size() != foodIds.size()) {
            return failure("The cart is empty");
        }
        JsonArray items = new JsonArray();
        for (int i = 0; i < foodIds.size(); i++) {
            JsonObject item = orderItem(restaurant, foodIds.get(i), Long.parseLong(counts.get(i)), sizes.get(i), addOnIds.get(i));
            if (item == null) return failure("Some items are no longer on the menu. Please check your cart.");
            items.add(item);
        }

        long deliveryType = (long) request.number("delivery_type", 1);
        JsonObject address = server.find("addresses", "id", request.field("address_id"));
        if (deliveryType == 1 && (address == null || num(address, "user_id") != num(user, "id"))) {
            return failure("Please choose a saved delivery address");
        }

        String paidType = request.field("paid_type");
        double bill = request.number("bill_amount", 0);
        double wallet = dbl(user, "wallet_amount");
        double credit = Math.max(0, Math.min(wallet, bill));
        double due = round(bill - credit);
        if ("3".equals(paidType)) {
            if (wallet < bill) return failure("Your credit does not cover the order");
        } else if ("1".equals(paidType)) {
            double cash = request.number("cache_amount", 0);
            if (cash != 0 && cash < due) return failure("The cash amount is less than the amount due");
        } else if (!"2".equals(paidType)) {
            return failure("Unknown payment type");
        }

        JsonObject order = new JsonObject();
        order.addProperty("request_id", nextRequestId(server));
        order.addProperty("user_id", num(user, "id"));
        order.addProperty("restaurant_id", num(restaurant, "id"));
        order.addProperty("status", 0);
        order.addProperty("rated", false);
        order.addProperty("ordered_time", server.now().format(TIME));
        order.addProperty("delivery_type", deliveryType);
        order.addProperty("address_id", address == null ? 0 : num(address, "id"));
        order.addProperty("address", request.field("address"));
        order.addProperty("lat", request.number("lat", 0));
        order.addProperty("lng", request.number("lng", 0));
        order.addProperty("floor", request.field("floor"));
        order.addProperty("to_door", request.field("to_door"));
        order.addProperty("payment_type", paidType);
        order.addProperty("is_paid", 0);
        order.addProperty("cash_amount", request.number("cache_amount", 0));
        order.addProperty("promotion_code", request.field("promotion_code"));
        order.addProperty("priority", (long) request.number("priority", 0));
        order.addProperty("cutlery", (long) request.number("cutlery", 0));
        order.addProperty("additional_info", request.field("additional_info_restaurant"));
        order.add("items", items);
        order.addProperty("item_total", request.number("item_total", 0));
        order.addProperty("offer_discount", request.number("offer_discount", 0));
        order.addProperty("packaging_charge", request.number("restaurant_packaging_charge", 0));
        order.addProperty("delivery_charge", request.number("delivery_charge", 0));
        order.addProperty("service_fee", request.number("service_fee", 0));
        order.addProperty("credit_used", credit);
        order.addProperty("bill_amount", bill);

        String provider = "";
        if ("2".equals(paidType) && due > 0) {
            // Paid by card: it waits for the payment of what the wallet leaves.
            order.addProperty("card_due", due);
            server.list("unpaid_orders").add(order);
            provider = str(server.find("cities", "id", num(restaurant, "city_id")), "payment_provider");
        } else {
            if ("3".equals(paidType) || "2".equals(paidType)) order.addProperty("is_paid", 1);
            place(server, user, order);
        }

        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", "Order received");
        o.addProperty("order_id", num(order, "request_id"));
        o.addProperty("payment_type", paidType);
        o.addProperty("is_paid", num(order, "is_paid"));
        o.addProperty("payment_provider", provider);
        return o;
    }

    /** The user's wallet, orders, medal and premium state, as the payment and profile screens read it. */
    private static Object walletAmount(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        long delivered = 0;
        for (JsonElement e : server.list("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (num(order, "user_id") == num(user, "id") && num(order, "status") == 7) delivered++;
        }
        JsonObject medal = null;
        for (JsonElement e : server.list("medals")) {
            JsonObject m = e.getAsJsonObject();
            if (num(m, "min_orders") <= delivered && (medal == null || num(m, "min_orders") > num(medal, "min_orders"))) medal = m;
        }
        JsonObject texts = server.settings().getAsJsonObject("premium");

        JsonObject data = new JsonObject();
        data.addProperty("wallet_amount", dbl(user, "wallet_amount"));
        data.addProperty("orders", String.valueOf(delivered));
        data.addProperty("free_deliveries", String.valueOf(num(user, "free_deliveries")));
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", "");
        o.add("data", data);
        o.addProperty("animation", str(medal, "animation"));
        o.addProperty("award_name", str(medal, "name"));
        o.addProperty("text", str(medal, "description"));
        boolean premium = HomeApi.isPremium(server, user);
        o.addProperty("is_premium", premium);
        if (premium) {
            o.addProperty("is_premium_valid_till_formated",
                    LocalDate.parse(str(user, "premium_until")).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) + " 23:59");
        }
        o.addProperty("is_canceled", bool(user, "premium_canceled"));
        o.addProperty("cancel_title", str(texts, "cancel_title"));
        o.addProperty("cancel_confirmation_button", str(texts, "cancel_button"));
        o.addProperty("cancel_confirmation_button_back", str(texts, "cancel_button_back"));
        o.addProperty("show_chat_button", bool(server.settings(), "show_chat_button"));
        o.addProperty("show_live_notifications", false);
        return o;
    }

    // ---- card payments

    /**
     * A transaction for an unpaid order of the user ("P" ids: premium orders) for the amount still
     * due; answered with status "approved", the client secret and the user's saved cards.
     */
    private static Object createTransaction(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        String orderId = request.field("order_id");
        JsonObject order = unpaidOrder(server, orderId);
        if (order == null || num(order, "user_id") != num(user, "id")) return declined("Order not found");
        double due = orderId.startsWith("P") ? dbl(order, "amount") : dbl(order, "card_due");
        if (Math.abs(request.number("amount", -1) - due) > 0.005) return declined("The amount does not match the order");

        JsonObject transaction = new JsonObject();
        transaction.addProperty("client_secret", "cs_" + orderId + "_" + (server.list("transactions").size() + 1));
        transaction.addProperty("order_id", orderId);
        transaction.addProperty("user_id", num(user, "id"));
        transaction.addProperty("amount", due);
        transaction.addProperty("paid", false);
        server.list("transactions").add(transaction);

        JsonObject o = new JsonObject();
        o.addProperty("status", "approved");
        o.addProperty("message", "");
        o.addProperty("client_secret", str(transaction, "client_secret"));
        o.add("saved_monri_tokens", user.getAsJsonArray("saved_cards").deepCopy());
        return o;
    }

    /**
     * The card service's result (data, its JSON) for the user's latest open transaction. An
     * approved one pays its order: a food order is placed, a premium order extends premium_until.
     * A declined one leaves the transaction open for another try.
     */
    private static Object confirmPayment(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        JsonObject transaction = null;
        for (JsonElement e : server.list("transactions")) {
            JsonObject t = e.getAsJsonObject();
            if (num(t, "user_id") == num(user, "id") && !bool(t, "paid")) transaction = t;
        }
        if (transaction == null) return confirmation(false, "No payment is waiting");
        JsonObject result = JsonParser.parseString(request.field("data")).getAsJsonObject();
        if (!"approved".equals(str(result, "status"))) return confirmation(false, "The payment was declined");

        transaction.addProperty("paid", true);
        String orderId = str(transaction, "order_id");
        JsonObject order = unpaidOrder(server, orderId);
        if (orderId.startsWith("P")) {
            order.addProperty("paid", true);
            LocalDate today = server.now().toLocalDate();
            LocalDate from = HomeApi.isPremium(server, user) ? LocalDate.parse(str(user, "premium_until")) : today;
            user.addProperty("premium_until", from.plusMonths(num(order, "months")).toString());
            user.addProperty("premium_canceled", false);
        } else {
            server.list("unpaid_orders").remove(order);
            order.remove("card_due");
            order.addProperty("is_paid", 1);
            order.addProperty("credit_used", Math.min(dbl(order, "credit_used"), dbl(user, "wallet_amount")));
            place(server, user, order);
        }
        return confirmation(true, "");
    }

    /** Removes one of the user's saved cards. */
    private static Object removeCard(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        JsonArray cards = user.getAsJsonArray("saved_cards");
        for (JsonElement e : cards) {
            if (String.valueOf(num(e.getAsJsonObject(), "id")).equals(request.pathParam("id"))) {
                cards.remove(e);
                JsonObject o = new JsonObject();
                o.addProperty("success", true);
                o.addProperty("message", "");
                return o;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", "Card not found");
        return o;
    }

    /** A card of a local bank (its BIN in settings.local_bins) is charged without asking for the CVV. */
    private static Object isLocalBin(StubServer server, StubServer.Request request) {
        if (server.findUser(request) == null) return StubServer.unauthorized();
        boolean local = false;
        for (JsonElement bin : server.settings().getAsJsonArray("local_bins")) {
            local |= bin.getAsString().equals(request.field("bin"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("show_cvv", !local);
        return o;
    }

    // ---- premium

    /** The offer at the prices of the user's city, with the user's saved cards. */
    private static Object premiumOffer(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        JsonObject city = server.find("cities", "id", num(user, "city_id"));
        JsonObject texts = server.settings().getAsJsonObject("premium");
        double monthly = dbl(city, "premium_monthly");
        double yearly = dbl(city, "premium_yearly");

        JsonObject plans = new JsonObject();
        plans.addProperty("plans_title", str(texts, "plans_title"));
        plans.addProperty("monthly", monthly);
        plans.addProperty("monthly_title", str(texts, "monthly_title"));
        plans.addProperty("yearly", yearly);
        plans.addProperty("yearly_title", str(texts, "yearly_title"));
        plans.addProperty("yearly_savings", String.format(str(texts, "yearly_savings"),
                Math.round((monthly * 12 - yearly) / (monthly * 12) * 100)));
        plans.addProperty("show_yearly", yearly > 0);
        plans.addProperty("currency", str(city, "currency"));

        JsonObject cta = new JsonObject();
        for (String key : new String[]{"agreement", "agreement_title", "agreement_alert", "agreement_link", "button_text",
                "info_yearly", "info_montly"}) {
            cta.addProperty(key, str(texts, key));
        }

        JsonObject o = new JsonObject();
        for (String key : new String[]{"title", "subtitle", "description", "background_image", "success_text",
                "cards_title", "cards_additional_info"}) {
            o.addProperty(key, str(texts, key));
        }
        o.add("benefits", server.settings().getAsJsonArray("premium_benefits").deepCopy());
        o.add("cards", user.getAsJsonArray("saved_cards").deepCopy());
        o.add("plans", plans);
        o.add("cta", cta);
        boolean premium = HomeApi.isPremium(server, user);
        o.addProperty("is_premium", premium);
        o.addProperty("days_left", premium
                ? ChronoUnit.DAYS.between(server.now().toLocalDate(), LocalDate.parse(str(user, "premium_until"))) : 0);
        return o;
    }

    /** A premium order for month "1" or "12" at the city's price of that plan. */
    private static Object payPremium(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        JsonObject city = server.find("cities", "id", num(user, "city_id"));
        String month = request.field("month");
        double price = "1".equals(month) ? dbl(city, "premium_monthly") : "12".equals(month) ? dbl(city, "premium_yearly") : 0;
        if (price <= 0) return failure("Unknown plan");
        if (Math.abs(request.number("amount", -1) - price) > 0.005) return failure("The price of the plan has changed");

        JsonObject order = new JsonObject();
        long number = server.nextId("premium_orders", "number");
        order.addProperty("id", "P" + number);
        order.addProperty("number", number);
        order.addProperty("user_id", num(user, "id"));
        order.addProperty("months", Long.parseLong(month));
        order.addProperty("amount", price);
        order.addProperty("paid", false);
        server.list("premium_orders").add(order);

        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", "");
        o.addProperty("provider", "1");
        o.addProperty("order_id", str(order, "id"));
        o.addProperty("amount", money(price));
        return o;
    }

    /** Stops the renewal: premium stays until premium_until. */
    private static Object cancelPremium(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        JsonObject texts = server.settings().getAsJsonObject("premium");
        JsonObject o = new JsonObject();
        if (!HomeApi.isPremium(server, user) || bool(user, "premium_canceled")) {
            o.addProperty("message", str(texts, "not_subscribed"));
            return o;
        }
        user.addProperty("premium_canceled", true);
        o.addProperty("message", String.format(str(texts, "cancelled"),
                LocalDate.parse(str(user, "premium_until")).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))));
        return o;
    }

    // ---- helpers

    /** An order line of the menu's food with the size id ("0": none) and add-on ids ("0": none), or null. */
    private static JsonObject orderItem(JsonObject restaurant, String foodId, long quantity, String sizeId, String addOnIds) {
        JsonObject food = null;
        for (JsonElement category : restaurant.getAsJsonArray("menu")) {
            for (JsonElement e : category.getAsJsonObject().getAsJsonArray("items")) {
                if (foodId.equals(str(e.getAsJsonObject(), "food_id"))) food = e.getAsJsonObject();
            }
        }
        if (food == null || quantity < 1) return null;
        JsonObject item = new JsonObject();
        item.addProperty("food_id", num(food, "food_id"));
        item.addProperty("food_name", str(food, "name"));
        item.addProperty("quantity", quantity);
        item.addProperty("price", dbl(food, "price"));
        item.add("size", null);
        if (!"0".equals(sizeId)) {
            JsonObject size = byId(food.getAsJsonArray("sizes"), sizeId);
            if (size == null) return null;
            item.add("size", size.deepCopy());
            item.addProperty("price", dbl(size, "price"));
        }
        JsonArray addOns = new JsonArray();
        if (!"0".equals(addOnIds)) {
            for (String id : addOnIds.split(",")) {
                JsonObject addOn = MenuApi.findAddOn(food, id.trim());
                if (addOn == null) return null;
                addOns.add(addOn.deepCopy());
            }
        }
        item.add("add_ons", addOns);
        return item;
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** Places a paid or cash order: the wallet pays its credit_used, logged in credit_log. */
    private static void place(StubServer server, JsonObject user, JsonObject order) {
        double credit = dbl(order, "credit_used");
        if (credit > 0) {
            user.addProperty("wallet_amount", round(dbl(user, "wallet_amount") - credit));
            JsonObject log = new JsonObject();
            log.addProperty("id", server.nextId("credit_log", "id"));
            log.addProperty("user_id", num(user, "id"));
            log.addProperty("type", 2);
            log.addProperty("amount", credit);
            log.addProperty("cost_to", 0.0);
            log.addProperty("restaurant_id", num(order, "restaurant_id"));
            log.addProperty("comment", "Narudžba #" + num(order, "request_id"));
            log.addProperty("created_at", str(order, "ordered_time"));
            log.addProperty("updated_at", str(order, "ordered_time"));
            server.list("credit_log").add(log);
        }
        server.list("orders").add(order);
    }

    private static long nextRequestId(StubServer server) {
        return Math.max(server.nextId("orders", "request_id"), server.nextId("unpaid_orders", "request_id"));
    }

    /** The unpaid food order ("unpaid_orders", by request_id) or premium order ("P" ids), or null. */
    private static JsonObject unpaidOrder(StubServer server, String orderId) {
        if (orderId == null) return null;
        if (!orderId.startsWith("P")) return server.find("unpaid_orders", "request_id", orderId);
        JsonObject order = server.find("premium_orders", "id", orderId);
        return order == null || bool(order, "paid") ? null : order;
    }

    private static JsonObject declined(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "declined");
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject confirmation(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return o;
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }
}

// Stand-in for the app's backend: pricing the cart (ViewCartActivity), written from that caller
// and the Model it parses into (CheckoutPojo).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static server.StubServer.bool;
import static server.StubServer.dbl;
import static server.StubServer.localized;
import static server.StubServer.money;
import static server.StubServer.num;
import static server.StubServer.str;

/**
 * The cart is priced from the server's menu, not from the prices the app sends: each line is the
 * size's price (or the item's) plus its add-ons, times its count. Fees come from the restaurant
 * (packaging_charge, delivery_fee, min_order, discount) and its city (service_fee,
 * priority_delivery_price); promo codes from promo_codes.
 */
public class CartApi {

    public static void register(StubServer server) {
        server.api("POST", "checkout", request -> checkout(server, request));
    }

    /**
     * The invoice for delivery (delivery_type 1) to lat/lng or pickup (2). Delivery beyond the
     * restaurant's delivery_radius_km and items no longer on the menu give status false.
     */
    private static Object checkout(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        JsonObject r = server.find("restaurants", "id", request.field("restaurant_id"));
        if (r == null) return StubServer.failure("Restaurant not found");
        JsonObject texts = server.data.getAsJsonObject("menu_texts");
        JsonObject city = server.find("cities", "id", num(r, "city_id"));
        boolean delivery = !"2".equals(request.field("delivery_type"));
        double distance = HomeApi.distance(r, request.number("lat", 0), request.number("lng", 0));

        List<String> foodIds = request.fields("food_id[]");
        List<String> counts = request.fields("food_qty[]");
        List<String> sizes = request.fields("food_quantity[]");
        List<String> addOns = request.fields("add_ons[]");
        double itemTotal = 0;
        for (int i = 0; i < foodIds.size(); i++) {
            JsonObject item = MenuApi.findItem(r, foodIds.get(i));
            Double unit = item == null || MenuApi.soldOut(r, item) ? null : unitPrice(item, sizes.get(i), addOns.get(i));
            if (unit == null) return StubServer.failure(localized(texts, "items_unavailable", request));
            itemTotal += unit * Integer.parseInt(counts.get(i));
        }
        itemTotal = round(itemTotal);
        if (delivery && distance > dbl(r, "delivery_radius_km")) {
            return StubServer.failure(localized(texts, "delivery_unavailable", request));
        }

        boolean premium = HomeApi.isPremium(server, user);
        JsonObject fee = r.getAsJsonObject("delivery_fee");
        double extraKm = Math.max(0, distance - dbl(fee, "included_km"));
        double deliveryCharge = delivery ? round(dbl(fee, "base") + extraKm * dbl(fee, "per_km")) : 0;
        boolean freeDelivery = itemTotal >= dbl(fee, "free_from");
        boolean premiumFree = delivery && premium && bool(r, "is_premium");
        double offer = round(itemTotal * discountPercent(r) / 100);
        double packaging = dbl(r, "packaging_charge");
        double serviceFee = dbl(city, "service_fee");
        double priority = delivery && "1".equals(request.field("priority")) ? dbl(city, "priority_delivery_price") : 0;

        JsonObject invoice = new JsonObject();
        String code = request.field("promotion_code");
        double promo = 0;
        double promoMin = Double.MAX_VALUE;
        for (JsonElement e : server.list("promo_codes")) {
            JsonObject p = e.getAsJsonObject();
            if (num(p, "city_id") != num(city, "id")) continue;
            promoMin = Math.min(promoMin, dbl(p, "min_order"));
            if (code == null || !code.equalsIgnoreCase(str(p, "code")) || itemTotal < dbl(p, "min_order")) continue;
            if (bool(p, "first_order_only") && hasOrdered(server, user)) continue;
            promo = round(dbl(p, "percent") > 0 ? itemTotal * dbl(p, "percent") / 100 : dbl(p, "amount"));
            invoice.addProperty("coupon_code", str(p, "code"));
        }
        double bill = itemTotal + packaging + (freeDelivery || premiumFree ? 0 : deliveryCharge) + serviceFee
                - offer + priority - promo;
        bill = round(Math.max(0, bill));

        // whole numbers only: the app's Invoice reads item_total, gst and min_order as int
        invoice.addProperty("item_total", Math.round(itemTotal));
        invoice.addProperty("gst", 0);
        invoice.addProperty("offer_discount", offer);
        invoice.addProperty("restaurant_packaging_charge", packaging);
        invoice.addProperty("smart_delivery", deliveryCharge);
        invoice.addProperty("delivery_charge", freeDelivery || premiumFree ? 0 : deliveryCharge);
        invoice.addProperty("min_order", (long) dbl(fee, "free_from"));
        invoice.addProperty("min_order_limit", dbl(r, "min_order"));
        invoice.addProperty("service_fee", money(serviceFee));
        invoice.addProperty("service_fee_title", localized(texts, "service_fee_title", request));
        invoice.addProperty("service_fee_description", localized(texts, "service_fee_description", request));
        invoice.addProperty("bill_amount", bill);
        // the bill as priced here, for paynow to compare with the order it is sent
        invoice.addProperty("check_order", money(bill));
        invoice.addProperty("is_premium", premium);
        invoice.addProperty("is_delivery_premium_free", premiumFree);
        invoice.addProperty("free_delivery_title", localized(texts, "free_delivery_title", request));
        invoice.addProperty("show_premium_banner", delivery && !premium && bool(city, "show_premium") && bool(r, "is_premium"));
        invoice.addProperty("premium_title", localized(texts, "premium_title", request));
        invoice.addProperty("premium_subtitle", localized(texts, "premium_subtitle", request));
        invoice.addProperty("premium_button", localized(texts, "premium_button", request));
        invoice.addProperty("priority_delivery_show", delivery);
        invoice.addProperty("priority_delivery_default", false);
        invoice.addProperty("priority_delivery", dbl(city, "priority_delivery_price"));
        invoice.addProperty("priority_delivery_old_price", dbl(city, "priority_delivery_price"));
        invoice.addProperty("priority_delivery_title", localized(texts, "priority_delivery_title", request));
        invoice.addProperty("priority_delivery_description", localized(texts, "priority_delivery_description", request));
        JsonArray reasons = new JsonArray();
        reasons.add(reason(localized(texts, "delivery_base", request), dbl(fee, "base")));
        if (extraKm > 0) reasons.add(reason(localized(texts, "delivery_distance", request), round(extraKm * dbl(fee, "per_km"))));
        invoice.add("delivery_reasons", reasons);
        invoice.addProperty("show_delivery_reasons", false);
        invoice.addProperty("promotion_code", promo > 0);
        invoice.addProperty("promotion_code_value", promo);
        invoice.addProperty("promotion_code_title", localized(texts, "promotion_code_title", request));
        invoice.addProperty("promotion_code_button", localized(texts, "promotion_code_button", request));
        invoice.addProperty("promotion_code_modal_button", localized(texts, "promotion_code_modal_button", request));
        invoice.addProperty("promotion_code_min_value", promoMin == Double.MAX_VALUE ? 0 : promoMin);
        invoice.addProperty("promotion_code_min_value_message", String.format(localized(texts, "promotion_code_min_value_message", request),
                money(promoMin == Double.MAX_VALUE ? 0 : promoMin) + " " + str(city, "currency")));
        invoice.addProperty("payment_methods", 0);
        invoice.addProperty("extra_textarea", true);

        JsonObject detail = new JsonObject();
        detail.addProperty("restaurant_id", num(r, "id"));
        detail.addProperty("name", str(r, "name"));
        detail.addProperty("address", str(r, "address"));
        detail.addProperty("image", str(server.settings(), "restaurant_image_url") + str(r, "image"));
        detail.addProperty("estimated_delivery_time", HomeApi.travelTime(server, r, distance));
        detail.addProperty("distance", round(distance));
        detail.addProperty("is_open", HomeApi.isOpen(server, r) ? 1 : 0);
        detail.addProperty("additional_time", String.valueOf(num(r, "additional_time")));
        detail.addProperty("rush_mode", num(r, "rush_mode"));
        // cutlery is offered by restaurants, not stores
        detail.addProperty("cutlery", num(r, "home_category") == 1 ? 1 : 0);

        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", "");
        JsonArray invoices = new JsonArray();
        invoices.add(invoice);
        o.add("invoice", invoices);
        JsonArray details = new JsonArray();
        details.add(detail);
        o.add("restaurant_detail", details);
        o.add("upsales", upsales(server, r, foodIds));
        return o;
    }

    /** The size's price ("0": the item's own) plus the add-ons ("0": none, else ids joined by ","); null when one is not on the menu. */
    private static Double unitPrice(JsonObject item, String sizeId, String addOnIds) {
        double price = dbl(item, "price");
        if (!"0".equals(sizeId)) {
            JsonObject size = byId(item.getAsJsonArray("sizes"), sizeId);
            if (size == null) return null;
            price = dbl(size, "price");
        }
        if (!"0".equals(addOnIds)) {
            for (String id : addOnIds.split(",")) {
                JsonObject addOn = MenuApi.findAddOn(item, id.trim());
                if (addOn == null) return null;
                price += dbl(addOn, "price");
            }
        }
        return price;
    }

    /** Up to three plain items (no sizes or add-ons) of the restaurant that are not in the cart and not sold out. */
    private static JsonArray upsales(StubServer server, JsonObject r, List<String> inCart) {
        JsonArray upsales = new JsonArray();
        for (JsonElement c : r.getAsJsonArray("menu")) {
            for (JsonElement i : c.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                if (upsales.size() == 3 || inCart.contains(str(item, "food_id")) || MenuApi.soldOut(r, item)
                        || !item.getAsJsonArray("sizes").isEmpty() || !item.getAsJsonArray("add_ons").isEmpty()) continue;
                JsonObject o = new JsonObject();
                for (String key : new String[]{"food_id", "name", "name_en", "description", "description_en", "image"}) {
                    o.addProperty(key, str(item, key));
                }
                o.addProperty("price", money(dbl(item, "price")));
                o.addProperty("old_price", money(dbl(item, "old_price")));
                o.addProperty("on_sale", MenuApi.onSale(item) ? 1 : 0);
                o.addProperty("is_veg", num(item, "is_veg"));
                o.addProperty("is_gluten_free", num(item, "is_gluten_free"));
                o.addProperty("item_count", 0);
                upsales.add(o);
            }
        }
        return upsales;
    }

    /** The user has an order that was not cancelled. */
    private static boolean hasOrdered(StubServer server, JsonObject user) {
        for (JsonElement e : server.list("orders")) {
            JsonObject order = e.getAsJsonObject();
            long status = num(order, "status");
            if (num(order, "user_id") == num(user, "id") && status != 9 && status != 10) return true;
        }
        return false;
    }

    /** "-10%" gives 10; "0" or none gives 0. */
    private static double discountPercent(JsonObject r) {
        String discount = str(r, "discount");
        return discount == null ? 0 : Math.abs(Double.parseDouble(discount.replace("%", "")));
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject reason(String title, double value) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("value", money(value));
        return o;
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }
}

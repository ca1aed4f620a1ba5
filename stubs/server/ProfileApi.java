// Stand-in for the app's backend: the endpoints of the profile screens (ProfileFragment,
// ProfileEditFragment, AddressActivity, AddAddressActivity, CreditLogActivity, FavouritesActivity,
// ReferralActivity), written from those callers and the Models they parse into (MedalsResponse,
// ProfileUpdateResponse, SuccessPojo, SaveAddressResponse, CreditLogPojo, FavResResponse,
// ReferralResponsePojo).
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
 * A user's medal is the highest of "medals" whose min_orders their delivered orders reach. Credit
 * codes ("credit_codes") add their amount to the wallet once per user, logged in "credit_log".
 * Optional state read here: a user's premium_canceled and free_deliveries, settings.show_chat_button.
 */
public class ProfileApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void register(StubServer server) {
        server.api("GET", "awards_list", request -> medals(server, request));
        server.api("POST", "update_profile", request -> updateProfile(server, request));
        server.api("POST", "delete_delivery_address", request -> deleteAddress(server, request));
        server.api("POST", "add_delivery_address", request -> addAddress(server, request));
        server.api("GET", "credit_log", request -> creditLog(server, request));
        server.api("POST", "enter_credit_code", request -> enterCreditCode(server, request));
        server.api("GET", "get_favourite_list", request -> favourites(server, request));
        server.api("GET", "new_user_reward", request -> newUserReward(server, request));
    }

    /** All medals, with the title and description of the medal dialog. */
    private static Object medals(StubServer server, StubServer.Request request) {
        if (server.findUser(request) == null) return StubServer.unauthorized();
        JsonObject content = new JsonObject();
        content.addProperty("title", str(server.settings(), "awards_title"));
        content.addProperty("description", str(server.settings(), "awards_description"));
        JsonArray awards = new JsonArray();
        for (JsonElement e : server.list("medals")) {
            JsonObject medal = e.getAsJsonObject();
            JsonObject award = new JsonObject();
            for (String key : new String[]{"image", "name", "description", "animation"}) {
                award.addProperty(key, str(medal, key));
            }
            awards.add(award);
        }
        JsonObject o = status(true, "");
        o.add("content", content);
        o.add("awards", awards);
        return o;
    }

    /** Name and email of the user with the id sent; an email another user has is refused. */
    private static Object updateProfile(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null || !String.valueOf(num(user, "id")).equals(request.field("id"))) return StubServer.unauthorized();
        String name = request.field("name") == null ? "" : request.field("name").trim();
        String email = request.field("email") == null ? "" : request.field("email").trim();
        if (name.isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return status(false, say(request, "Unesi ime i ispravan email.", "Enter a name and a valid email."));
        }
        JsonObject owner = server.find("users", "email", email);
        if (owner != null && owner != user) {
            return status(false, say(request, "Ovaj email već koristi drugi korisnik.", "This email is used by another user."));
        }
        user.addProperty("name", name);
        user.addProperty("email", email);
        JsonObject data = new JsonObject();
        data.addProperty("id", num(user, "id"));
        for (String key : new String[]{"name", "email", "phone", "referral_code", "profile_image"}) {
            data.addProperty(key, str(user, key));
        }
        JsonObject o = status(true, say(request, "Profil je ažuriran.", "Profile updated."));
        o.add("data", data);
        return o;
    }

    private static Object deleteAddress(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        JsonObject address = server.find("addresses", "id", request.field("address_id"));
        if (address == null || num(address, "user_id") != num(user, "id")) {
            return status(false, say(request, "Adresa nije pronađena.", "Address not found."));
        }
        server.list("addresses").remove(address);
        return status(true, say(request, "Adresa je obrisana.", "Address deleted."));
    }

    /** A new address of the user, in the served city at its lat/lng; its text gets the city's name. */
    private static Object addAddress(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        double lat = request.number("lat", Double.NaN);
        double lng = request.number("lng", Double.NaN);
        JsonObject city = Double.isNaN(lat) || Double.isNaN(lng) ? null : GeoApi.cityAt(server, lat, lng);
        String text = request.field("address") == null ? "" : request.field("address").trim();
        if (city == null || text.isEmpty()) {
            return status(false, say(request, "Na ovu adresu još ne dostavljamo.", "We do not deliver to this address yet."));
        }
        String now = server.now().format(TIME);
        JsonObject address = new JsonObject();
        address.addProperty("id", server.nextId("addresses", "id"));
        address.addProperty("user_id", num(user, "id"));
        address.addProperty("address", text.endsWith(str(city, "city")) ? text : text + ", " + str(city, "city"));
        address.addProperty("lat", lat);
        address.addProperty("lng", lng);
        address.addProperty("city_id", num(city, "id"));
        address.addProperty("type", (long) request.number("type", 3));
        address.addProperty("flat_no", request.field("flat_no"));
        address.addProperty("lift", (long) request.number("is_lift_available", 0));
        address.addProperty("to_door", (long) request.number("to_door", 1));
        address.addProperty("landmark", request.field("landmark"));
        address.addProperty("additional_info", request.field("additional_info"));
        address.addProperty("is_default", 0);
        address.addProperty("created_at", now);
        address.addProperty("updated_at", now);
        server.list("addresses").add(address);
        JsonObject o = status(true, say(request, "Adresa je sačuvana.", "Address saved."));
        o.add("data", address.deepCopy());
        return o;
    }

    /** The user's credit log, newest first. */
    private static Object creditLog(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : server.list("credit_log")) {
            if (num(e.getAsJsonObject(), "user_id") == num(user, "id")) entries.add(e.getAsJsonObject().deepCopy());
        }
        entries.sort(Comparator.comparing((JsonObject e) -> str(e, "created_at")).reversed());
        JsonArray data = new JsonArray();
        entries.forEach(data::add);
        JsonObject o = status(true, "");
        o.add("data", data);
        return o;
    }

    /** A credit code of the user's city adds its amount to the wallet, once per user. */
    private static Object enterCreditCode(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        String code = request.field("code") == null ? "" : request.field("code").trim();
        JsonObject credit = null;
        for (JsonElement e : server.list("credit_codes")) {
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) credit = e.getAsJsonObject();
        }
        if (credit == null || num(credit, "city_id") != num(user, "city_id")) {
            return status(false, say(request, "Kod nije ispravan.", "The code is not valid."));
        }
        for (JsonElement e : server.list("credit_log")) {
            JsonObject entry = e.getAsJsonObject();
            if (num(entry, "user_id") == num(user, "id") && str(credit, "code").equals(str(entry, "code"))) {
                return status(false, say(request, "Ovaj kod je već iskorišten.", "You have already used this code."));
            }
        }
        double amount = dbl(credit, "amount");
        user.addProperty("wallet_amount", dbl(user, "wallet_amount") + amount);
        String now = server.now().format(TIME);
        JsonObject entry = new JsonObject();
        entry.addProperty("id", server.nextId("credit_log", "id"));
        entry.addProperty("user_id", num(user, "id"));
        entry.addProperty("type", 1);
        entry.addProperty("amount", amount);
        entry.addProperty("cost_to", 0.0);
        entry.addProperty("restaurant_id", 0);
        entry.addProperty("comment", say(request, "Kredit kod ", "Credit code ") + str(credit, "code"));
        entry.addProperty("code", str(credit, "code"));
        entry.addProperty("created_at", now);
        entry.addProperty("updated_at", now);
        server.list("credit_log").add(entry);
        String currency = str(server.find("cities", "id", num(user, "city_id")), "currency");
        return status(true, say(request, "Dodano ", "Added ") + money(amount) + " " + currency);
    }

    /** The user's favourite restaurants, seen from the default saved address (else the city's centre). */
    private static Object favourites(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        JsonObject from = server.find("cities", "id", num(user, "city_id"));
        for (JsonElement e : server.list("addresses")) {
            JsonObject a = e.getAsJsonObject();
            if (num(a, "user_id") == num(user, "id") && num(a, "is_default") == 1) from = a;
        }
        JsonArray list = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("favourites")) {
            JsonObject r = server.find("restaurants", "id", id.getAsLong());
            if (r == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("restaurant_id", num(r, "id"));
            o.addProperty("name", str(r, "name"));
            o.addProperty("image", str(server.settings(), "restaurant_image_url") + str(r, "image"));
            o.add("cuisines", HomeApi.cuisines(server, r, request));
            o.addProperty("rating", dbl(r, "rating"));
            o.addProperty("travel_time", HomeApi.travelTime(server, r, HomeApi.distance(r, dbl(from, "lat"), dbl(from, "lng"))));
            String discount = str(r, "discount") == null ? "" : str(r, "discount").replace("%", "");
            o.addProperty("discount", discount.isEmpty() ? "0" : discount);
            o.addProperty("is_open", HomeApi.isOpen(server, r) ? 1 : 0);
            list.add(o);
        }
        JsonObject o = status(true, "");
        o.add("favourite_list", list);
        return o;
    }

    /** The user's referral code to share; the reward in the currency of the address sent (else the user's city). */
    private static Object newUserReward(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        String code = str(user, "referral_code");
        if (code == null || code.isEmpty()) return status(false, "");
        JsonObject address = server.find("addresses", "id", request.query("address_id"));
        long cityId = address != null && num(address, "user_id") == num(user, "id") ? num(address, "city_id") : num(user, "city_id");
        JsonObject settings = server.settings();
        JsonObject data = new JsonObject();
        data.addProperty("title", localized(settings, "new_user_reward_title", request));
        data.addProperty("description", localized(settings, "new_user_reward_description", request));
        data.addProperty("code", code);
        data.addProperty("share_link", "https://shop.example/invite/" + code);
        data.addProperty("share_link_title", say(request, "Pozovi prijatelja i osvoji ", "Invite a friend and get ")
                + money(dbl(settings, "referral_amount")) + " " + str(server.find("cities", "id", cityId), "currency"));
        JsonObject o = status(true, "");
        o.add("data", data);
        return o;
    }

    // ---- helpers

    private static JsonObject status(boolean status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }
}

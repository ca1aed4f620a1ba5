// Stand-in for the app's backend: the account endpoints (LoginConfirmActivity, ForgotPasswordActivity,
// MainActivity.logout), written from those callers and the Models they parse into (OtpPojo,
// SuccessPojo, LoginPojo).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Random;

import static server.StubServer.bool;
import static server.StubServer.dbl;
import static server.StubServer.failure;
import static server.StubServer.num;
import static server.StubServer.str;

/**
 * Codes sent by SMS are kept in the list "otps" ({phone, otp, purpose, verified}), one per phone, and
 * each SMS the server sends is added to the list "sms" ({phone, text}), where a test or run reads it
 * to hand it to the app as the SMS Retriever would. The app cuts the code from the text after ": "
 * up to the next "." and tells the two kinds apart by "regist" and "verif" in the text.
 */
public class AccountApi {
    private static final Random RANDOM = new SecureRandom();

    public static void register(StubServer server) {
        server.api("POST", "send_otp", request -> sendOtp(server, request));
        server.api("POST", "verify_otp", request -> verifyOtp(server, request));
        server.api("POST", "register", request -> register(server, request));
        server.api("POST", "login", request -> login(server, request));
        server.api("POST", "forgot_password", request -> forgotPassword(server, request));
        server.api("POST", "reset_password", request -> resetPassword(server, request));
        server.api("GET", "logout", request -> logout(server, request));
    }

    // ---- endpoints

    /** is_new_user "0" for a known phone (it logs in with its password); else a registration code by SMS. */
    private static Object sendOtp(StubServer server, StubServer.Request request) {
        String phone = request.field("phone");
        if (!isPhone(phone)) return failure("Invalid phone number");
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        if (server.find("users", "phone", phone) != null) {
            o.addProperty("is_new_user", "0");
            return o;
        }
        String code = newCode(server, phone, "register");
        sendSms(server, phone, "Your registration code: " + code + ". Do not share it.");
        o.addProperty("is_new_user", "1");
        o.addProperty("message", "Code sent");
        return o;
    }

    /** The phone's last code; a match marks it verified for register or reset_password. */
    private static Object verifyOtp(StubServer server, StubServer.Request request) {
        JsonObject pending = server.find("otps", "phone", request.field("phone"));
        if (pending == null || !str(pending, "otp").equals(request.field("otp"))) return failure("Wrong code");
        pending.addProperty("verified", true);
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", "Code confirmed");
        return o;
    }

    /** A new user for a phone whose registration code was verified. */
    private static Object register(StubServer server, StubServer.Request request) {
        String phone = request.field("phone");
        String password = request.field("password");
        JsonObject pending = server.find("otps", "phone", phone);
        if (pending == null || !"register".equals(str(pending, "purpose")) || !bool(pending, "verified")) {
            return failure("Confirm your phone number first");
        }
        if (server.find("users", "phone", phone) != null) return failure("This phone number is already registered");
        if (password == null || password.length() < 4) return failure("The password is too short");
        server.list("otps").remove(pending);
        long id = server.nextId("users", "id");
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("name", "");
        user.addProperty("email", request.field("email") == null ? "" : request.field("email"));
        user.addProperty("phone", phone);
        user.addProperty("password", password);
        user.addProperty("city_id", 0);
        user.addProperty("wallet_amount", 0.0);
        user.addProperty("referral_code", "REF" + id);
        user.addProperty("referral_entered", 0);
        user.addProperty("discount", 0.0);
        user.addProperty("profile_image", "");
        user.add("premium_until", null);
        user.add("favourites", new JsonArray());
        user.add("saved_cards", new JsonArray());
        server.list("users").add(user);
        return session(user, request);
    }

    /** The user of the phone and password; a new token when the last session logged out. */
    private static Object login(StubServer server, StubServer.Request request) {
        JsonObject user = server.find("users", "phone", request.field("phone"));
        if (user == null || !str(user, "password").equals(request.field("password"))) {
            return failure("Wrong phone number or password");
        }
        return session(user, request);
    }

    /** A verification code by SMS to a known phone. */
    private static Object forgotPassword(StubServer server, StubServer.Request request) {
        String phone = request.field("phone");
        if (server.find("users", "phone", phone) == null) return failure("No account with this phone number");
        String code = newCode(server, phone, "reset");
        sendSms(server, phone, "Your verification code: " + code + ". Do not share it.");
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("otp", code);
        return o;
    }

    /** The new password, with the verified code of forgot_password. */
    private static Object resetPassword(StubServer server, StubServer.Request request) {
        String phone = request.field("phone");
        String password = request.field("password");
        JsonObject pending = server.find("otps", "phone", phone);
        JsonObject user = server.find("users", "phone", phone);
        if (user == null || pending == null || !"reset".equals(str(pending, "purpose")) || !bool(pending, "verified")
                || !str(pending, "otp").equals(request.field("otp"))) {
            return failure("Wrong code");
        }
        if (password == null || password.length() < 8) return failure("The password is too short");
        server.list("otps").remove(pending);
        user.addProperty("password", password);
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", "Password changed");
        return o;
    }

    /** Ends the session: its token no longer works and the device gets no more pushes. */
    private static Object logout(StubServer server, StubServer.Request request) {
        JsonObject user = server.findUser(request);
        if (user == null) return StubServer.unauthorized();
        user.add("auth_token", null);
        user.addProperty("device_token", "");
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", "Logged out");
        return o;
    }

    // ---- helpers

    /** The user as LoginPojo, after keeping the device token sent. */
    private static JsonObject session(JsonObject user, StubServer.Request request) {
        if (str(user, "auth_token") == null) {
            user.addProperty("auth_token", "tok-" + num(user, "id") + "-" + Long.toHexString(RANDOM.nextLong()));
        }
        String deviceToken = request.field("device_token");
        user.addProperty("device_token", deviceToken == null ? "" : deviceToken);
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", "");
        o.addProperty("authid", num(user, "id"));
        o.addProperty("authtoken", str(user, "auth_token"));
        o.addProperty("user_name", str(user, "name"));
        o.addProperty("email", str(user, "email"));
        o.addProperty("phone", str(user, "phone"));
        o.addProperty("profile_image", str(user, "profile_image"));
        o.addProperty("walletamount", dbl(user, "wallet_amount"));
        o.addProperty("referralcode", str(user, "referral_code"));
        o.addProperty("isrefentered", num(user, "referral_entered"));
        o.addProperty("discount", dbl(user, "discount"));
        return o;
    }

    /** The phone in international form without "+": digits only, 11 or 12 of them. */
    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("\\d{11,12}");
    }

    /** A new five-digit code for the phone, replacing its last one. */
    private static String newCode(StubServer server, String phone, String purpose) {
        JsonObject old = server.find("otps", "phone", phone);
        if (old != null) server.list("otps").remove(old);
        String code = String.valueOf(10000 + RANDOM.nextInt(90000));
        JsonObject pending = new JsonObject();
        pending.addProperty("phone", phone);
        pending.addProperty("otp", code);
        pending.addProperty("purpose", purpose);
        pending.addProperty("verified", false);
        server.list("otps").add(pending);
        return code;
    }

    private static void sendSms(StubServer server, String phone, String text) {
        JsonObject sms = new JsonObject();
        sms.addProperty("phone", phone);
        sms.addProperty("text", text);
        server.list("sms").add(sms);
    }
}

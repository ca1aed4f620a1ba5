/*
 * Holds mutable static values that screens and helpers read and write while the process runs, plus
 * Params, the fixed string keys of form fields and extras. The state fields start empty or false
 * and are not persisted here, so they are lost whenever the process ends. CONST.currency goes into
 * every analytics event, and CONST.restaurant_id decides which restaurant new cart rows are stored
 * under.
 */
package ba.korpa.user.Common;

import com.google.android.gms.maps.model.LatLng;

/**
 * App-wide state shared by the screens, and the keys of the API's form fields and extras.
 */
public class CONST {
    public static String appLanguage = "";
    public static String menuLanguage = "";
    public static String countryCode = "";
    /**
     * Read by AnalyticsUtils.Event.sendEvent and attached to every event as its currency.
     */
    public static String currency = "";
    public static String phoneAreaCode = "";
    public static String simOperator = "";
    /**
     * DbStorage.setAddOnData files new cart rows under this id, so it must name the restaurant
     * whose menu is open before any item is added.
     */
    public static String restaurant_id = "";
    /**
     * Kept as text rather than a boolean and starts at "0"; offerStr is the same.
     */
    public static String pureVegStr = "0";
    public static String offerStr = "0";
    /**
     * Null until a location is assigned, so readers must check it before use.
     */
    public static LatLng deviceLocation;
    /**
     * These three flags are false until something sets them.
     */
    public static boolean isPremium;
    public static boolean showPremium;
    public static boolean showChat;

    /**
     * Each constant's value equals its name, and the value is what goes out as the key. Changing a
     * string therefore changes the key that is sent, while renaming a constant does not.
     */
    public static class Params {
        public static final String additional_info = "additional_info";
        public static final String additional_info_restaurant = "additional_info_restaurant";
        public static final String address = "address";
        public static final String address_id = "address_id";
        public static final String bill_amount = "bill_amount";
        public static final String cache_amount = "cache_amount";
        public static final String category = "category";
        public static final String category_id = "category_id";
        public static final String check_order = "check_order";
        public static final String coupon_code = "coupon_code";
        public static final String credit_balance = "credit_balance";
        public static final String current_request = "current_request";
        public static final String cutlery = "cutlery";
        public static final String delivery_charge = "delivery_charge";
        public static final String delivery_type = "delivery_type";
        public static final String device_token = "device_token";
        public static final String device_type = "device_type";
        public static final String email = "email";
        public static final String flat_no = "flat_no";
        public static final String gst = "gst";
        public static final String id = "id";
        public static final String isOffer = "isOffer";
        public static final String isPureVeg = "isPureVeg";
        public static final String is_lift_available = "is_lift_available";
        public static final String is_veg = "is_veg";
        public static final String item_total = "item_total";
        public static final String landmark = "landmark";
        public static final String language = "language";
        public static final String lat = "lat";
        public static final String limit = "limit";
        public static final String lng = "lng";
        public static final String login_type = "login_type";
        public static final String message = "message";
        public static final String name = "name";
        public static final String new_user_request = "new_user_request";
        public static final String offer_discount = "offer_discount";
        public static final String order_again_take = "order_again_take";
        public static final String otp = "otp";
        public static final String page = "page";
        public static final String paid_type = "paid_type";
        public static final String password = "password";
        public static final String phone = "phone";
        public static final String priority = "priority";
        public static final String promotion_code = "promotion_code";
        public static final String request_id = "request_id";
        /**
         * Has the same text as the CONST.restaurant_id state field but is unrelated to it: this
         * holds only the key, and that field holds the value.
         */
        public static final String restaurant_id = "restaurant_id";
        public static final String restaurant_packaging_charge = "restaurant_packaging_charge";
        public static final String service_fee = "service_fee";
        public static final String status = "status";
        public static final String to_door = "to_door";
        public static final String type = "type";
        public static final String veg_only = "veg_only";
    }
}

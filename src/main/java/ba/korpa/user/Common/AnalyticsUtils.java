/*
 * Logs Firebase Analytics events through one lazily created FirebaseAnalytics handle.
 * sendScreenView logs a screen_view with the screen name. Event works as a builder: withType picks
 * the event, each setter puts one standard Firebase parameter into a private Bundle and returns
 * the same Event for chaining, and sendEvent adds the currency and logs the event. The singleton
 * gets the Application from App.getInstance, so its first use must come after App.onCreate has
 * run.
 */
package ba.korpa.user.Common;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import ba.korpa.user.Common.app.App;

/**
 * Screen views and e-commerce events, logged with Firebase Analytics.
 */
public class AnalyticsUtils {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AnalyticsUtils instance;
    private final FirebaseAnalytics firebaseAnalytics;

    private AnalyticsUtils() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(App.getInstance());
    }

    /**
     * Synchronized, so two threads that call it first at the same moment still build only one
     * instance.
     */
    public static synchronized AnalyticsUtils getInstance() {
        if (instance == null) {
            instance = new AnalyticsUtils();
        }
        return instance;
    }

    public void sendScreenView(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public static class Event {
        public enum Type {
            REGISTER, PURCHASE, SPEND_VIRTUAL_CURRENCY, VIEW_ITEM, ADD_TO_CART, REMOVE_FROM_CART,
            BEGIN_CHECKOUT, SELECT_PROMOTION, VIEW_PROMOTION
        }

        private final Type type;
        /**
         * Filled by the setters; a setter called twice overwrites its earlier value because it
         * reuses the same key.
         */
        private final Bundle params = new Bundle();

        private Event(Type type) {
            this.type = type;
        }

        public static Event withType(Type type) {
            return new Event(type);
        }

        public Event setName(String name) {
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            return this;
        }

        /**
         * The id is logged as text, so 42 becomes "42".
         */
        public Event setId(long id) {
            params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(id));
            return this;
        }

        public Event setValue(double value) {
            params.putDouble(FirebaseAnalytics.Param.VALUE, value);
            return this;
        }

        public Event setCountry(String country) {
            params.putString(FirebaseAnalytics.Param.LOCATION_ID, country);
            return this;
        }

        public Event setAffiliation(String affiliation) {
            params.putString(FirebaseAnalytics.Param.AFFILIATION, affiliation);
            return this;
        }

        public Event setCouponCode(String couponCode) {
            params.putString(FirebaseAnalytics.Param.COUPON, couponCode);
            return this;
        }

        public Event setShippingPrice(double shipping) {
            params.putDouble(FirebaseAnalytics.Param.SHIPPING, shipping);
            return this;
        }

        public Event setPaymentType(String paymentType) {
            params.putString(FirebaseAnalytics.Param.PAYMENT_TYPE, paymentType);
            return this;
        }

        /**
         * Stored as a Parcelable array under ITEMS, so each element must be a Parcelable, such as
         * a Bundle.
         */
        public Event setItems(Parcelable[] items) {
            params.putParcelableArray(FirebaseAnalytics.Param.ITEMS, items);
            return this;
        }

        public Event setBrand(String brand) {
            params.putString(FirebaseAnalytics.Param.ITEM_BRAND, brand);
            return this;
        }

        public Event setCategory(String category) {
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
            return this;
        }

        public Event setVariant(String variant) {
            params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, variant);
            return this;
        }

        public Event setQuantity(long quantity) {
            params.putLong(FirebaseAnalytics.Param.QUANTITY, quantity);
            return this;
        }

        public Event setPrice(double price) {
            params.putDouble(FirebaseAnalytics.Param.PRICE, price);
            return this;
        }

        public Event setPlatform(String platform) {
            params.putString(FirebaseAnalytics.Param.SOURCE_PLATFORM, platform);
            return this;
        }

        public void sendEvent() {
            // The currency is read from CONST.currency when the event is sent, not when it is
            // built.
            params.putString(FirebaseAnalytics.Param.CURRENCY, CONST.currency);
            AnalyticsUtils.getInstance().firebaseAnalytics.logEvent(type.name().toLowerCase(Locale.ROOT), params);
        }
    }
}

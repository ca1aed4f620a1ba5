/*
 * Holds the parsed order-tracking response: a success flag, a server message and a list of
 * per-order entries. Each entry carries the restaurant, courier, status code, tip choices and an
 * optional lucky-wheel block with its slices. Gson fills the private fields by reflection from the
 * names in @SerializedName, and there are no setters, so the objects are read-only once parsed.
 * TrackingActivity shows only the first entry of the list and hands its Spinner to the wheel
 * listeners, which read options, spin_to and the texts through the getters.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of an order's tracking details.
 */
public class TrackingDetailPojo {

    /**
     * When false, or when the order list is null or empty, TrackingActivity shows message instead
     * of an order and leaves the screen as it was.
     */
    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Gson leaves this null when the key is absent, so callers check for null and for an empty
     * list before reading index 0.
     */
    @SerializedName("order_status")
    @Expose
    private List<OrderStatus> orderStatus;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<OrderStatus> getOrderStatus() {
        return orderStatus;
    }

    /**
     * status is the order's status code, as on the home screen's current orders (7 delivered, 9
     * and 10 cancelled). delivery_type 1 is delivery by a courier. baksis_amounts are the tip
     * choices as text; spinner is null when the order has no lucky wheel.
     */
    public static class OrderStatus {

        /**
         * Compared as a number: TrackingActivity offers cancelling only for 0 and 1, and gives
         * unknown codes such as 5 the on-the-way label.
         */
        @SerializedName("status")
        @Expose
        private int status;
        @SerializedName("delivery_type")
        @Expose
        private int deliveryType;
        @SerializedName("restaurant_name")
        @Expose
        private String restaurantName;
        @SerializedName("restaurant_image")
        @Expose
        private String restaurantImage;
        @SerializedName("delivery_boy_name")
        @Expose
        private String deliveryBoyName;
        @SerializedName("show_baksis")
        @Expose
        private boolean showBaksis;
        /**
         * Kept as strings so the server decides their text; nothing in this class parses them.
         */
        @SerializedName("baksis_amounts")
        @Expose
        private List<String> baksisAmounts;
        @SerializedName("spinner")
        @Expose
        private Spinner spinner;

        public int getStatus() {
            return status;
        }

        public int getDeliveryType() {
            return deliveryType;
        }

        public String getRestaurantName() {
            return restaurantName;
        }

        public String getRestaurantImage() {
            return restaurantImage;
        }

        public String getDeliveryBoyName() {
            return deliveryBoyName;
        }

        public boolean shouldShowBaksis() {
            return showBaksis;
        }

        public List<String> getBaksisAmounts() {
            return baksisAmounts;
        }

        public Spinner getSpinner() {
            return spinner;
        }
    }

    /**
     * Lucky wheel data. spin_to is the index of the option the wheel stops on.
     */
    public static class Spinner {

        @SerializedName("options")
        @Expose
        private List<Option> options;
        /**
         * When the key is missing from the JSON it keeps the int default 0, the first option.
         */
        @SerializedName("spin_to")
        @Expose
        private int spinTo;
        @SerializedName("currency")
        @Expose
        private String currency;
        @SerializedName("subtext")
        @Expose
        private String subtext;
        @SerializedName("text_color")
        @Expose
        private String textColor;
        @SerializedName("winner_text")
        @Expose
        private String winnerText;
        @SerializedName("loser_text")
        @Expose
        private String loserText;
        @SerializedName("sponsor_logo")
        @Expose
        private String sponsorLogo;
        @SerializedName("sponsor_url")
        @Expose
        private String sponsorUrl;

        public List<Option> getOptions() {
            return options;
        }

        /**
         * The getters in this class keep the JSON spelling with underscores while the fields use
         * camel case; both name the same value.
         */
        public int getSpin_to() {
            return spinTo;
        }

        public String getCurrency() {
            return currency;
        }

        public String getSubtext() {
            return subtext;
        }

        public String getText_color() {
            return textColor;
        }

        public String getWinner_text() {
            return winnerText;
        }

        public String getLoser_text() {
            return loserText;
        }

        public String getSponsor_logo() {
            return sponsorLogo;
        }

        public String getSponsor_url() {
            return sponsorUrl;
        }

        /**
         * One wheel slice; a value above 0 is a win.
         */
        public static class Option {

            /**
             * Read as a double, so amounts such as 0.5 keep their fraction.
             */
            @SerializedName("value")
            @Expose
            private double value;
            @SerializedName("background")
            @Expose
            private String background;

            public double getValue() {
                return value;
            }

            public String getBackground() {
                return background;
            }
        }
    }
}

/*
 * Gson model of a restaurant card: identity, images, location, rating, travel time, discount, open
 * and premium flags, cuisines, awards and the labels shown on the card. Every getter returns the
 * parsed value as is, except isOpen, which turns the integer is_open into a boolean. The nested
 * ActionText, Award and Cuisines types describe the entries of the lists.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one restaurant in listings, sliders and search results.
 */
public class Restaurant {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("logo")
    @Expose
    private String logo;
    @SerializedName("banner")
    @Expose
    private String banner;
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * Coordinates arrive as strings, so any map or distance calculation must parse them and handle
     * a missing or non-numeric value.
     */
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;
    /**
     * rating and distance are doubles that default to 0.0 when absent, so a rating of 0 cannot be
     * told apart from a missing one.
     */
    @SerializedName("rating")
    @Expose
    private double rating;
    @SerializedName("travel_time")
    @Expose
    private String travelTime;
    /**
     * discount is kept as text, unlike rating, so no numeric check happens here.
     */
    @SerializedName("discount")
    @Expose
    private String discount;
    @SerializedName("distance")
    @Expose
    private double distance;
    /**
     * Kept as the raw integer: getIsOpen returns it unchanged, while isOpen reduces it to a
     * boolean.
     */
    @SerializedName("is_open")
    @Expose
    private int isOpen;
    @SerializedName("is_premium")
    @Expose
    private boolean premium;
    /**
     * The cuisines, awards and action_texts lists are null, not empty, when their keys are absent.
     */
    @SerializedName("cuisines")
    @Expose
    private List<Cuisines> cuisines;
    /**
     * Uses the same Award type as MedalsResponse, so a change to Award alters both parses.
     */
    @SerializedName("awards")
    @Expose
    private List<Award> awards;
    /**
     * A single label (text, color, background) sits beside the actionTexts list. Each is parsed on
     * its own, and either may be absent.
     */
    @SerializedName("action_text")
    @Expose
    private String actionText;
    @SerializedName("action_text_color")
    @Expose
    private String actionTextColor;
    @SerializedName("action_text_background")
    @Expose
    private String actionTextBackground;
    @SerializedName("action_texts")
    @Expose
    private List<ActionText> actionTexts;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getLogo() {
        return logo;
    }

    public String getBanner() {
        return banner;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public double getRating() {
        return rating;
    }

    public String getTravelTime() {
        return travelTime;
    }

    public String getDiscount() {
        return discount;
    }

    public double getDistance() {
        return distance;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public boolean isPremium() {
        return premium;
    }

    public List<Cuisines> getCuisines() {
        return cuisines;
    }

    public List<Award> getAwards() {
        return awards;
    }

    public String getActionText() {
        return actionText;
    }

    public String getActionTextColor() {
        return actionTextColor;
    }

    public String getActionTextBackground() {
        return actionTextBackground;
    }

    public List<ActionText> getActionTexts() {
        return actionTexts;
    }

    /**
     * Derived from is_open: any value other than 0 counts as open.
     */
    public boolean isOpen() {
        // Example: an is_open of 1 or -1 gives true, and 0 or a missing key gives false.
        return isOpen != 0;
    }

    /**
     * One label of a restaurant card. color and background are color strings such as "#RRGGBB".
     */
    public static class ActionText {

        /**
         * All three strings are null when absent, so any color parsing must cope with null.
         */
        @SerializedName("text")
        @Expose
        private String text;
        @SerializedName("color")
        @Expose
        private String color;
        @SerializedName("background")
        @Expose
        private String background;

        public String getText() {
            return text;
        }

        public String getColor() {
            return color;
        }

        public String getBackground() {
            return background;
        }
    }

    /**
     * image is a file name under the restaurant upload folder; animation names a raw Lottie
     * resource (lower-cased, spaces as underscores).
     */
    public static class Award {

        /**
         * Only the file name is kept, so the full image location is built by whoever loads it.
         */
        @SerializedName("image")
        @Expose
        private String image;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("animation")
        @Expose
        private String animation;

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getAnimation() {
            return animation;
        }
    }

    public static class Cuisines {

        /**
         * Only the cuisine name is parsed; Gson ignores any other keys of each cuisine object.
         */
        @SerializedName("name")
        @Expose
        private String name;

        public String getName() {
            return name;
        }
    }
}

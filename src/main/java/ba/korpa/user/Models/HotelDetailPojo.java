/*
 * Gson model of the restaurant detail answer: status, message and a list of restaurant records,
 * each with contact details, location, opening hours for weekdays, weekends and Sundays, menu
 * options, awards and market categories. Booleans and numbers default to false or 0, and strings
 * and lists to null, when a key is missing, so an absent flag such as check_stock reads as off.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the restaurant detail request. The screen shows the first restaurant.
 */
public class HotelDetailPojo {

    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null or empty when nothing was found, so reading the first element needs a size check.
     */
    @SerializedName("restaurants")
    @Expose
    private List<Restaurants> restaurants;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Restaurants> getRestaurants() {
        return restaurants;
    }

    /**
     * Details of one restaurant. Times are "HH:mm"; additional_time is minutes as text.
     */
    public static class Restaurants {

        /**
         * A JSON number read into a long; a missing id reads as 0.
         */
        @SerializedName("id")
        @Expose
        private long id;
        @SerializedName("name")
        @Expose
        private String name;
        /**
         * Phone and address are kept as the server sends them.
         */
        @SerializedName("phone")
        @Expose
        private String phone;
        @SerializedName("address")
        @Expose
        private String address;
        /**
         * Banner image reference as sent; no base URL is part of this model.
         */
        @SerializedName("banner")
        @Expose
        private String banner;
        /**
         * Rating as a double; 0 when missing, which cannot be told apart from a real zero.
         */
        @SerializedName("rating")
        @Expose
        private double rating;
        /**
         * Numbers here, unlike the text lat and lng of HomeHeaderResponseV2.City.
         */
        @SerializedName("latitude")
        @Expose
        private double latitude;
        @SerializedName("longitude")
        @Expose
        private double longitude;
        /**
         * terms and action_text are free text, null when missing.
         */
        @SerializedName("terms")
        @Expose
        private String terms;
        @SerializedName("action_text")
        @Expose
        private String actionText;
        /**
         * Read through shouldCheckStock rather than a get or is getter.
         */
        @SerializedName("check_stock")
        @Expose
        private boolean checkStock;
        /**
         * 0 when missing, which counts as not above 0.
         */
        @SerializedName("categories_level")
        @Expose
        private int categoriesLevel;
        @SerializedName("parental_control")
        @Expose
        private boolean parentalControl;
        /**
         * Integer.parseInt on it gives 15 for "15" but throws on null, on an empty value or on "15
         * min".
         */
        @SerializedName("additional_time")
        @Expose
        private String additionalTime;
        @SerializedName("additional_time_message")
        @Expose
        private String additionalTimeMessage;
        /**
         * Int mode as sent; 0 when missing.
         */
        @SerializedName("rush_mode")
        @Expose
        private int rushMode;
        /**
         * Cuisines reuse Restaurant.Cuisines, as FavResResponse does.
         */
        @SerializedName("cuisines")
        @Expose
        private List<Restaurant.Cuisines> cuisines;
        /**
         * Discount and travel time are text as sent, not numbers.
         */
        @SerializedName("discount")
        @Expose
        private String discount;
        @SerializedName("travel_time")
        @Expose
        private String travelTime;
        /**
         * Three opening and closing pairs, for weekdays, weekends and Sunday, each null on its own
         * when missing. A closing time earlier than the opening time, such as "22:00" to "02:00",
         * is not flagged here.
         */
        @SerializedName("opening_time")
        @Expose
        private String openingTime;
        @SerializedName("closing_time")
        @Expose
        private String closingTime;
        @SerializedName("opening_time_weekend")
        @Expose
        private String openingTimeWeekend;
        @SerializedName("closing_time_weekend")
        @Expose
        private String closingTimeWeekend;
        @SerializedName("opening_time_sunday")
        @Expose
        private String openingTimeSunday;
        @SerializedName("closing_time_sunday")
        @Expose
        private String closingTimeSunday;
        /**
         * Ints as sent; a missing is_open or is_favourite reads as 0.
         */
        @SerializedName("is_open")
        @Expose
        private int isOpen;
        @SerializedName("is_favourite")
        @Expose
        private int isFavourite;
        /**
         * Null when the restaurant has no awards key.
         */
        @SerializedName("awards")
        @Expose
        private List<Award> awards;
        /**
         * Market categories, read together with categories_level.
         */
        @SerializedName("categories")
        @Expose
        private List<Category> categories;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }

        public String getBanner() {
            return banner;
        }

        public double getRating() {
            return rating;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getTerms() {
            return terms;
        }

        public String getActionText() {
            return actionText;
        }

        public boolean shouldCheckStock() {
            return checkStock;
        }

        public int getCategoriesLevel() {
            return categoriesLevel;
        }

        /**
         * isParentalControl reads parental_control and is false when the key is missing.
         */
        public boolean isParentalControl() {
            return parentalControl;
        }

        public String getAdditionalTime() {
            return additionalTime;
        }

        public String getAdditionalTimeMessage() {
            return additionalTimeMessage;
        }

        public int getRushMode() {
            return rushMode;
        }

        public List<Restaurant.Cuisines> getCuisines() {
            return cuisines;
        }

        public String getDiscount() {
            return discount;
        }

        public String getTravelTime() {
            return travelTime;
        }

        public String getOpeningTime() {
            return openingTime;
        }

        public String getClosingTime() {
            return closingTime;
        }

        public String getOpeningTimeWeekend() {
            return openingTimeWeekend;
        }

        public String getClosingTimeWeekend() {
            return closingTimeWeekend;
        }

        public String getOpeningTimeSunday() {
            return openingTimeSunday;
        }

        public String getClosingTimeSunday() {
            return closingTimeSunday;
        }

        public int getIsOpen() {
            return isOpen;
        }

        public int getIsFavourite() {
            return isFavourite;
        }

        public List<Award> getAwards() {
            return awards;
        }

        public List<Category> getCategories() {
            return categories;
        }

        /**
         * An award shown for the restaurant, made of an image, a name and description text.
         */
        public static class Award {

            @SerializedName("image")
            @Expose
            private String image;
            @SerializedName("name")
            @Expose
            private String name;
            @SerializedName("description")
            @Expose
            private String description;

            public String getImage() {
                return image;
            }

            public String getName() {
                return name;
            }

            public String getDescription() {
                return description;
            }
        }

        /**
         * A market category; categories_level above 0 means the menu is loaded per category.
         */
        public static class Category {

            /**
             * A long id, while category ids in the menu model are text, so converting between them
             * needs parsing.
             */
            @SerializedName("id")
            @Expose
            private long id;
            @SerializedName("category_name")
            @Expose
            private String categoryName;

            public long getId() {
                return id;
            }

            public String getCategoryName() {
                return categoryName;
            }
        }
    }
}

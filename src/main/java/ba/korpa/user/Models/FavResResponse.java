/*
 * Gson model of the favourites answer: a status flag and a list of favourite restaurants, each
 * with the summary fields a restaurant row shows. Getter names follow the JSON keys rather than
 * the Java field names.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavResResponse {

    /**
     * A primitive, so a missing key reads as false, the same as a failed request.
     */
    @SerializedName("status")
    @Expose
    private boolean status;
    /**
     * Null, not empty, when favourite_list is absent, so callers check before iterating.
     */
    @SerializedName("favourite_list")
    @Expose
    private List<FavouriteList> favouriteList;

    public boolean getStatus() {
        return status;
    }

    public List<FavouriteList> getFavourite_list() {
        return favouriteList;
    }

    public static class FavouriteList {

        @SerializedName("restaurant_id")
        @Expose
        private long restaurantId;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("image")
        @Expose
        private String image;
        /**
         * Reuses Restaurant.Cuisines, so favourites and restaurant lists share one cuisine type.
         */
        @SerializedName("cuisines")
        @Expose
        private List<Restaurant.Cuisines> cuisines;
        @SerializedName("rating")
        @Expose
        private double rating;
        @SerializedName("travel_time")
        @Expose
        private String travelTime;
        @SerializedName("discount")
        @Expose
        private String discount;
        /**
         * Kept as the server's integer flag; a missing key reads as 0.
         */
        @SerializedName("is_open")
        @Expose
        private int isOpen;

        public long getRestaurant_id() {
            return restaurantId;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public List<Restaurant.Cuisines> getCuisines() {
            return cuisines;
        }

        public double getRating() {
            return rating;
        }

        public String getTravel_time() {
            return travelTime;
        }

        public String getDiscount() {
            return discount;
        }

        public int getIs_open() {
            return isOpen;
        }
    }
}

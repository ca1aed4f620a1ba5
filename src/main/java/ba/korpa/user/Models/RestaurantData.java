/*
 * Four strings with plain getters and setters. The id stays a string here, unlike the long id of
 * Restaurant, so comparing the two needs a conversion.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The restaurant a cart belongs to: parsed from restaurant_detail of the menu answer, stored with
 * the cart by DbStorage and read back from it (hence the setters and the no-arg constructor).
 */
public class RestaurantData {

    @SerializedName("restaurant_id")
    @Expose
    private String restaurantId;
    @SerializedName("restaurant_name")
    @Expose
    private String restaurantName;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("image")
    @Expose
    private String image;

    /**
     * Allows an empty instance that the setters then fill; every field starts as null until it is
     * set.
     */
    public RestaurantData() {
    }

    public String getRestaurant_id() {
        return restaurantId;
    }

    public String getRestaurant_name() {
        return restaurantName;
    }

    public String getAddress() {
        return address;
    }

    public String getImage() {
        return image;
    }

    /**
     * Only assigns the id and checks nothing against the other fields, so a caller switching
     * restaurant must set all four.
     */
    public void setRestaurant_id(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public void setRestaurant_name(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

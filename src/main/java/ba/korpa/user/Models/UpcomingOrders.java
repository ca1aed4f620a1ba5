/*
 * Gson model of one unfinished order: its request id, restaurant, bill, order time and ordered
 * items. The fields are filled from the JSON keys in @SerializedName and read through getters that
 * keep the JSON's underscore spelling.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of an order that is not finished yet.
 */
public class UpcomingOrders {

    @SerializedName("request_id")
    @Expose
    private String requestId;
    @SerializedName("restaurant_name")
    @Expose
    private String restaurantName;
    @SerializedName("restaurant_image")
    @Expose
    private String restaurantImage;
    @SerializedName("restaurant_address")
    @Expose
    private String restaurantAddress;
    /**
     * The bill and the order time stay raw strings; any formatting or number parsing is left to
     * whoever reads them.
     */
    @SerializedName("bill_amount")
    @Expose
    private String billAmount;
    @SerializedName("ordered_on")
    @Expose
    private String orderedOn;
    @SerializedName("item_list")
    @Expose
    private List<ItemList> itemList;

    public String getRequest_id() {
        return requestId;
    }

    public String getRestaurant_name() {
        return restaurantName;
    }

    public String getRestaurant_image() {
        return restaurantImage;
    }

    public String getRestaurant_address() {
        return restaurantAddress;
    }

    public String getBill_amount() {
        return billAmount;
    }

    public String getOrdered_on() {
        return orderedOn;
    }

    public List<ItemList> getItem_list() {
        return itemList;
    }
}

/*
 * Gson model for the running-orders response: a status flag plus a list of OrderStatus entries,
 * each summarising one order and its items. Fields are filled by Gson through reflection and
 * exposed only through getters; there are no setters.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the user's running orders.
 */
public class CurrentOrderPojo {

    /**
     * A primitive, so it reads false when the key is absent.
     */
    @SerializedName("status")
    @Expose
    private boolean status;
    /**
     * Null when the response has no order_status key.
     */
    @SerializedName("order_status")
    @Expose
    private List<OrderStatus> orderStatus;

    public boolean getStatus() {
        return status;
    }

    public List<OrderStatus> getOrderStatus() {
        return orderStatus;
    }

    /**
     * One running order. ordered_time is "yyyy-MM-dd HH:mm:ss".
     */
    public static class OrderStatus {

        /**
         * Numeric fields default to 0 when their key is missing from the JSON.
         */
        @SerializedName("request_id")
        @Expose
        private int requestId;
        @SerializedName("status")
        @Expose
        private int status;
        @SerializedName("restaurant_name")
        @Expose
        private String restaurantName;
        @SerializedName("restaurant_image")
        @Expose
        private String restaurantImage;
        @SerializedName("item_count")
        @Expose
        private int itemCount;
        /**
         * Kept as the string the server sent; no parsing happens here.
         */
        @SerializedName("bill_amount")
        @Expose
        private String billAmount;
        @SerializedName("ordered_time")
        @Expose
        private String orderedTime;
        /**
         * Declared as ArrayList, so Gson builds an ArrayList directly; null when item_list is
         * absent.
         */
        @SerializedName("item_list")
        @Expose
        private ArrayList<ItemList> itemList;

        public int getRequestId() {
            return requestId;
        }

        public int getStatus() {
            return status;
        }

        public String getRestaurantName() {
            return restaurantName;
        }

        public String getRestaurantImage() {
            return restaurantImage;
        }

        public int getItemCount() {
            return itemCount;
        }

        public String getBillAmount() {
            return billAmount;
        }

        public String getOrderedTime() {
            return orderedTime;
        }

        public ArrayList<ItemList> getItem_list() {
            return itemList;
        }
    }
}

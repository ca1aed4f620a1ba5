/*
 * Holds one finished order as Gson parses it: restaurant details, delivery address, total, order
 * time, numeric status with its last status change, an invoice link and the ordered ItemList
 * lines. Getters return the parsed values unchanged, and times and amounts stay strings for the
 * screens to format.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a finished order. ordered_on is "yyyy-MM-dd HH:mm"; status 7 delivered, 9 and
 * 10 cancelled.
 */
public class PastOrders {

    @SerializedName("request_id")
    @Expose
    private String requestId;
    @SerializedName("restaurant_id")
    @Expose
    private String restaurantId;
    @SerializedName("restaurant_name")
    @Expose
    private String restaurantName;
    @SerializedName("restaurant_image")
    @Expose
    private String restaurantImage;
    @SerializedName("restaurant_address")
    @Expose
    private String restaurantAddress;
    @SerializedName("delivery_address")
    @Expose
    private String deliveryAddress;
    /**
     * item_total is kept as text, so any arithmetic must parse it first and handle a null or blank
     * value.
     */
    @SerializedName("item_total")
    @Expose
    private String itemTotal;
    @SerializedName("ordered_on")
    @Expose
    private String orderedOn;
    /**
     * A primitive int: an order without a status key reads as 0, which is none of the codes listed
     * for this class.
     */
    @SerializedName("status")
    @Expose
    private int status;
    /**
     * Null when the answer omits status_history, so getStatus_history() needs a null check before
     * getDetail is called.
     */
    @SerializedName("status_history")
    @Expose
    private StatusHistory statusHistory;
    @SerializedName("invoice_url")
    @Expose
    private String invoiceUrl;
    @SerializedName("invoice_url_title")
    @Expose
    private String invoiceUrlTitle;
    /**
     * Each entry is an ItemList, which is Parcelable, so the lines can be handed to another screen
     * as they are.
     */
    @SerializedName("item_list")
    @Expose
    private List<ItemList> itemList;

    public String getRequest_id() {
        return requestId;
    }

    public String getRestaurant_id() {
        return restaurantId;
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

    public String getDelivery_address() {
        return deliveryAddress;
    }

    public String getItem_total() {
        return itemTotal;
    }

    public String getOrdered_on() {
        return orderedOn;
    }

    public int getStatus() {
        return status;
    }

    public StatusHistory getStatus_history() {
        return statusHistory;
    }

    public String getInvoice_url() {
        return invoiceUrl;
    }

    public String getInvoice_url_title() {
        return invoiceUrlTitle;
    }

    public List<ItemList> getItem_list() {
        return itemList;
    }

    /**
     * Last status change of the order; detail holds the cancellation reason text.
     */
    public static class StatusHistory {

        @SerializedName("detail")
        @Expose
        private String detail;

        public String getDetail() {
            return detail;
        }
    }
}

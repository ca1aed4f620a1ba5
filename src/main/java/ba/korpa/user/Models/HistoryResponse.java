/*
 * Gson model of an order history page: a status string plus separate lists of past and upcoming
 * orders.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of order history. status arrives as a string ("true"/"false").
 */
public class HistoryResponse {

    /**
     * Compare it as text, for example "true".equals(status); a missing key gives null.
     */
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Each list is null when its key is absent.
     */
    @SerializedName("past_orders")
    @Expose
    private List<PastOrders> pastOrders;
    @SerializedName("upcoming_orders")
    @Expose
    private List<UpcomingOrders> upcomingOrders;

    public String getStatus() {
        return status;
    }

    public List<PastOrders> getPast_orders() {
        return pastOrders;
    }

    public List<UpcomingOrders> getUpcoming_orders() {
        return upcomingOrders;
    }
}

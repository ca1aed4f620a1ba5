/*
 * The caller builds this through the setters, and Gson serializes it into the rating body. It has
 * no getters, so the values are only ever read back through its JSON.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON body of the order rating request. Every value is sent as text, e.g. ratings "4.5" and tip
 * "0.0".
 */
public class RatingRequest {

    @SerializedName("request_id")
    @Expose
    private String requestId;
    @SerializedName("restaurant_feedback")
    @Expose
    private String restaurantFeedback;
    @SerializedName("restaurant_rating")
    @Expose
    private String restaurantRating;
    @SerializedName("delivery_boy_rating")
    @Expose
    private String deliveryBoyRating;
    @SerializedName("delivery_boy_tip")
    @Expose
    private String deliveryBoyTip;

    public void setRequest_id(String requestId) {
        this.requestId = requestId;
    }

    public void setRestaurant_feedback(String restaurantFeedback) {
        this.restaurantFeedback = restaurantFeedback;
    }

    public void setRestaurant_rating(String restaurantRating) {
        this.restaurantRating = restaurantRating;
    }

    public void setDelivery_boy_rating(String deliveryBoyRating) {
        this.deliveryBoyRating = deliveryBoyRating;
    }

    /**
     * The tip is text like the ratings, so the caller formats it before setting it. An unset field
     * stays null, and by default Gson leaves null fields out of the JSON.
     */
    public void setDelivery_boy_tip(String deliveryBoyTip) {
        this.deliveryBoyTip = deliveryBoyTip;
    }
}

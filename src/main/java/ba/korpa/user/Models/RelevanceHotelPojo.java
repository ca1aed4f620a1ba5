/*
 * Holds a list of Restaurant entries with a title, message and boolean status, decoded by Gson
 * from JSON; the accessors only read or replace fields.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RelevanceHotelPojo {


    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("message")
    @Expose
    private String message;
    /**
     * false when the key is absent.
     */
    @SerializedName("status")
    @Expose
    private boolean status;
    /**
     * Stays null, not empty, if "restaurants" is absent; setRestaurants stores the passed list
     * itself.
     */
    @SerializedName("restaurants")
    @Expose
    private List<Restaurant> restaurants = null;

    public String getMessage() {
        return message;
    }

    public List<Restaurant> getRestaurants() {
        return restaurants;
    }

    public boolean getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRestaurants(List<Restaurant> restaurants) {
        this.restaurants = restaurants;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

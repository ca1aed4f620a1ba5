/*
 * Holds one credit log entry deserialized by Gson: ids, a numeric type, the amount and cost_to
 * values, a restaurant id, a comment and timestamps kept as raw strings.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreditLogItem {
    /**
     * Long ids leave room beyond the int range; zero when the key is absent.
     */
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("user_id")
    @Expose
    private long userId;
    /**
     * Integer code returned unchanged; nothing here interprets it.
     */
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("amount")
    @Expose
    private double amount;
    /**
     * Double kept apart from amount; no arithmetic ties the two together.
     */
    @SerializedName("cost_to")
    @Expose
    private double costTo;
    /**
     * Zero when the key is absent.
     */
    @SerializedName("restaurant_id")
    @Expose
    private long restaurantId;
    @SerializedName("comment")
    @Expose
    private String comment;
    /**
     * Raw timestamp string; no date parsing happens here.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    /**
     * Also a raw string, null when absent.
     */
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getCostTo() {
        return costTo;
    }

    public void setCostTo(double costTo) {
        this.costTo = costTo;
    }

    public long getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(long restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

}

/*
 * Result of a rating call decoded with Gson: a boolean status, false when the key is absent, and a
 * message.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.SerializedName;

public class RatingResponse {
    @SerializedName("status")
    private boolean status;
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public boolean isStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}

/*
 * Public-field result of removing a saved card: success flag, message and card id.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.SerializedName;

public class RemoveSavedCardResponse {
    @SerializedName("success")
    public boolean success;
    @SerializedName("message")
    public String message;
    @SerializedName("cardId")
    public long cardId;
}

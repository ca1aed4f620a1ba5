/*
 * Mixes public fields, read directly, with private amount and orderId behind accessors. The
 * setters let the caller replace what Gson parsed with the values it sent.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the card transaction request, posted on the EventBus by Repository. status "approved"
 * (any case) lets the card form open; client_secret starts the provider payment and
 * saved_monri_tokens are the cards the user can pay with. Repository overwrites amount and
 * order_id with the values it sent.
 */
public class MonriTransactionResponse {
    @SerializedName("status")
    public String status;
    @SerializedName("message")
    public String message;
    @SerializedName("client_secret")
    public String clientSecret;
    /**
     * Null when the answer has no saved_monri_tokens key; each entry parses as a SavedCard.
     */
    @SerializedName("saved_monri_tokens")
    public List<SavedCard> savedMonriTokens;

    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("order_id")
    @Expose
    private String orderId;

    public String getAmount() {
        return amount;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Overwrites whatever Gson parsed for amount, so after this call getAmount returns the
     * caller's value.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}

/*
 * Holds a premium order result decoded from JSON: a boolean status, a message, a provider name, an
 * order id and an amount.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PremiumOrderResponse {

    /**
     * A missing key decodes as false, the same value as an explicit failure.
     */
    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("provider")
    @Expose
    private String provider;
    @SerializedName("order_id")
    @Expose
    private String orderId;
    /**
     * Kept as the String sent, so any arithmetic needs the caller to parse it first.
     */
    @SerializedName("amount")
    @Expose
    private String amount;

    public String getAmount() {
        return amount;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProvider() {
        return provider;
    }

    public boolean isStatus() {
        return status;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Labels the output "PremiumOrderPojo" and leaves orderId unquoted while message, provider
        // and amount are quoted; a null orderId prints as null, a null message as 'null'.
        return "PremiumOrderPojo{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", provider='" + provider + '\'' +
                ", orderId=" + orderId +
                ", amount='" + amount + '\'' +
                '}';
    }
}

/*
 * Two public fields filled by Gson. success stays false when the answer omits it, so a missing
 * flag reads as a failure.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to the card payment confirmation, posted on the EventBus by Repository. Fields are
 * public and read directly; message explains a failure.
 */
public class MonriPaymentConfirmationResponse {
    @SerializedName("success")
    public boolean success;
    @SerializedName("message")
    public String message;
}

/*
 * A read-only answer to placing an order. payment_type stays a string to compare with "1", "2" or
 * "3", while is_paid is an int flag compared with 1.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the place-order answer. payment_type "1" cash, "2" online, "3" other
 * completed; is_paid 1 when an online order needs no further payment.
 */
public class SendOrderPojo {

    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * A long that defaults to 0 when the key is missing from the answer.
     */
    @SerializedName("order_id")
    @Expose
    private long orderId;
    @SerializedName("payment_type")
    @Expose
    private String paymentType;
    /**
     * A missing is_paid key reads as 0, the same as an unpaid order.
     */
    @SerializedName("is_paid")
    @Expose
    private int isPaid;
    /**
     * payment_provider is plain text and null when absent.
     */
    @SerializedName("payment_provider")
    @Expose
    private String paymentProvider;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public String getPaymentProvider() {
        return paymentProvider;
    }
}

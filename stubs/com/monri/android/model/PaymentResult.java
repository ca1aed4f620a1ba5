// Stand-in for the Monri Android SDK's PaymentResult (com.monri.android.model), written from the app's callers.
package com.monri.android.model;

import java.io.Serializable;

/**
 * The outcome of one payment. The app sends it to its server as JSON (Gson), so its field is what
 * that JSON holds: the status, "approved" or "declined".
 */
public class PaymentResult implements Serializable {
    private final String status;

    public PaymentResult(String status) {
        this.status = status;
    }
}

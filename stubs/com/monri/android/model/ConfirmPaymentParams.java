// Stand-in for the Monri Android SDK's ConfirmPaymentParams (com.monri.android.model), written from the app's callers.
package com.monri.android.model;

/**
 * Everything one payment confirmation needs: the transaction's client secret, the payment method
 * and the transaction fields.
 */
public class ConfirmPaymentParams {
    private final String clientSecret;
    private final PaymentMethodParams paymentMethod;
    private final TransactionParams transaction;

    private ConfirmPaymentParams(String clientSecret, PaymentMethodParams paymentMethod, TransactionParams transaction) {
        this.clientSecret = clientSecret;
        this.paymentMethod = paymentMethod;
        this.transaction = transaction;
    }

    public static ConfirmPaymentParams create(String clientSecret, PaymentMethodParams paymentMethod, TransactionParams transaction) {
        return new ConfirmPaymentParams(clientSecret, paymentMethod, transaction);
    }
}

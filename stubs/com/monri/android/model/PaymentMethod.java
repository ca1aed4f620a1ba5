// Stand-in for the Monri Android SDK's PaymentMethod (com.monri.android.model), written from the app's callers.
package com.monri.android.model;

/**
 * What a payment is made with: a new card (Card) or a saved card token (SavedCard).
 */
public interface PaymentMethod {
    PaymentMethodParams toPaymentMethodParams();
}

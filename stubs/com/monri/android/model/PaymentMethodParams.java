// Stand-in for the Monri Android SDK's payment method parameters (com.monri.android.model), written from the app's callers.
package com.monri.android.model;

import java.util.Map;

/**
 * The payment method in the form a payment confirmation carries it: a type and its fields.
 */
public class PaymentMethodParams {
    private final String type;
    private final Map<String, String> data;

    public PaymentMethodParams(String type, Map<String, String> data) {
        this.type = type;
        this.data = data;
    }
}

// Stand-in for the Monri Android SDK's TransactionParams (com.monri.android.model), written from the app's callers.
package com.monri.android.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra transaction fields (e.g. "order_info") and the customer, built by chained set calls.
 */
public class TransactionParams {
    private final Map<String, String> data = new HashMap<>();
    private CustomerParams customerParams;

    private TransactionParams() {
    }

    public static TransactionParams create() {
        return new TransactionParams();
    }

    public TransactionParams set(String key, String value) {
        data.put(key, value);
        return this;
    }

    public TransactionParams set(CustomerParams customerParams) {
        this.customerParams = customerParams;
        return this;
    }
}

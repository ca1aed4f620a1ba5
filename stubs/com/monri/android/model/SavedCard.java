// Stand-in for the Monri Android SDK's SavedCard (com.monri.android.model), written from the app's callers.
package com.monri.android.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A card stored earlier, paid with by its token; the CVV may be empty.
 */
public class SavedCard implements PaymentMethod {
    private final String panToken;
    private final String cvv;

    public SavedCard(String panToken, String cvv) {
        this.panToken = panToken;
        this.cvv = cvv;
    }

    @Override
    public PaymentMethodParams toPaymentMethodParams() {
        Map<String, String> data = new HashMap<>();
        data.put("pan_token", panToken);
        data.put("cvv", cvv);
        return new PaymentMethodParams("saved_card", data);
    }
}

// Stand-in for the Monri Android SDK's Card (com.monri.android.model), written from the app's callers.
package com.monri.android.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A newly entered card, as CardMultilineWidget.getCard returns it after validation.
 */
public class Card implements PaymentMethod {
    private final String number;
    private final int expMonth;
    private final int expYear;
    private final String cvc;
    private boolean tokenizePan;

    public Card(String number, int expMonth, int expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public String getNumber() {
        return number;
    }

    public void setTokenizePan(boolean tokenizePan) {
        this.tokenizePan = tokenizePan;
    }

    /**
     * The brand read from the number's leading digits, e.g. "Visa" for 4111111111111111.
     */
    public String getBrand() {
        int two = prefix(2);
        int three = prefix(3);
        int four = prefix(4);
        if (number.startsWith("4")) {
            return "Visa";
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return "MasterCard";
        } else if (two == 34 || two == 37) {
            return "American Express";
        } else if (four == 6011 || two == 65 || (three >= 644 && three <= 649)) {
            return "Discover";
        } else if (four >= 3528 && four <= 3589) {
            return "JCB";
        } else if ((three >= 300 && three <= 305) || two == 36 || two == 38) {
            return "Diners Club";
        }
        return "Unknown";
    }

    private int prefix(int length) {
        return number.length() < length ? -1 : Integer.parseInt(number.substring(0, length));
    }

    @Override
    public PaymentMethodParams toPaymentMethodParams() {
        Map<String, String> data = new HashMap<>();
        data.put("pan", number);
        // Expiry as YYMM, e.g. December 2030 gives 3012.
        data.put("expiration_date", String.format("%02d%02d", expYear % 100, expMonth));
        data.put("cvv", cvc);
        data.put("tokenize_pan", String.valueOf(tokenizePan));
        return new PaymentMethodParams("card", data);
    }
}

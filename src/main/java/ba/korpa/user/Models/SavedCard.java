/*
 * Four read-only values parsed by Gson. id is a long and defaults to 0 when absent, and the
 * strings default to null.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a card saved with the payment provider. masked_pan is the masked number shown
 * to the user (its first six characters are the BIN); card_type is e.g. "visa" or "master".
 */
public class SavedCard {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("card_token")
    @Expose
    private String cardToken;
    @SerializedName("card_type")
    @Expose
    private String cardType;
    /**
     * Taking the BIN means taking the first six characters, so a null value or one shorter than
     * six characters must be checked first.
     */
    @SerializedName("masked_pan")
    @Expose
    private String maskedPan;

    public long getId() {
        return id;
    }

    public String getCardToken() {
        return cardToken;
    }

    public String getCardType() {
        return cardType;
    }

    public String getMaskedPan() {
        return maskedPan;
    }
}

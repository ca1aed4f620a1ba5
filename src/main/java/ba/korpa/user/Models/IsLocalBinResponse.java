/*
 * A single public flag that callers read directly; Gson leaves it false when the answer omits
 * show_cvv.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the card BIN check. show_cvv true means the payment must ask for the CVV first.
 */
public class IsLocalBinResponse {
    @SerializedName("show_cvv")
    public boolean show_cvv;
}

/*
 * Wraps a credit log response: Gson maps the status flag and the "data" array into a list of
 * CreditLogItem entries.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CreditLogPojo {
    @SerializedName("status")
    @Expose
    private boolean status;
    /**
     * The field name differs from the JSON key "data"; the list is null when that key is absent.
     */
    @SerializedName("data")
    @Expose
    private List<CreditLogItem> creditLogItems;

    public List<CreditLogItem> getCreditLogItems() {
        return creditLogItems;
    }

    public void setCreditLogItems(List<CreditLogItem> creditLogItems) {
        this.creditLogItems = creditLogItems;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}

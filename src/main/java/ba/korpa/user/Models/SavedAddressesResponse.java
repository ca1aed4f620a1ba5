/*
 * Gson model of the saved addresses list: a status flag plus the Address entries in data, null
 * rather than empty when the key is missing.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SavedAddressesResponse {

    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("data")
    @Expose
    private List<Address> data;

    public boolean getStatus() {
        return status;
    }

    public List<Address> getData() {
        return data;
    }
}

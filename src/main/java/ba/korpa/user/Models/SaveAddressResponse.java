/*
 * Gson model of the save-address answer: a status flag, a message and the stored Address in data,
 * which is null when the answer has no data.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SaveAddressResponse {

    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private Address data;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Address getData() {
        return data;
    }
}

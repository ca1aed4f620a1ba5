/*
 * Maps a JSON reply about a one-time code: a status flag, a numeric error code, a message, the
 * code itself and a new-user marker.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OtpPojo {

    @SerializedName("status")
    @Expose
    private boolean status;

    /**
     * Stays 0 when the reply has no error_code key, because Gson leaves missing primitives at
     * their defaults.
     */
    @SerializedName("error_code")
    @Expose
    private int errorCode;

    @SerializedName("message")
    @Expose
    private String message;

    @Expose
    @SerializedName("otp")
    private String otp;

    /**
     * Kept as a String, so callers compare text, and it is null when the key is absent.
     */
    @Expose
    @SerializedName("is_new_user")
    private String isNewUser;

    public int getErrorCode() {
        return errorCode;
    }

    public String getIs_new_user() {
        return isNewUser;
    }

    public String getMessage() {
        return message;
    }

    public String getOtp() {
        return otp;
    }

    public boolean getStatus() {
        return status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setIs_new_user(String isNewUser) {
        this.isNewUser = isNewUser;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

}

/*
 * Holds a success flag and a message that Gson fills from the JSON keys "success" and "message".
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.SerializedName;

public class OnBankartSuccess {
    @SerializedName("message")
    public String message;
    @SerializedName("success")
    public boolean success;
    public OnBankartSuccess(){

    }
    public OnBankartSuccess(boolean success){
        this.success=success;
    }
}

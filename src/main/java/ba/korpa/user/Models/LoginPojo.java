/*
 * Holds one sign-in or sign-up answer as Gson fills it, and every getter returns the parsed value
 * unchanged. Text keys missing from the JSON read as null and numeric keys as 0 or 0.0. status is
 * a JSON boolean, while isrefentered is an int flag.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the sign-in / sign-up answer.
 */
public class LoginPojo {

    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Parsed as an int, so the JSON value must be a whole number that fits in 32 bits, or Gson
     * fails the whole parse.
     */
    @SerializedName("authid")
    @Expose
    private int authid;
    @SerializedName("authtoken")
    @Expose
    private String authtoken;
    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("profile_image")
    @Expose
    private String profileImage;
    /**
     * walletamount and discount are doubles, so amounts like 12.5 keep their fraction; Gson's
     * reader also accepts a quoted number such as "12.5" here.
     */
    @SerializedName("walletamount")
    @Expose
    private double walletamount;
    @SerializedName("referralcode")
    @Expose
    private String referralcode;
    /**
     * Declared as an int rather than a boolean, so the JSON must send a number; a true/false value
     * would fail the parse.
     */
    @SerializedName("isrefentered")
    @Expose
    private int isrefentered;
    @SerializedName("discount")
    @Expose
    private double discount;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getAuthid() {
        return authid;
    }

    public String getAuthtoken() {
        return authtoken;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public double getWalletamount() {
        return walletamount;
    }

    public String getReferralcode() {
        return referralcode;
    }

    public int getIsrefentered() {
        return isrefentered;
    }

    public double getDiscount() {
        return discount;
    }
}

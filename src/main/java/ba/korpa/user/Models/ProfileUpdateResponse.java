/*
 * Holds the reply to a profile update: a message, a status string, and an UpdateData object
 * carrying the user's record, with id, contact details, tokens, referral values and timestamps.
 * The fields carry @SerializedName but no @Expose, so a Gson instance configured to require
 * @Expose would leave all of them unset. UpdateData is an inner, non-static class, so each
 * instance is tied to an enclosing ProfileUpdateResponse.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.SerializedName;

public class ProfileUpdateResponse{

    @SerializedName("data")
    private UpdateData data;

    @SerializedName("message")
    private String message;

    /**
     * status is a String here, so checks must compare its text; a missing key leaves it null.
     */
    @SerializedName("status")
    private String status;

    public UpdateData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }


    public String getStatus() {
        return status;
    }

    public void setData(UpdateData data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Being non-static, it can only be created outside this class through an outer instance, as in
     * response.new UpdateData().
     */
    public class UpdateData{

        @SerializedName("phone")
        private String phone;

        @SerializedName("device_type")
        private String deviceType;

        @SerializedName("profile_image")
        private String profileImage;

        /**
         * The key is the camelCase "authToken", unlike the snake_case keys around it, and must be
         * matched exactly as written.
         */
        @SerializedName("authToken")
        private String authToken;

        @SerializedName("password")
        private String password;

        /**
         * An int, so an absent key leaves 0.
         */
        @SerializedName("id")
        private int id;

        @SerializedName("referral_code")
        private String referralCode;

        @SerializedName("updated_at")
        private String updatedAt;

        @SerializedName("email")
        private String email;

        @SerializedName("device_token")
        private String deviceToken;

        @SerializedName("name")
        private String name;

        @SerializedName("created_at")
        private String createdAt;

        /**
         * Kept as the String sent; no number parsing happens here.
         */
        @SerializedName("referral_amount")
        private String referralAmount;

        @SerializedName("otp")
        private String otp;

        @SerializedName("login_type")
        private String loginType;

        public String getAuthToken() {
            return authToken;
        }

        /**
         * The accessors use underscore names that mirror the JSON keys while the fields are
         * camelCase; for example getCreated_at returns createdAt, which is filled from
         * "created_at".
         */
        public String getCreated_at() {
            return createdAt;
        }

        public String getDevice_token() {
            return deviceToken;
        }

        public String getDevice_type() {
            return deviceType;
        }

        public String getEmail() {
            return email;
        }

        public int getId() {
            return id;
        }

        public String getLogin_type() {
            return loginType;
        }

        public String getName() {
            return name;
        }

        public String getOtp() {
            return otp;
        }

        public String getPassword() {
            return password;
        }

        public String getPhone() {
            return phone;
        }

        public String getProfile_image() {
            return profileImage;
        }

        public String getReferral_amount() {
            return referralAmount;
        }

        public String getReferral_code() {
            return referralCode;
        }

        public String getUpdated_at() {
            return updatedAt;
        }

        public void setAuthToken(String authToken) {
            this.authToken = authToken;
        }

        public void setCreated_at(String created_at) {
            this.createdAt = created_at;
        }

        public void setDevice_token(String device_token) {
            this.deviceToken = device_token;
        }

        public void setDevice_type(String device_type) {
            this.deviceType = device_type;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLogin_type(String login_type) {
            this.loginType = login_type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOtp(String otp) {
            this.otp = otp;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setProfile_image(String profile_image) {
            this.profileImage = profile_image;
        }

        public void setReferral_amount(String referral_amount) {
            this.referralAmount = referral_amount;
        }

        public void setReferral_code(String referral_code) {
            this.referralCode = referral_code;
        }

        public void setUpdated_at(String updated_at) {
            this.updatedAt = updated_at;
        }
    }
}

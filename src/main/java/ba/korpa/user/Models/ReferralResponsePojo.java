/*
 * Referral reply decoded by Gson: a boolean status and a nested Data object carrying the referral
 * title, description, code, share link and share link title. Data is static so Gson can create it
 * without an outer instance, and all members are plain accessors.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReferralResponsePojo {

    @SerializedName("status")
    @Expose

    private boolean status;
    /**
     * null when the JSON has no "data" key, so callers must check it before calling getCode or the
     * other Data getters.
     */
    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Named getStatus rather than isStatus; returns false when the key is absent.
     */
    public boolean getStatus() {
        return status;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public static class Data {


        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("code")
        @Expose
        private String code;
        /**
         * The link and its title arrive as separate strings, and nothing here joins them.
         */
        @SerializedName("share_link")
        @Expose
        private String shareLink;
        @SerializedName("share_link_title")
        @Expose
        private String shareLinkTitle;

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public String getShareLink() {
            return shareLink;
        }

        public String getShareLinkTitle() {
            return shareLinkTitle;
        }

        public String getTitle() {
            return title;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setShareLink(String shareLink) {
            this.shareLink = shareLink;
        }

        public void setShareLinkTitle(String shareLinkTitle) {
            this.shareLinkTitle = shareLinkTitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }
}

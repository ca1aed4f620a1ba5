/*
 * Maps one JSON response that carries a status flag, a message, a nested Data block with order,
 * free-delivery and wallet figures, and assorted texts and feature flags. Gson fills the fields
 * from the keys named in the annotations; the class does no checks or conversion, so getters
 * return exactly what was parsed. Keys absent from the JSON leave object fields null and primitive
 * booleans false.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.SerializedName;

public class BalancePojo {

    /**
     * The cancel texts are plain strings copied from the response; nothing here checks that they
     * are present, so each may be null.
     */
    @SerializedName("cancel_confirmation_button_back")
    private String cancelConfirmationButtonBack;

    @SerializedName("cancel_confirmation_button")
    private String cancelConfirmationButton;

    @SerializedName("cancel_title")
    private String cancelTitle;

    /**
     * Boxed Boolean, so a missing status key yields null and any code that unboxes getStatus needs
     * a null check first.
     */
    @SerializedName("status")
    private Boolean status;

    @SerializedName("message")
    private String message;

    /**
     * Null when the response has no data object, so check getData before reaching into its fields.
     */
    @SerializedName("data")
    private Data data;

    @SerializedName("animation")
    private String animation;

    @SerializedName("award_name")
    private String awardName;

    @SerializedName("text")
    private String text;

    /**
     * Kept as the raw string from the JSON; nothing in this class parses or reformats it.
     */
    @SerializedName("is_premium_valid_till_formated")
    private String premiumValidTillFormated;

    /**
     * These four flags are primitives, so they read false both when the server sends false and
     * when the key is missing entirely.
     */
    @SerializedName("show_chat_button")
    private boolean showChatButton;

    @SerializedName("is_premium")
    private boolean premium;

    @SerializedName("show_live_notifications")
    private boolean showLiveNotifications;

    @SerializedName("is_canceled")
    private boolean canceled;

    public String getAnimation() {
        return animation;
    }

    public String getAwardName() {
        return awardName;
    }

    public String getCancelConfirmationButton() {
        return cancelConfirmationButton;
    }

    public String getCancelConfirmationButtonBack() {
        return cancelConfirmationButtonBack;
    }

    public String getCancelTitle() {
        return cancelTitle;
    }

    public Data getData() {
        return data;
    }

    public String getIsPremiumValidTillFormated() {
        return premiumValidTillFormated;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isShowLiveNotifications() {
        return showLiveNotifications;
    }

    /**
     * The getter and setter keep the underscore naming while the field is showChatButton; Gson
     * maps by the annotation on the field, not by these method names.
     */
    public boolean isShow_chat_button() {
        return showChatButton;
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    public void setAwardName(String awardName) {
        this.awardName = awardName;
    }

    public void setCancelConfirmationButton(String cancelConfirmationButton) {
        this.cancelConfirmationButton = cancelConfirmationButton;
    }

    public void setCancelConfirmationButtonBack(String cancelConfirmationButtonBack) {
        this.cancelConfirmationButtonBack = cancelConfirmationButtonBack;
    }

    public void setCancelTitle(String cancelTitle) {
        this.cancelTitle = cancelTitle;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setIsPremiumValidTillFormated(String premiumValidTillFormated) {
        this.premiumValidTillFormated = premiumValidTillFormated;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setShowLiveNotifications(boolean showLiveNotifications) {
        this.showLiveNotifications = showLiveNotifications;
    }

    public void setShow_chat_button(boolean showChatButton) {
        this.showChatButton = showChatButton;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Nested payload under the data key; orders and freeDeliveries arrive as strings, while
     * walletAmount is a boxed Double that is null when absent, so unboxing it needs a check.
     */
    public static class Data {

        @SerializedName("orders")
        private String orders;

        @SerializedName("free_deliveries")
        private String freeDeliveries;

        @SerializedName("wallet_amount")
        private Double walletAmount;

        public String getFreeDeliveries() {
            return freeDeliveries;
        }

        public String getOrders() {
            return orders;
        }

        public Double getWalletAmount() {
            return walletAmount;
        }

        public void setFreeDeliveries(String freeDeliveries) {
            this.freeDeliveries = freeDeliveries;
        }

        public void setOrders(String orders) {
            this.orders = orders;
        }

        public void setWalletAmount(Double walletAmount) {
            this.walletAmount = walletAmount;
        }
    }
}

/*
 * Holds the checkout response that Gson fills from JSON: a status flag and message, lists of
 * Invoice and RestaurantDetail entries, and a list of FoodDetail items under the "upsales" key.
 * Each nested static class maps JSON keys to fields through @SerializedName, so only the
 * annotation string decides which key fills a field, and several Java names differ from their
 * keys. FoodDetail's name and description getters read the shared static CONST.menuLanguage on
 * every call, so their result can change between calls without the object changing. Invoice
 * carries amounts, fees, texts and flags grouped by key prefixes for premium, priority delivery,
 * promotion code and pickup cashback, and owns a list of DeliveryReason entries.
 */
package ba.korpa.user.Models;

import android.text.TextUtils;

import ba.korpa.user.Common.CONST;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys absent from the JSON leave boolean fields false, numeric fields zero and object fields
 * null, so callers must null-check the lists before indexing them.
 */
public class CheckoutPojo {


    /**
     * One food entry from the upsales list; name and description come in a default and an English
     * variant, while every other field has a single value.
     */
    public static class FoodDetail {

        /**
         * Public, so code that reads this field directly gets the default text and skips the
         * language choice made in getDescription.
         */
        @Expose
        @SerializedName("description")
        public String description;

        /**
         * English text, chosen by getDescription only when it is neither null nor empty; there is
         * no setter, so it is filled by Gson or by direct field assignment.
         */
        @Expose
        @SerializedName("description_en")
        public String descriptionEn;

        /**
         * Kept as the raw JSON string with no parsing or formatting here, so any arithmetic on it
         * needs conversion by the caller.
         */
        @Expose
        @SerializedName("price")
        private String price;

        @Expose
        @SerializedName("food_id")
        private String foodId;

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("name_en")
        public String nameEn;

        /**
         * Raw string like price; nothing in this class checks it against price or ties it to
         * onSale.
         */
        @Expose
        @SerializedName("old_price")
        private String oldPrice;

        /**
         * Integer flag rather than boolean; getIsOnSale returns it unchanged, so callers compare
         * the number themselves.
         */
        @Expose
        @SerializedName("on_sale")
        private int onSale;

        @Expose
        @SerializedName("is_veg")
        private int isVeg;

        @Expose
        @SerializedName("is_gluten_free")
        private int isGlutenFree;

        @Expose
        @SerializedName("image")
        private String image;

        /**
         * Zero when the key is absent, which cannot be told apart from an explicit count of 0.
         */
        @Expose
        @SerializedName("item_count")
        private int itemCount;

        /**
         * Picks the English or default description per call; with menuLanguage "en" and
         * descriptionEn "Cheese", it returns "Cheese", but with descriptionEn "" it returns
         * description.
         */
        public String getDescription() {

            // equalsIgnoreCase lets "EN" and "en" both match; CONST.menuLanguage must be non-null
            // here because the method is invoked on it, and TextUtils.isEmpty treats null and ""
            // alike so a missing English text falls back.
            if (CONST.menuLanguage.equalsIgnoreCase("en") && !TextUtils.isEmpty(descriptionEn)) {
                return descriptionEn;
            } else {
                return description;
            }
        }

        public String getFoodId() {
            return foodId;
        }

        public String getImage() {
            return image;
        }

        public int getIsGlutenFree() {
            return isGlutenFree;
        }

        public int getIsOnSale() {
            return onSale;
        }

        public int getIsVeg() {
            return isVeg;
        }

        public int getItemCount() {
            return itemCount;
        }

        /**
         * Same rule as getDescription: with menuLanguage "en", nameEn "Pizza" and name "Pica", it
         * returns "Pizza"; with nameEn null or "", it returns "Pica".
         */
        public String getName() {

            if (CONST.menuLanguage.equalsIgnoreCase("en") && !TextUtils.isEmpty(nameEn)) {
                return nameEn;
            } else {
                return name;
            }
        }

        public String getOldPrice() {
            return oldPrice;
        }

        public String getPrice() {
            return price;
        }

        /**
         * Changes only the default text; while the language is "en" and descriptionEn is
         * non-empty, getDescription keeps returning the English text.
         */
        public void setDescription(String description) {
            this.description = description;
        }

        public void setFoodId(String foodId) {
            this.foodId = foodId;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setIsGlutenFree(int isGlutenFree) {
            this.isGlutenFree = isGlutenFree;
        }

        public void setIsOnSale(int onSale) {
            this.onSale = onSale;
        }

        public void setIsVeg(int isVeg) {
            this.isVeg = isVeg;
        }

        public void setItemCount(int itemCount) {
            this.itemCount = itemCount;
        }

        /**
         * Changes only the default name, so getName is unaffected while the English branch is
         * taken.
         */
        public void setName(String name) {
            this.name = name;
        }

        public void setOldPrice(String oldPrice) {
            this.oldPrice = oldPrice;
        }

        public void setPrice(String price) {
            this.price = price;
        }

    }

    /**
     * Price breakdown and checkout options for one invoice entry; gst, item_total and min_order
     * are int fields while the other amounts are double, so a fractional number under those three
     * keys makes Gson fail the parse.
     */
    public static class Invoice {

        @Expose
        @SerializedName("gst")
        private int gst;

        @Expose
        @SerializedName("bill_amount")
        private double billAmount;

        @Expose
        @SerializedName("item_total")
        private int itemTotal;

        @Expose
        @SerializedName("offer_discount")
        private double offerDiscount;

        @Expose
        @SerializedName("delivery_charge")
        private double deliveryCharge;

        @Expose
        @SerializedName("restaurant_packaging_charge")
        private double restaurantPackagingCharge;

        /**
         * Integer, while the similarly named minOrderLimit below is a double; the two are read and
         * set separately and nothing here relates them.
         */
        @Expose
        @SerializedName("min_order")
        private int minOrder;

        @Expose
        @SerializedName("min_order_limit")
        private double minOrderLimit;

        public double getMinOrderLimit() {
            return minOrderLimit;
        }

        public void setMinOrderLimit(double minOrderLimit) {
            this.minOrderLimit = minOrderLimit;
        }

        @Expose
        @SerializedName("coupon_code")
        private String couponCode;

        /**
         * Kept as the raw JSON string; this class neither parses nor acts on it.
         */
        @Expose
        @SerializedName("check_order")
        private String checkOrder;

        /**
         * Read and written through getPremiumFreeDeliveryTitle and setPremiumFreeDeliveryTitle
         * rather than accessors named after the field.
         */
        @Expose
        @SerializedName("free_delivery_title")
        private String freeDeliveryTitle;

        /**
         * Its accessors are isDeliveryPremiumFree and setDeliveryPremiumFree; false both when the
         * key is absent and when sent as false.
         */
        @Expose
        @SerializedName("is_delivery_premium_free")
        private boolean isDeliveryPremiumFree;

        @Expose
        @SerializedName("show_premium_banner")
        private boolean showPremiumBanner;

        public boolean isShowPremiumBanner() {
            return showPremiumBanner;
        }

        public void setShowPremiumBanner(boolean showPremiumBanner) {
            this.showPremiumBanner = showPremiumBanner;
        }

        public boolean isDeliveryPremiumFree() {
            return isDeliveryPremiumFree;
        }

        public void setDeliveryPremiumFree(boolean deliveryPremiumFree) {
            isDeliveryPremiumFree = deliveryPremiumFree;
        }

        @Expose
        @SerializedName("premium_button")
        private String premiumButton;

        @Expose
        @SerializedName("premium_subtitle")
        private String premiumSubtitle;

        @Expose
        @SerializedName("premium_title")
        private String premiumTitle;

        /**
         * Accessed through isPremium and setPremium; independent of showPremiumBanner, which is a
         * separate key.
         */
        @Expose
        @SerializedName("is_premium")
        private boolean isPremium;

        /**
         * Exposed as getServiceFeeMessage and setServiceFeeMessage, so the accessor name differs
         * from both the field and the key.
         */
        @Expose
        @SerializedName("service_fee_description")
        private String serviceFeeDescription;

        @Expose
        @SerializedName("service_fee_title")
        private String serviceFeeTitle;


        /**
         * Held as a string, unlike the double delivery and packaging charges, so summing it with
         * them needs conversion.
         */
        @Expose
        @SerializedName("service_fee")
        private String serviceFee;

        /**
         * Exposed as getPaymentMethodsMsg and setPaymentMethodsMsg rather than under the field's
         * name.
         */
        @Expose
        @SerializedName("payment_methods_text")
        private String paymentMethodsText;

        /**
         * Integer code passed through unchanged; its meaning is left to the caller.
         */
        @Expose
        @SerializedName("payment_methods")
        private int paymentMethods;

        @Expose
        @SerializedName("promotion_code_min_value_message")
        private String promotionCodeMinValueMessage;

        public String getPromotionCodeMinValueMessage() {
            return promotionCodeMinValueMessage;
        }

        public void setPromotionCodeMinValueMessage(String promotionCodeMinValueMessage) {
            this.promotionCodeMinValueMessage = promotionCodeMinValueMessage;
        }


        public int getPaymentMethods() {
            return paymentMethods;
        }

        public void setPaymentMethods(int paymentMethods) {
            this.paymentMethods = paymentMethods;
        }

        /**
         * Double threshold kept separate from promotionCodeValue; no comparison between them
         * happens here.
         */
        @Expose
        @SerializedName("promotion_code_min_value")
        private double promotionCodeMinValue;

        public double getPromotionCodeMinValue() {
            return promotionCodeMinValue;
        }

        public void setPromotionCodeMinValue(double promotionCodeMinValue) {
            this.promotionCodeMinValue = promotionCodeMinValue;
        }

        public String getPaymentMethodsMsg() {
            return paymentMethodsText;
        }

        public void setPaymentMethodsMsg(String paymentMethodsText) {
            this.paymentMethodsText = paymentMethodsText;
        }

        public String getServiceFee() {
            return serviceFee;
        }

        public String getServiceFeeMessage() {
            return serviceFeeDescription;
        }

        public String getServiceFeeTitle() {
            return serviceFeeTitle;
        }

        public void setServiceFeeMessage(String serviceFeeDescription) {
            this.serviceFeeDescription = serviceFeeDescription;
        }

        public void setServiceFee(String serviceFee) {
            this.serviceFee = serviceFee;
        }

        public void setServiceFeeTitle(String serviceFeeTitle) {
            this.serviceFeeTitle = serviceFeeTitle;
        }

        public void setPremium(boolean premium) {
            isPremium = premium;
        }

        public String getPremiumButton() {
            return premiumButton;
        }

        public void setPremiumButton(String premiumButton) {
            this.premiumButton = premiumButton;
        }

        public String getPremiumSubtitle() {
            return premiumSubtitle;
        }

        public void setPremiumSubtitle(String premiumSubtitle) {
            this.premiumSubtitle = premiumSubtitle;
        }

        public String getPremiumTitle() {
            return premiumTitle;
        }

        public void setPremiumTitle(String premiumTitle) {
            this.premiumTitle = premiumTitle;
        }

        public boolean isPremium() {
            return isPremium;
        }

        public String getPremiumFreeDeliveryTitle() {
            return freeDeliveryTitle;
        }

        public void setPremiumFreeDeliveryTitle(String freeDeliveryTitle) {
            this.freeDeliveryTitle = freeDeliveryTitle;
        }

        public String getCheckOrder() {
            return checkOrder;
        }

        public void setCheckOrder(String checkOrder) {
            this.checkOrder = checkOrder;
        }
        /**
         * Double amount, zero when the key is absent.
         */
        @Expose
        @SerializedName("smart_delivery")
        private double smartDelivery;

        @Expose
        @SerializedName("priority_delivery")
        private double priorityDelivery;

        /**
         * Kept next to priorityDelivery so both prices are available together; nothing here checks
         * that one exceeds the other.
         */
        @Expose
        @SerializedName("priority_delivery_old_price")
        private double priorityDeliveryOldPrice;

        @Expose
        @SerializedName("priority_delivery_title")
        private String priorityDeliveryTitle;

        @Expose
        @SerializedName("priority_delivery_description")
        private String priorityDeliveryDescription;

        @Expose
        @SerializedName("priority_delivery_default")
        private boolean priorityDeliveryDefault;

        @Expose
        @SerializedName("priority_delivery_show")
        private boolean priorityDeliveryShow;

        @Expose
        @SerializedName("show_delivery_reasons")
        private boolean showDeliveryReasons;

        /**
         * Concrete ArrayList filled from the "delivery_reasons" array, null when the key is absent
         * regardless of showDeliveryReasons.
         */
        @Expose
        @SerializedName("delivery_reasons")
        private ArrayList<DeliveryReason> deliveryReasons;

        /**
         * Returns the stored list itself, so changes made by the caller change this Invoice.
         */
        public ArrayList<DeliveryReason> getDeliveryReasons() {
            return deliveryReasons;
        }

        public void setDeliveryReasons(ArrayList<DeliveryReason> deliveryReasons) {
            this.deliveryReasons = deliveryReasons;
        }

        public boolean isShowDeliveryReasons() {
            return showDeliveryReasons;
        }

        public void setShowDeliveryReasons(boolean showDeliveryReasons) {
            this.showDeliveryReasons = showDeliveryReasons;
        }

        public boolean isPriorityDeliveryShow() {
            return priorityDeliveryShow;
        }

        public void setPriorityDeliveryShow(boolean priorityDeliveryShow) {
            this.priorityDeliveryShow = priorityDeliveryShow;
        }

        public boolean isPriorityDeliveryDefault() {
            return priorityDeliveryDefault;
        }

        public void setPriorityDeliveryDefault(boolean priorityDeliveryDefault) {
            this.priorityDeliveryDefault = priorityDeliveryDefault;
        }

        public String getPriorityDeliveryDescription() {
            return priorityDeliveryDescription;
        }

        public void setPriorityDeliveryDescription(String priorityDeliveryDescription) {
            this.priorityDeliveryDescription = priorityDeliveryDescription;
        }

        public String getPriorityDeliveryTitle() {
            return priorityDeliveryTitle;
        }

        public void setPriorityDeliveryTitle(String priorityDeliveryTitle) {
            this.priorityDeliveryTitle = priorityDeliveryTitle;
        }

        public double getPriorityDeliveryOldPrice() {
            return priorityDeliveryOldPrice;
        }

        public void setPriorityDeliveryOldPrice(double priorityDeliveryOldPrice) {
            this.priorityDeliveryOldPrice = priorityDeliveryOldPrice;
        }

        public double getPriorityDelivery() {
            return priorityDelivery;
        }

        public void setPriorityDelivery(double priorityDelivery) {
            this.priorityDelivery = priorityDelivery;
        }

        @Expose
        @SerializedName("promotion_code_modal_button")
        private String promotionCodeModalButton;

        public String getPromotionCodeModalButton() {
            return promotionCodeModalButton;
        }

        public void setPromotionCodeModalButton(String promotionCodeModalButton) {
            this.promotionCodeModalButton = promotionCodeModalButton;
        }

        @Expose
        @SerializedName("promotion_code_title")
        private String promotionCodeTitle;

        @Expose
        @SerializedName("promotion_code_button")
        private String promotionCodeButton;

        /**
         * Double value from "promotion_code_value"; kept apart from the couponCode string and the
         * promotionCode boolean.
         */
        @Expose
        @SerializedName("promotion_code_value")
        private double promotionCodeValue;

        /**
         * Boolean flag, while the code text itself lives in couponCode.
         */
        @Expose
        @SerializedName("promotion_code")
        private boolean promotionCode;

        @Expose
        @SerializedName("bonus_delivery_note")
        private String bonusDeliveryNote;

        @Expose
        @SerializedName("bonus_delivery_icon")
        private String bonusDeliveryIcon;

        /**
         * The JSON key is spelled differently from the field; Gson matches the key text exactly,
         * so the annotation string must stay as is for the value to load.
         */
        @Expose
        @SerializedName("pickup_cacheback_text")
        private String pickupCashbackText;

        /**
         * Only half of the tooltip condition; shouldShowPickupCashbackTooltip also requires
         * non-empty text.
         */
        @Expose
        @SerializedName("pickup_show_cacheback_tooltip")
        private boolean showPickupCashbackTooltip;

        /**
         * Raw string under the "pickup_cacheback" key, separate from the message text in
         * pickupCashbackText.
         */
        @Expose
        @SerializedName("pickup_cacheback")
        private String pickupCashback;

        /**
         * The annotations apply to the boolean declared after the blank line; it is exposed as
         * isShowExtraTextArea and setShowExtraTextArea.
         */
        @Expose
        @SerializedName("extra_textarea")

        private boolean extraTextArea;

        public boolean isShowExtraTextArea() {
            return extraTextArea;
        }

        public void setShowExtraTextArea(boolean extraTextArea) {
            this.extraTextArea = extraTextArea;
        }

        public String getPickupCashback() {
            return pickupCashback;
        }

        public void setPickupCashback(String pickupCashback) {
            this.pickupCashback = pickupCashback;
        }

        public boolean isShowPickupCashbackTooltip() {
            return showPickupCashbackTooltip;
        }

        public void setShowPickupCashbackTooltip(boolean showPickupCashbackTooltip) {
            this.showPickupCashbackTooltip = showPickupCashbackTooltip;
        }

        public String getPickupCashbackMessage() {
            return pickupCashbackText;
        }

        public void setPickupCashbackMessage(String pickupCashbackText) {
            this.pickupCashbackText = pickupCashbackText;
        }

        public String getBonusDeliveryNote() {
            return bonusDeliveryNote;
        }

        public String getBonusDeliveryIcon() {
            return bonusDeliveryIcon;
        }

        public void setBonusDeliveryNote(String bonusDeliveryNote) {
            this.bonusDeliveryNote = bonusDeliveryNote;
        }

        public void setBonusDeliveryIcon(String bonusDeliveryIcon) {
            this.bonusDeliveryIcon = bonusDeliveryIcon;
        }

        /**
         * Requires both the flag and non-empty text: flag true with text "5" gives true, flag true
         * with text "" or null gives false, and flag false gives false whatever the text.
         */
        public boolean shouldShowPickupCashbackTooltip() {
            return showPickupCashbackTooltip && !TextUtils.isEmpty(pickupCashbackText);
        }

        public double getPromotionCodeValue() {
            return promotionCodeValue;
        }

        public void setPromotionCodeValue(double promotionCodeValue) {
            this.promotionCodeValue = promotionCodeValue;
        }

        public boolean isPromotionCode() {
            return promotionCode;
        }

        public void setPromotionCode(boolean promotionCode) {
            this.promotionCode = promotionCode;
        }

        public double getSmartDelivery() {
            return smartDelivery;
        }

        public void setSmartDelivery(double smartDelivery) {
            this.smartDelivery = smartDelivery;
        }

        public String getPromotionCodeButton() {
            return promotionCodeButton;
        }

        public void setPromotionCodeButton(String promotionCodeButton) {
            this.promotionCodeButton = promotionCodeButton;
        }

        public String getPromotionCodeTitle() {
            return promotionCodeTitle;
        }

        public void setPromotionCodeTitle(String promotionCodeTitle) {
            this.promotionCodeTitle = promotionCodeTitle;
        }

        public String getCouponCode() {
            return couponCode;
        }

        public void setCouponCode(String couponCode) {
            this.couponCode = couponCode;
        }

        public double getBillAmount() {
            return billAmount;
        }

        public void setBillAmount(double billAmount) {
            this.billAmount = billAmount;
        }

        public int getGst() {
            return gst;
        }

        public double getDeliveryCharge() {
            return deliveryCharge;
        }

        public int getItemTotal() {
            return itemTotal;
        }

        public int getMinOrder() {
            return minOrder;
        }

        public double getOfferDiscount() {
            return offerDiscount;
        }

        public void setDeliveryCharge(double deliveryCharge) {
            this.deliveryCharge = deliveryCharge;
        }

        public void setGst(int gst) {
            this.gst = gst;
        }

        public void setItemTotal(int itemTotal) {
            this.itemTotal = itemTotal;
        }

        public void setMinOrder(int minOrder) {
            this.minOrder = minOrder;
        }

        public void setOfferDiscount(double offerDiscount) {
            this.offerDiscount = offerDiscount;
        }

        public double getRestaurantPackagingCharge() {
            return restaurantPackagingCharge;
        }

        public void setRestaurantPackagingCharge(double restaurantPackagingCharge) {
            this.restaurantPackagingCharge = restaurantPackagingCharge;
        }
    }

    /**
     * Restaurant data for the checkout; most fields pass through unchanged, and isOpen is the only
     * accessor that converts its value.
     */
    public static class RestaurantDetail {
        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("address")
        private String address;

        /**
         * The rushMode field is declared further down; Java allows the getter to come first.
         */
        public int getRushMode() {
            return rushMode;
        }

        /**
         * Kept as the raw JSON string; no time parsing happens here.
         */
        @Expose
        @SerializedName("estimated_delivery_time")
        private String estimatedDeliveryTime;

        /**
         * Double with no unit conversion applied here.
         */
        @Expose
        @SerializedName("distance")
        private double distance;

        /**
         * Stored as an int from the JSON and read as a boolean through isOpen.
         */
        @Expose
        @SerializedName("is_open")
        private int isOpen;

        @Expose
        @SerializedName("additional_time_message")
        private String additionalTimeMessage;

        @Expose
        @SerializedName("additional_time")
        private String additionalTime;

        /**
         * Integer code returned unchanged by getRushMode.
         */
        @Expose
        @SerializedName("rush_mode")
        private int rushMode;

        @Expose
        @SerializedName("image")
        private String image;

        @Expose
        @SerializedName("restaurant_id")
        private int restaurantId;

        /**
         * Integer flag or count passed through unchanged; nothing here limits its range.
         */
        @Expose
        @SerializedName("cutlery")
        private int cutlery;

        public int getCutlery() {
            return cutlery;
        }

        public void setCutlery(int cutlery) {
            this.cutlery = cutlery;
        }

        public String getAdditionalTime() {
            return additionalTime;
        }

        public void setAdditionalTime(String additionalTime) {
            this.additionalTime = additionalTime;
        }

        public String getAdditionalTimeMessage() {
            return additionalTimeMessage;
        }

        public void setAdditionalTimeMessage(String additionalTimeMessage) {
            this.additionalTimeMessage = additionalTimeMessage;
        }

        public void setRushMode(int rushMode) {
            this.rushMode = rushMode;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public double getDistance() {
            return distance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public String getEstimatedDeliveryTime() {
            return estimatedDeliveryTime;
        }

        public void setEstimatedDeliveryTime(String estimatedDeliveryTime) {
            this.estimatedDeliveryTime = estimatedDeliveryTime;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        /**
         * Stores the raw int, so setIsOpen(2) later reads back as open.
         */
        public void setIsOpen(int isOpen) {
            this.isOpen = isOpen;
        }

        /**
         * Any non-zero value counts as open: 1 or 2 gives true, and 0, including a missing key,
         * gives false.
         */
        public boolean isOpen() {
            return isOpen != 0;
        }

        public int getRestaurantId() {
            return restaurantId;
        }

        public void setRestaurantId(int restaurantId) {
            this.restaurantId = restaurantId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * List of FoodDetail entries reused from the nested class above; null when "upsales" is
     * absent.
     */
    @Expose
    @SerializedName("upsales")
    private List<FoodDetail> upsales;

    public List<FoodDetail> getUpsales() {
        return upsales;
    }

    public void setUpsales(List<FoodDetail> upsales) {
        this.upsales = upsales;
    }

    /**
     * Defaults to false when the key is absent, which looks the same as an explicit false.
     */
    @Expose
    @SerializedName("status")
    private boolean status;

    /**
     * Declared as a list, so the JSON must carry an array under "invoice"; a single object there
     * fails the parse.
     */
    @Expose
    @SerializedName("invoice")
    private List<Invoice> invoice;

    /**
     * Also a list, so "restaurant_detail" must be a JSON array.
     */
    @Expose
    @SerializedName("restaurant_detail")
    private List<RestaurantDetail> restaurantDetail;

    @Expose
    @SerializedName("message")
    private String message;

    /**
     * Returns the stored list itself, so callers share it with this object.
     */
    public List<Invoice> getInvoice() {
        return invoice;
    }

    public String getMessage() {
        return message;
    }

    public List<RestaurantDetail> getRestaurantDetail() {
        return restaurantDetail;
    }

    public boolean getStatus() {
        return status;
    }

    public void setInvoice(List<Invoice> invoice) {
        this.invoice = invoice;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRestaurantDetail(List<RestaurantDetail> restaurantDetail) {
        this.restaurantDetail = restaurantDetail;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * Title and value pair built from each element of the "delivery_reasons" array; either stays
     * null when its key is missing from an element.
     */
    public static class DeliveryReason {
        @Expose
        @SerializedName("title")
        private String title;

        @Expose
        @SerializedName("value")
        private String value;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}

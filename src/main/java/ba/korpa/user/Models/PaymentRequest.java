/*
 * Collects the checkout figures for one restaurant order and maps them to snake_case JSON keys
 * through Gson. It can also travel between Android components as a Parcelable. The getters and
 * setters use snake_case names that match the JSON keys, while the fields themselves are
 * camelCase. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order with the same types, because a Parcel is read by position. Android rebuilds instances
 * through CREATOR.
 */
package ba.korpa.user.Models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaymentRequest implements Parcelable {


    @SerializedName("restaurant_id")
    private  String restaurantId;
    @SerializedName("coupon_code")
    private String couponCode;
    /**
     * Unlike the other amounts, this is a String, so it travels as text both in JSON and in the
     * parcel.
     */
    @SerializedName("item_total")
    private String itemTotal;
    @SerializedName("offer_discount")
    private double offerDiscount;
    @SerializedName("restaurant_packaging_charge")
    private double restaurantPackagingCharge;
    @SerializedName("cutlery")
    private int cutlery;
    @SerializedName("gst")
    private double gst;
    @SerializedName("delivery_charge")
    private double deliveryCharge;
    @SerializedName("service_fee")
    private double serviceFee;
    @SerializedName("bill_amount")
    private double billAmount;
    @SerializedName("credit_balance")
    private double creditBalance;
    @SerializedName("referral_discount")
    private double referralDiscount;
    @SerializedName("delivery_type")
    private int deliveryType;
    @SerializedName("additional_info_restaurant")
    private String additionalInfoRestaurant;
    public String restaurantName;
    public ArrayList<Bundle> items;
    @SerializedName("priority")
    private int priority;
    @SerializedName("promotion_code")
    private String promotionCode;
    @SerializedName("check_order")
    private String checkOrder;

    /**
     * Leaves every number at 0 and every string and items at null; Gson uses this constructor, or
     * callers fill the object through the setters.
     */
    public PaymentRequest(){
    }

    public String getAdditional_info_restaurant() {
        return additionalInfoRestaurant;
    }

    public double getBill_amount() {
        return billAmount;
    }

    public String getCheck_order(){return checkOrder;}

    public String getCoupon_code() {
        return couponCode;
    }

    public double getCredit_balance() {
        return creditBalance;
    }

    public int getCutlery() {
        return cutlery;
    }

    public double getDelivery_charge() {
        return deliveryCharge;
    }

    public int getDelivery_type() {
        return deliveryType;
    }

    public double getGst() {
        return gst;
    }

    public String getItem_total() {
        return itemTotal;
    }

    public ArrayList<Bundle> getItems() {
        return items;
    }

    public double getOffer_discount() {
        return offerDiscount;
    }
    public int getPriority(){
        return priority;
    }

    public String getPromotion_code(){
        return promotionCode;
    }

    public double getReferral_discount() {
        return referralDiscount;
    }

    public String getRestaurant_id() {
        return restaurantId;
    }

    public String getRestaurant_name() {return restaurantName;}

    public double getRestaurant_packaging_charge() {
        return restaurantPackagingCharge;
    }

    public double getService_fee() {
        return serviceFee;
    }

    public void setAdditional_info_restaurant(String additionalInfoRestaurant) {
        this.additionalInfoRestaurant = additionalInfoRestaurant;
    }

    public void setBill_amount(double billAmount) {
        this.billAmount = billAmount;
    }
    public void setCheck_order(String checkOrder){this.checkOrder=checkOrder;}

    public void setCoupon_code(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setCredit_balance(double creditBalance) {
        this.creditBalance = creditBalance;
    }

    public void setCutlery(int cutlery) {
        this.cutlery = cutlery;
    }

    public void setDelivery_charge(double deliveryCharge) {
        this.deliveryCharge = deliveryCharge;
    }

    public void setDelivery_type(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setGst(double gst) {
        this.gst = gst;
    }

    public void setItem_total(String itemTotal) {
        this.itemTotal = itemTotal;
    }

    public void setItems(ArrayList<Bundle> items) {
        this.items = items;
    }

    public void setOffer_discount(double offerDiscount) {
        this.offerDiscount = offerDiscount;
    }

    public void setPriority(int priority){
        this.priority=priority;
    }

    public void setPromotion_code(String promotionCode){
        this.promotionCode=promotionCode;
    }

    public void setReferral_discount(double referralDiscount) {
        this.referralDiscount = referralDiscount;
    }

    public void setRestaurant_id(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public void setRestaurant_name(String restaurantName) {this.restaurantName = restaurantName;}

    public void setRestaurant_packaging_charge(double restaurantPackagingCharge) {
        this.restaurantPackagingCharge = restaurantPackagingCharge;
    }

    public void setService_fee(double serviceFee) {
        this.serviceFee = serviceFee;
    }



    /**
     * Returns 0 because nothing special, such as a file descriptor, is written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
            // This write order is the wire format, and the Parcel constructor reads in exactly
            // this sequence. A new field must be added at the same position in both places; null
            // strings are allowed and come back as null.
            dest.writeString(restaurantId);
            dest.writeString(couponCode);
            dest.writeString(itemTotal);
            dest.writeDouble(offerDiscount);
            dest.writeDouble(restaurantPackagingCharge);
            dest.writeInt(cutlery);
            dest.writeDouble(gst);
            dest.writeDouble(deliveryCharge);
            dest.writeDouble(serviceFee);
            dest.writeDouble(billAmount);
            dest.writeDouble(creditBalance);
            dest.writeDouble(referralDiscount);
            dest.writeInt(deliveryType);
            dest.writeString(additionalInfoRestaurant);
            dest.writeString(restaurantName);
            // Writes the list size, then each Bundle; a null list is written as size -1 and read
            // back as null by createTypedArrayList.
            dest.writeTypedList(items);
            dest.writeInt(priority);
            dest.writeString(promotionCode);
            dest.writeString(checkOrder);

    }


    /**
     * Rebuilds an instance by reading values in the order writeToParcel wrote them. A mismatch
     * shifts every later value: for example, reading cutlery, which was written as a 4-byte int,
     * with readDouble would consume 8 bytes and misread gst and everything after it.
     */
    public PaymentRequest(Parcel inVal) {
            restaurantId=inVal.readString();
            couponCode=inVal.readString();
        itemTotal = inVal.readString();
        offerDiscount = inVal.readDouble();
        restaurantPackagingCharge = inVal.readDouble();
        cutlery = inVal.readInt();
        gst = inVal.readDouble();
        deliveryCharge = inVal.readDouble();
        serviceFee = inVal.readDouble();
        billAmount = inVal.readDouble();
        creditBalance = inVal.readDouble();
        referralDiscount = inVal.readDouble();
        deliveryType = inVal.readInt();
        additionalInfoRestaurant = inVal.readString();
        restaurantName= inVal.readString();
        // Reads the count first, then recreates each element through Bundle.CREATOR.
        items = inVal.createTypedArrayList(Bundle.CREATOR);
        priority=inVal.readInt();
        promotionCode=inVal.readString();
        checkOrder = inVal.readString();
    }
    /**
     * Android finds this public static field by name when it recreates a PaymentRequest from a
     * Parcel.
     */
    public static final Creator<PaymentRequest> CREATOR = new Creator<PaymentRequest>() {
        @Override
        public PaymentRequest createFromParcel(Parcel in) {
            return new PaymentRequest(in);
        }

        @Override
        public PaymentRequest[] newArray(int size) {
            return new PaymentRequest[size];
        }
    };
}

/*
 * Plain holder for one food line in a cart: restaurant, food id, quantity, name, type, cost,
 * description, tax and status. It has public fields plus accessors named after the database
 * columns that FoodItemDbDao reads and writes. It also implements Parcelable so items can be
 * passed between Android components. writeToParcel and the Parcel constructor handle the fields in
 * one fixed order, and CREATOR is what the platform uses to rebuild them.
 */
package ba.korpa.user.Common.localDb;

import android.os.Parcel;
import android.os.Parcelable;

public class FoodItemDb implements Parcelable {

    /**
     * Parcelable requires this static field name. createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<FoodItemDb> CREATOR = new Parcelable.Creator<FoodItemDb>() {
        @Override
        public FoodItemDb createFromParcel(Parcel source) {
            return new FoodItemDb(source);
        }

        @Override
        public FoodItemDb[] newArray(int size) {
            return new FoodItemDb[size];
        }
    };
    public String restaurantId;
    public String foodId;

    /**
     * Primitive fields default to 0 and 0.0 and can never be null, which matches the NOT NULL
     * columns; the String fields may be null.
     */
    public int foodQty;
    public String foodName;
    public int foodType;
    public double foodCost;
    public String foodDesc;
    public double foodTax;
    public int foodStatus;

    /**
     * Argument order matches FoodItemDbDao's column order, which its readEntity relies on.
     */
    public FoodItemDb(String restaurantId, String foodId, int foodQty, String foodName, int foodType, double foodCost, String foodDesc, double foodTax, int foodStatus) {
        this.restaurantId = restaurantId;
        this.foodId = foodId;
        this.foodQty = foodQty;
        this.foodName = foodName;
        this.foodType = foodType;
        this.foodCost = foodCost;
        this.foodDesc = foodDesc;
        this.foodTax = foodTax;
        this.foodStatus = foodStatus;
    }

    /**
     * Leaves every field at its default: null strings and zero numbers.
     */
    public FoodItemDb() {
    }

    public FoodItemDb(Parcel in) {
        // Reads must follow writeToParcel exactly. A Parcel has no field names, so swapping two
        // reads of the same type silently swaps the values, and a type mismatch shifts every later
        // field.
        this.restaurantId = in.readString();
        this.foodId = in.readString();
        this.foodQty = in.readInt();
        this.foodName = in.readString();
        this.foodType = in.readInt();
        this.foodCost = in.readDouble();
        this.foodDesc = in.readString();
        this.foodTax = in.readDouble();
        this.foodStatus = in.readInt();
    }

    /**
     * The accessor names follow the column names because the DAO calls them when binding and
     * reading rows.
     */
    public String getRestaurant_id() {
        return this.restaurantId;
    }

    public void setRestaurant_id(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getFood_id() {
        return this.foodId;
    }

    public void setFood_id(String foodId) {
        this.foodId = foodId;
    }

    public int getFood_qty() {
        return this.foodQty;
    }

    public void setFood_qty(int foodQty) {
        this.foodQty = foodQty;
    }

    public String getFood_name() {
        return this.foodName;
    }

    public void setFood_name(String foodName) {
        this.foodName = foodName;
    }

    public int getFood_type() {
        return this.foodType;
    }

    public void setFood_type(int foodType) {
        this.foodType = foodType;
    }

    public double getFood_cost() {
        return this.foodCost;
    }

    public void setFood_cost(double foodCost) {
        this.foodCost = foodCost;
    }

    public String getFood_desc() {
        return this.foodDesc;
    }

    public void setFood_desc(String foodDesc) {
        this.foodDesc = foodDesc;
    }

    public double getFood_tax() {
        return this.foodTax;
    }

    public void setFood_tax(double foodTax) {
        this.foodTax = foodTax;
    }

    public int getFood_status() {
        return this.foodStatus;
    }

    public void setFood_status(int foodStatus) {
        this.foodStatus = foodStatus;
    }

    @Override
    public String toString() {
        // Leaves out restaurantId, foodDesc and foodTax.
        return "FoodItemDb{" +
                "food_id='" + foodId + '\'' +
                ", food_qty=" + foodQty +
                ", food_name='" + foodName + '\'' +
                ", food_type=" + foodType +
                ", food_cost=" + foodCost +
                ", food_status=" + foodStatus +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the format that the Parcel constructor reads back.
        dest.writeString(this.restaurantId);
        dest.writeString(this.foodId);
        dest.writeInt(this.foodQty);
        dest.writeString(this.foodName);
        dest.writeInt(this.foodType);
        dest.writeDouble(this.foodCost);
        dest.writeString(this.foodDesc);
        dest.writeDouble(this.foodTax);
        dest.writeInt(this.foodStatus);
    }
}

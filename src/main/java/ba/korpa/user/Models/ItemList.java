/*
 * Carries one ordered dish from the order JSON to the screens: Gson parses it, and it moves
 * between screens as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * order: three strings, then a presence byte followed by the nested size, then the typed add-on
 * list. Any field added to one side must be added at the same position on the other, or every
 * later read shifts.
 */
package ba.korpa.user.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One line of an order: quantity, dish name, the chosen size (null when the dish has none) and
 * add-ons. Parcelable because the order screens pass the list to the tracking screen.
 */
public class ItemList implements Parcelable {

    @SerializedName("food_name")
    @Expose
    private String foodName;
    @SerializedName("food_quantity")
    @Expose
    private String foodQuantity;
    @SerializedName("item_price")
    @Expose
    private String itemPrice;
    @SerializedName("food_size")
    @Expose
    private FoodQuantity foodSize;
    @SerializedName("add_ons")
    @Expose
    private List<AddOns> addOns;

    /**
     * Reads in the order writeToParcel writes. The size is preceded by a presence byte, so a null
     * size comes back as null.
     */
    protected ItemList(Parcel in) {
        foodName = in.readString();
        foodQuantity = in.readString();
        itemPrice = in.readString();
        // A zero byte means writeToParcel saw a null size and wrote nothing after the flag.
        // Reading a size anyway would consume the add-on list's bytes.
        foodSize = in.readByte() != 0 ? FoodQuantity.CREATOR.createFromParcel(in) : null;
        addOns = in.createTypedArrayList(AddOns.CREATOR);
    }

    public List<AddOns> getAdd_ons() {
        return addOns;
    }

    public String getFood_name() {
        return foodName;
    }

    public String getFood_quantity() {
        return foodQuantity;
    }

    public FoodQuantity getFood_size() {
        return foodSize;
    }

    public String getItem_price() {
        return itemPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(foodName);
        dest.writeString(foodQuantity);
        dest.writeString(itemPrice);
        // The flag lets the reader tell a missing size from a written one. FoodQuantity is written
        // in place with its own writeToParcel, so no class name goes into the parcel.
        dest.writeByte((byte) (foodSize != null ? 1 : 0));
        if (foodSize != null) {
            foodSize.writeToParcel(dest, flags);
        }
        // writeTypedList writes a length of -1 for a null list, and createTypedArrayList turns
        // that back into null, so null add-ons survive the round trip.
        dest.writeTypedList(addOns);
    }

    public static final Parcelable.Creator<ItemList> CREATOR = new Parcelable.Creator<ItemList>() {
        @Override
        public ItemList createFromParcel(Parcel source) {
            return new ItemList(source);
        }

        @Override
        public ItemList[] newArray(int size) {
            return new ItemList[size];
        }
    };
}

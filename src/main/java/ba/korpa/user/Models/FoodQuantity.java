/*
 * Dish size option that Gson fills from the menu JSON and Android passes in a Bundle. The Parcel
 * constructor must read the three strings in the order writeToParcel writes them, because the
 * Parcel holds no names.
 */
package ba.korpa.user.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One size (quantity option) of a dish, with its own price. Parsed by Gson and passed to the
 * add-on sheet in a Bundle, so it is Parcelable. id is what the cart stores as quantity_id.
 */
public class FoodQuantity implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Kept as text; nothing here converts it to a number.
     */
    @SerializedName("price")
    @Expose
    private String price;

    /**
     * Reads in the order writeToParcel writes: id, name, price.
     */
    protected FoodQuantity(Parcel in) {
        // Null strings survive the trip: Parcel.writeString stores null and readString gives null
        // back.
        id = in.readString();
        name = in.readString();
        price = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(price);
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling; without it the object cannot
     * be read back from a Bundle.
     */
    public static final Parcelable.Creator<FoodQuantity> CREATOR = new Parcelable.Creator<FoodQuantity>() {
        @Override
        public FoodQuantity createFromParcel(Parcel source) {
            return new FoodQuantity(source);
        }

        @Override
        public FoodQuantity[] newArray(int size) {
            return new FoodQuantity[size];
        }
    };
}

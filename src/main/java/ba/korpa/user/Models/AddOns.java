/*
 * Holds one add-on as parsed by Gson, where the same class serves both as an add-on group and,
 * through addonOptions, as each option inside it, so lists nest to any depth. It also implements
 * Parcelable: writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, and nested options are rebuilt recursively through CREATOR. checked and parentAddon are
 * set by callers and are not carried in the Parcel.
 */
package ba.korpa.user.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddOns implements Parcelable {
    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("restaurant_id")
    private String restaurantId;

    @SerializedName("price")
    private String price;

    @SerializedName("name")
    private String name;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("id")
    private String id;

    @SerializedName("max")
    private int max;

    @SerializedName("min")
    private int min;

    @SerializedName("status")
    private int status;

    @SerializedName("addon_options")
    private List<AddOns> addonOptions;

    /**
     * Defaults to false, and a Parcel round trip resets it to false and parentAddon to null,
     * because neither field is written by writeToParcel.
     */
    @SerializedName("isChecked")
    private boolean checked;

    @SerializedName("parentAddon")
    private AddOns parentAddon;

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one must be
     * added at the same position in the other, or every later read shifts onto the wrong value.
     */
    public AddOns(Parcel in) {
        updatedAt = in.readString();
        restaurantId = in.readString();
        price = in.readString();
        name = in.readString();
        createdAt = in.readString();
        id = in.readString();
        max = in.readInt();
        min = in.readInt();
        status = in.readInt();
        // A list written as null by writeTypedList comes back as null here, so addonOptions keeps
        // the same null-or-list state it had before parceling.
        addonOptions = in.createTypedArrayList(CREATOR);
    }

    public List<AddOns> getAddon_options() {
        return addonOptions;
    }

    public String getCreated_at() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public String getName() {
        return name;
    }

    /**
     * Counts only direct options whose checked flag is set, not options nested deeper; for options
     * checked, unchecked, checked it returns 2, and a null list gives 0.
     */
    public int getNumberOfCheckedChildAddons() {
        int count = 0;
        if (addonOptions == null)
            return count;

        for (AddOns option : addonOptions) {

            if (option.isChecked())
                ++count;

        }

        return count;
    }

    public AddOns getParentAddon() {
        return parentAddon;
    }

    public String getPrice() {
        return price;
    }

    public String getRestaurant_id() {
        return restaurantId;
    }

    public int getStatus() {
        return status;
    }

    public String getUpdated_at() {
        return updatedAt;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setAddon_options(List<AddOns> addonOptions) {
        this.addonOptions = addonOptions;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCreated_at(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentAddon(AddOns parentAddon) {
        this.parentAddon = parentAddon;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRestaurant_id(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdated_at(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Prints the name, then the options list wrapped in one more pair of brackets, calling each
     * option's toString in turn: a Sauce with options Ketchup and Mayo gives "Sauce [[Ketchup,
     * Mayo]]", while null or empty options give just the name.
     */
    @Override
    public String toString() {
        return getName() +
                (addonOptions != null && addonOptions.size() > 0 ? " [" + addonOptions.toString() + "]" : "");
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(updatedAt);
        dest.writeString(restaurantId);
        dest.writeString(price);
        dest.writeString(name);
        dest.writeString(createdAt);
        dest.writeString(id);
        dest.writeInt(max);
        dest.writeInt(min);
        dest.writeInt(status);
        dest.writeTypedList(addonOptions);
    }

    /**
     * Required by the Parcelable contract; the Parcel constructor also passes it to
     * createTypedArrayList to rebuild nested options.
     */
    public static final Parcelable.Creator<AddOns> CREATOR = new Parcelable.Creator<AddOns>() {
        @Override
        public AddOns createFromParcel(Parcel source) {
            return new AddOns(source);
        }

        @Override
        public AddOns[] newArray(int size) {
            return new AddOns[size];
        }
    };
}

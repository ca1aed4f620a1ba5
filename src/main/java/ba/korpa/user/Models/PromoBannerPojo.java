/*
 * Banner record that Gson fills from JSON and that Android can pass between components as a
 * Parcelable. Writing and reading follow one fixed field order, five ints, four strings, three
 * ints, four strings, so writeToParcel and the Parcel constructor must always change together.
 * CREATOR is the factory the Parcelable contract requires for rebuilding single objects and
 * arrays. A second constructor builds a banner from its id alone, leaving every other field at its
 * default.
 */
package ba.korpa.user.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PromoBannerPojo implements Parcelable {


    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("kat")
    @Expose
    private int kat;
    @SerializedName("restaurant_id")
    @Expose
    private int restaurantId;
    @SerializedName("city_id")
    @Expose
    private int cityId;

    @SerializedName("restaurant_name")
    @Expose
    private String restaurantName;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * position and status are ints, so missing keys decode as 0.
     */
    @SerializedName("position")
    @Expose
    private int position;
    @SerializedName("status")
    @Expose
    private int status;
    /**
     * The key is matched exactly as "is_suffle", and the value is held as an int, not a boolean.
     */
    @SerializedName("is_suffle")
    @Expose
    private int isSuffle;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("date_from")
    @Expose
    private String dateFrom;
    @SerializedName("date_to")
    @Expose
    private String dateTo;


    /**
     * Android looks up this public static field named CREATOR; createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<PromoBannerPojo> CREATOR = new Parcelable.Creator<PromoBannerPojo>() {
        public PromoBannerPojo createFromParcel(Parcel in) {
            return new PromoBannerPojo(in);
        }

        public PromoBannerPojo[] newArray(int size) {
            return new PromoBannerPojo[size];
        }
    };

    /**
     * Only id is set; ints stay 0 and strings null, and these defaults are what gets written if
     * the object is parcelled.
     */
    public PromoBannerPojo(int id) {
        this.id = id;
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding, removing or reordering a field on
     * only one side shifts every later read, so values land in the wrong fields.
     */
    public PromoBannerPojo(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        kat = in.readInt();
        restaurantId = in.readInt();
        cityId =in.readInt();
        restaurantName = in.readString();
        image =in.readString();
        title = in.readString();
        description =in.readString();
        position = in.readInt();
        status = in.readInt();
        isSuffle = in.readInt();
        createdAt = in.readString();
        updatedAt =in.readString();
        dateFrom = in.readString();
        dateTo = in.readString();
    }

    public int getCityId() {
        return cityId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getIsSuffle() {
        return isSuffle;
    }

    public int getKat() {
        return kat;
    }

    public int getPosition() {
        return position;
    }

    public int getRestaurantId() {
        return restaurantId;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIsSuffle(int isSuffle) {
        this.isSuffle = isSuffle;
    }

    public void setKat(int kat) {
        this.kat = kat;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public int describeContents() {
        // 0 tells the framework the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout the Parcel constructor reads back; writeString accepts null and
        // readString returns it as null, so absent strings survive the round trip.
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(kat);
        dest.writeInt(restaurantId);
        dest.writeInt(cityId);
        dest.writeString(restaurantName);
        dest.writeString(image);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(position);
        dest.writeInt(status);
        dest.writeInt(isSuffle);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeString(dateFrom);
        dest.writeString(dateTo);
    }


    public static final int TRACKING = 4;
    public static final int PAYMENT = 5;

}

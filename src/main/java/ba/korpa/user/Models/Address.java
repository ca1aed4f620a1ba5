/*
 * Represents an address read from JSON through create, with coordinates, text parts and integer
 * flags kept as plain fields. equals and hashCode use the same five fields, id, lng, lat, address
 * and landmark, so two instances differing only in other fields count as equal in sets and maps.
 * getFullAddress and toString build display strings from address and landmark, and isSaved reports
 * whether id or b2bId has been set.
 */
package ba.korpa.user.Models;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import ba.korpa.user.Common.CommonFunctions;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Address {

    /**
     * Returns null instead of throwing when parsing fails for any reason; the raw json is logged
     * to Crashlytics before the exception is recorded, so the report shows the input that failed,
     * and callers must check for null.
     */
    public static Address create(String json) {
        try {

            return CommonFunctions.fromJson(json, Address.class);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(String.format("json [%s]", json));
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("user_id")
    private int userId;

    @Expose
    @SerializedName("b2b_id")
    private String b2bId;

    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("lng")
    private double lng;

    @Expose
    @SerializedName("lat")
    private double lat;

    @Expose
    @SerializedName("city_id")
    private int cityId;

    @Expose
    @SerializedName("flat_no")
    private String flatNumber;

    @Expose
    @SerializedName("lift")
    private int lift;

    @Expose
    @SerializedName("to_door")
    private int toDoor;

    @Expose
    @SerializedName("landmark")
    private String landmark;

    @Expose
    @SerializedName("additional_info")
    private String additionalInfo;

    @Expose
    @SerializedName("is_default")
    private int isDefault;

    @Expose
    @SerializedName("type")
    private int type;

    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    @Expose
    @SerializedName("created_at")
    private String createdAt;

    /**
     * Double.compare is used for the coordinates so NaN equals NaN and 0.0 differs from -0.0,
     * which keeps it consistent with Objects.hash in hashCode; any field added here must be added
     * there too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Address)) return false;

        Address address1 = (Address) o;

        return getId() == address1.getId() &&
                Double.compare(address1.getLng(), getLng()) == 0 &&
                Double.compare(address1.getLat(), getLat()) == 0 &&
                Objects.equals(getAddress(), address1.getAddress()) &&
                Objects.equals(getLandmark(), address1.getLandmark());
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getAddress() {
        return address;
    }

    public String getB2bId() {
        return b2bId;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getFlatNumber() {
        return flatNumber;
    }

    /**
     * Keeps only the text before the first comma of address, trimmed, then appends landmark: "Main
     * St 5, Town" with landmark "Floor 2" gives "Main St 5 Floor 2", and with an empty landmark
     * the outer trim drops the trailing space to give "Main St 5". address must be non-null and
     * hold more than commas, or split or the [0] index throws.
     */
    public String getFullAddress() {
        return (String.format("%s %s", address.split(",")[0].trim(), TextUtils.isEmpty(landmark) ? "" : landmark)).trim();
    }

    public int getId() {
        return id;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getLandmark() {
        return landmark;
    }

    public double getLat() {
        return lat;
    }

    public int getLift() {
        return lift;
    }

    public double getLng() {
        return lng;
    }

    public int getToDoor() {
        return toDoor;
    }

    public int getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId(), getAddress(), getLng(), getLat(), getLandmark());
    }

    /**
     * True when id is positive or b2bId is non-null, so an address with id 0 still counts as saved
     * once any b2bId is set.
     */
    public boolean isSaved() {
        return id > 0 || b2bId != null;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setB2bId(String b2bId) {
        this.b2bId = b2bId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setFlatNumber(String flatNumber) {
        this.flatNumber = flatNumber;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLift(int lift) {
        this.lift = lift;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setToDoor(int toDoor) {
        this.toDoor = toDoor;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Concatenates without null checks, so a missing landmark prints as the word null.
     */
    @Override
    @NonNull
    public String toString() {
        return address + " " + landmark;
    }
}

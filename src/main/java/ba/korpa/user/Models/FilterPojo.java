/*
 * Model for category and brand entries that Gson parses from the home header and Android moves
 * between screens as Parcelables. The Parcel constructor and writeToParcel must keep the same
 * field order, because a Parcel carries no field names.
 */
package ba.korpa.user.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holder of the category/brand filter entry. Only the nested Data is used: the home header lists
 * categories and brands with it, and the home screen hands them to search in a Bundle.
 */
public class FilterPojo {

    /**
     * One category or brand. is_select marks a category chosen as a filter.
     */
    public static class Data implements Parcelable {

        /**
         * Data has no no-arg constructor, so Gson allocates it without running one and sets only
         * the annotated fields.
         */
        @SerializedName("id")
        @Expose
        private long id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("image")
        @Expose
        private String image;
        @SerializedName("is_select")
        @Expose
        private boolean isSelect;

        /**
         * Reads in the order writeToParcel writes: id, name, image, isSelect.
         */
        protected Data(Parcel in) {
            id = in.readLong();
            name = in.readString();
            image = in.readString();
            // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
            isSelect = in.readByte() != 0;
        }

        public long getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public boolean getIsSelect() {
            return isSelect;
        }

        public String getName() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeString(image);
            // Booleans go out as one byte; changing this width breaks the read in the constructor.
            dest.writeByte((byte) (isSelect ? 1 : 0));
        }

        /**
         * Android looks this field up by name when unparcelling, so it must stay public static and
         * named CREATOR.
         */
        public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel source) {
                return new Data(source);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }
}

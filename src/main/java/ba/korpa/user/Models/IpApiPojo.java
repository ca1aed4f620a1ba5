/*
 * Holds the country read from the geolocation JSON; getCountry returns null when the answer has no
 * country key.
 */
package ba.korpa.user.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the IP geolocation answer: only the country name is read.
 */
public class IpApiPojo {

    @SerializedName("country")
    @Expose
    private String country;

    public String getCountry() {
        return country;
    }
}

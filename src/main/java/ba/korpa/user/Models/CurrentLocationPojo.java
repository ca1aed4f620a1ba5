/*
 * Holds a latitude and longitude pair as strings, set through the constructor or setters with no
 * parsing or range checks.
 */
package ba.korpa.user.Models;

public class CurrentLocationPojo {


    public String lat;
    public String lng;

    public CurrentLocationPojo(String lat,String lng)
    {

        this.lat=lat;
        this.lng=lng;

    }







    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}

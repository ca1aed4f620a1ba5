/*
 * Mutable bean holding one provider's reported location and device state: coordinates and bearing
 * as strings, battery figures, busy and online values, city id, activity and status text, a
 * timestamp and a vehicle type. It has only getter and setter pairs and the implicit no-arg
 * constructor, the form a reflection-based mapper such as Firebase's needs. No field is checked or
 * converted.
 */
package ba.korpa.user.Common.FireBaseModels;

public class ProviderLocation {

    private String activity;
    private int battery;
    private int battery_optimization;
    /**
     * Bearing, lat and lng are stored as text, so parsing them into numbers is left to each
     * reader.
     */
    private String bearing;
    /**
     * All int and long fields default to 0 when never set, so 0 also stands for an absent value.
     */
    private int busy;
    private long cityId;
    private String lat;
    private String lng;
    private int online;
    private String status;
    private long timestamp;
    private int vehicle_type;

    public String getActivity() {
        return activity;
    }

    public int getBattery() {
        return battery;
    }

    public int getBattery_optimization() {
        return battery_optimization;
    }

    public String getBearing() {
        return bearing;
    }

    public int getBusy() {
        return busy;
    }

    public long getCityId() {
        return cityId;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public int getOnline() {
        return online;
    }

    public String getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getVehicle_type() {
        return vehicle_type;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setBattery_optimization(int battery_optimization) {
        this.battery_optimization = battery_optimization;
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }

    public void setBusy(int busy) {
        this.busy = busy;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVehicle_type(int vehicle_type) {
        this.vehicle_type = vehicle_type;
    }
}

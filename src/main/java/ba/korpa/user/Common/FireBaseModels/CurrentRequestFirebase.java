/*
 * Mutable bean describing one request: a nested coordinate pair, provider and request ids as
 * strings, and a numeric status and user id. It has only the implicit no-arg constructor plus
 * getter and setter pairs, which is the shape Firebase's reflection-based mapping fills when
 * reading data.
 */
package ba.korpa.user.Common.FireBaseModels;

public class CurrentRequestFirebase {

    private LatLngModel latLng;
    private String provider_id;
    private String request_id;
    /**
     * Unset primitives read as 0, so a zero status or user id cannot be told apart from a missing
     * one.
     */
    private long status;
    private long user_id;

    public LatLngModel getLatLng() {
        return latLng;
    }

    public String getProvider_id() {
        return provider_id;
    }

    public String getRequest_id() {
        return request_id;
    }

    public long getStatus() {
        return status;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setLatLng(LatLngModel latLng) {
        this.latLng = latLng;
    }

    public void setProvider_id(String provider_id) {
        this.provider_id = provider_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    /**
     * Boxed Double keeps missing coordinates as null instead of 0.0, so callers must check for
     * null before unboxing.
     */
    public static class LatLngModel {
        private Double latitude;
        private Double longitude;

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }
    }
}

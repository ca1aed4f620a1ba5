/*
 * Pairs an address string with its map coordinates; both are stored exactly as passed, with no
 * null check, and stay public, so the getters and setters are one of two ways to reach them.
 */
package ba.korpa.user.Models;

import com.google.android.gms.maps.model.LatLng;

public class OnGoogleAddressResponse {
    public String address;
    public LatLng latLng;

    public OnGoogleAddressResponse(String address,LatLng latLng){
        this.address=address;
        this.latLng=latLng;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}

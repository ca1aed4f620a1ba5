/*
 * Pairs a map position with a caller string, stored unchanged as passed; both fields are public
 * and also reachable through the getters and setters shown.
 */
package ba.korpa.user.Models;

import com.google.android.gms.maps.model.LatLng;

public class OnGooglePositionResponse {
    public LatLng position;
    public String caller;

    public OnGooglePositionResponse(LatLng position,String caller){
        this.position=position;
        this.caller=caller;
    }

    public String getCaller() {
        return caller;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}

// Stand-in for com.google.android.gms.location.LocationSettingsResponse (play-services-location),
// the result of a successful SettingsClient.checkLocationSettings (BaseLocationActivity).
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    private final LocationSettingsStates states;

    LocationSettingsResponse(LocationSettingsStates states) {
        this.states = states;
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return states;
    }
}

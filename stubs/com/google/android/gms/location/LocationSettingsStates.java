// Stand-in for com.google.android.gms.location.LocationSettingsStates (play-services-location),
// written from BaseLocationActivity, which reads isGpsUsable().
package com.google.android.gms.location;

public final class LocationSettingsStates {
    private final boolean gpsUsable;

    LocationSettingsStates(boolean gpsUsable) {
        this.gpsUsable = gpsUsable;
    }

    /** Whether LocationManager's GPS provider was enabled at the check. */
    public boolean isGpsUsable() {
        return gpsUsable;
    }
}

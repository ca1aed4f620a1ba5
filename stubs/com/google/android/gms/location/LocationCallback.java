// Stand-in for com.google.android.gms.location.LocationCallback (play-services-location), written
// from LocationUpdate, which subclasses it and calls super.onLocationResult.
package com.google.android.gms.location;

/**
 * This class lacks the real onLocationAvailability hook.
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}

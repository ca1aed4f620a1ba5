// Stand-in for com.google.android.gms.location.LocationSettingsStatusCodes (play-services-location),
// written from BaseLocationActivity, which switches on RESOLUTION_REQUIRED (inherited from the real
// CommonStatusCodes, as in the real class).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * This class lacks the real SETTINGS_CHANGE_UNAVAILABLE code.
 */
public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    private LocationSettingsStatusCodes() {
    }
}

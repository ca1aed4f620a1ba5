// Stand-in for com.google.android.gms.location.Priority (play-services-location), written from
// LocationUpdate and BaseLocationActivity.
package com.google.android.gms.location;

/**
 * This class lacks the real low-power and passive priorities.
 */
public final class Priority {
    /** Needs the GPS provider. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** Satisfied by the network provider (or GPS). */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private Priority() {
    }
}

// Stand-in for com.google.android.gms.maps.MapsInitializer (play-services-maps), written from
// SearchFragment, which initializes the library when it has no map yet.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /**
     * The real one loads the map renderer from Google Play services. The stand-in map draws in its
     * own view and loads nothing, so initialization always succeeds.
     */
    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}

// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps), written from
// SearchFragment and AddAddressActivity. The stand-in map draws no controls, so the settings are
// only kept.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Unlike the real class, no getters read these values back.
     */
    private boolean zoomControlsEnabled;
    private boolean mapToolbarEnabled = true;
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}

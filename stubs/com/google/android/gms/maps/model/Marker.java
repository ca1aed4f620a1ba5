// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps), written from
// SearchFragment and RestaurantMapInfoWindowAdapter. A marker belongs to the stand-in GoogleMap that
// added it; its info window is shown by that map.
package com.google.android.gms.maps.model;

public final class Marker {

    /** Stand-in glue, not part of the real API: the map that shows this marker's info window. */
    public interface Host {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Host host;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private Object tag;

    /** Stand-in glue: called by GoogleMap.addMarker only. */
    public Marker(MarkerOptions options, Host host) {
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Builds the window again through the map's InfoWindowAdapter, also when it is already shown. */
    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }
}

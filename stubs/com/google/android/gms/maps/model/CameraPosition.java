// Stand-in for com.google.android.gms.maps.model.CameraPosition (play-services-maps), written from
// the map screens (SearchFragment, AddAddressActivity, RestaurantDetailsActivity).
package com.google.android.gms.maps.model;

/** Where the map camera looks: the point at the centre of the view and the zoom level. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            // The real builder rejects a null target with NullPointerException; this one builds it
            // anyway.
            return new CameraPosition(target, zoom);
        }
    }
}

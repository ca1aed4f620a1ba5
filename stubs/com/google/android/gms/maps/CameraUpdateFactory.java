// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps), written from
// SearchFragment, AddAddressActivity and RestaurantDetailsActivity.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Centres on a point and keeps the zoom. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        // Unlike the real factory, which throws when the maps library has not been initialized,
        // this stub builds updates at any time.
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition.Builder().target(latLng).zoom(current.zoom).build());
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition.Builder().target(latLng).zoom(zoom).build());
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((current, width, height, density) -> cameraPosition);
    }

    /**
     * Centres on the bounds at the largest zoom that fits them inside the view less padding pixels
     * on each side. Like the real library it needs the view's size: it throws IllegalStateException
     * before the map view has been laid out, or when the padding leaves no room.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, width, height, density) -> {
            if (width == 0 || height == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): "
                        + "Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
            }
            int roomX = width - 2 * padding;
            int roomY = height - 2 * padding;
            if (roomX <= 0 || roomY <= 0) {
                throw new IllegalStateException("View size is too small after padding is applied.");
            }
            double west = Projection.worldX(bounds.southwest.longitude);
            double east = Projection.worldX(bounds.northeast.longitude);
            double north = Projection.worldY(bounds.northeast.latitude);
            double south = Projection.worldY(bounds.southwest.latitude);
            // Spans as world fractions; at zoom z they are span * 256 dp * 2^z pixels.
            double zoomX = log2(roomX / (Projection.worldSize(0, density) * Math.max(east - west, 1e-12)));
            double zoomY = log2(roomY / (Projection.worldSize(0, density) * Math.max(south - north, 1e-12)));
            LatLng centre = new LatLng(Projection.latitude((north + south) / 2),
                    Projection.longitude((west + east) / 2));
            return new CameraPosition.Builder().target(centre).zoom((float) Math.min(zoomX, zoomY)).build();
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}

// Stand-in for com.google.android.gms.maps.Projection (play-services-maps), written from
// SearchFragment.onMarkerClick, which shifts the camera by a pixel offset from a marker.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Maps points to view pixels and back with Web Mercator: at zoom z the world is 256 dp * 2^z wide
 * and the camera target sits at the centre of the view. Like the real one, it is a snapshot of the
 * camera at the time GoogleMap.getProjection() was called.
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    /**
     * Unlike the real projection, there is no tilt or bearing, so the mapping is a plain scale and
     * shift about the view centre.
     */
    public Point toScreenLocation(LatLng location) {
        double size = worldSize(camera.zoom, density);
        double dx = (worldX(location.longitude) - worldX(camera.target.longitude)) * size;
        double dy = (worldY(location.latitude) - worldY(camera.target.latitude)) * size;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    /** fromScreenLocation without rounding to whole pixels, for panning. */
    LatLng fromScreen(double px, double py) {
        double size = worldSize(camera.zoom, density);
        double x = worldX(camera.target.longitude) + (px - width / 2.0) / size;
        double y = worldY(camera.target.latitude) + (py - height / 2.0) / size;
        return new LatLng(latitude(y), longitude(x));
    }

    /** World width in pixels at a zoom level. */
    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** Longitude to a world fraction, 0 at -180 and 1 at +180. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to a world fraction, 0 at the top (about 85 N) and 1 at the bottom. */
    static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360.0 - 180.0;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }
}

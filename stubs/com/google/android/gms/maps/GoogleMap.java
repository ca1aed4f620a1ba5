// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps), written from its callers:
// SearchFragment, AddAddressActivity, RestaurantDetailsActivity and RestaurantMapInfoWindowAdapter.
// The real map is drawn by Google Play services; this one keeps the camera, markers, style and
// listeners itself and is drawn by its MapView (a plain background with the marker icons).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the real map, which throws IllegalStateException when called off the main thread, this
 * stub checks no thread.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    /**
     * Only normal and satellite are told apart here; the real library also has none, terrain and
     * hybrid types, which this stub neither defines nor draws.
     */
    public static final int MAP_TYPE_SATELLITE = 2;

    /** Zoom range of the normal map. */
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        /** Returns true when the click was handled; false lets the map centre the marker and open its window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** The whole window, or null to use the default frame around getInfoContents. */
        View getInfoWindow(Marker marker);

        /** The inside of the default frame, or null for the default title and snippet. */
        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Map<Marker, Bitmap> icons = new HashMap<>();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions style;
    private boolean buildingsEnabled;
    private boolean myLocationEnabled;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;

    /** Posted after each camera change; a newer change replaces a pending one. */
    private final Runnable idle = () -> {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    };

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void showInfoWindow(Marker marker) {
            openInfoWindow(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) {
                closeInfoWindow();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    /** Moves at once; the idle listener is called from the main looper afterwards. */
    public final void moveCamera(CameraUpdate update) {
        setCamera(update.move.apply(camera, view.getWidth(), view.getHeight(), density()));
        scheduleIdle();
    }

    /** Same as moveCamera: the stand-in draws no frames in between. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    /** Returns false, keeping the old style, when the text is not a JSON array of style rules. */
    public final boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException e) {
                return false;
            }
        }
        // The kept style is never used in drawing, unlike the real map, which restyles its
        // features with it.
        this.style = style;
        view.invalidate();
        return true;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setBuildingsEnabled(boolean enabled) {
        // Kept only: this stub draws no buildings.
        buildingsEnabled = enabled;
    }

    /** Like the real map, needs a granted location permission to switch on. */
    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled) {
            Context context = view.getContext();
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
        }
        // Kept only: unlike the real map, no location dot or button appears.
        myLocationEnabled = enabled;
    }

    /** The icon is read here, so a resource that is not a bitmap fails now, as with the real map. */
    public final Marker addMarker(MarkerOptions options) {
        Bitmap icon = options.getIcon() != null ? options.getIcon().toBitmap(view.getContext()) : view.defaultMarkerIcon();
        Marker marker = new Marker(options, markerHost);
        markers.add(marker);
        icons.put(marker, icon);
        view.invalidate();
        return marker;
    }

    /** Removes all markers and the open info window. */
    public final void clear() {
        closeInfoWindow();
        markers.clear();
        icons.clear();
        view.invalidate();
    }

    // Used by MapView.

    int getMapType() {
        return mapType;
    }

    List<Marker> getMarkers() {
        return markers;
    }

    Bitmap getIcon(Marker marker) {
        return icons.get(marker);
    }

    Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** A finger drag: the map follows the finger, so the camera moves the other way. */
    void panBy(float dx, float dy) {
        handler.removeCallbacks(idle);
        LatLng target = getProjection().fromScreen(view.getWidth() / 2.0 + dx, view.getHeight() / 2.0 + dy);
        setCamera(new CameraPosition.Builder().target(target).zoom(camera.zoom).build());
    }

    void onPanEnd() {
        scheduleIdle();
    }

    /** A tap on a marker icon (the top-most one wins) clicks it; a tap elsewhere closes the info window. */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Bitmap icon = icons.get(marker);
            Point point = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(x - point.x) <= icon.getWidth() / 2f && y <= point.y && y >= point.y - icon.getHeight()) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    marker.showInfoWindow();
                }
                return;
            }
        }
        // A tap off every marker only closes the window; unlike the real map, there is no map
        // click listener to call.
        closeInfoWindow();
    }

    void onInfoWindowClick() {
        if (infoWindowClickListener != null && infoWindowMarker != null) {
            infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = zoom == position.zoom ? position
                : new CameraPosition.Builder().target(position.target).zoom(zoom).build();
        view.onCameraChanged();
    }

    private void scheduleIdle() {
        handler.removeCallbacks(idle);
        handler.post(idle);
    }

    /**
     * Builds the window through the adapter. isInfoWindowShown stays false while the adapter runs,
     * so an adapter that reopens the window when its image arrives does not loop.
     */
    private void openInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        closeInfoWindow();
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        View contents = null;
        if (window == null) {
            contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null) {
                // The default window shows title and snippet, and there is none without a title.
                if (marker.getTitle() == null) {
                    return;
                }
                contents = view.defaultInfoContents(marker);
            }
        }
        view.showInfoWindow(window != null ? window : contents, window == null);
        infoWindowMarker = marker;
    }

    private void closeInfoWindow() {
        if (infoWindowMarker != null) {
            infoWindowMarker = null;
            view.removeInfoWindow();
        }
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }
}

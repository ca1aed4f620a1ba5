// Stand-in for com.google.android.gms.maps.MapView (play-services-maps), written from
// RestaurantDetailsActivity (through the app's AppMapView, which forwards onCreate and onResume and
// asks for the map) and used by the stand-in SupportMapFragment. It draws a plain background, the
// marker icons and the open info window; a finger drag pans the camera and a tap clicks a marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * The real view shows map tiles from Google Play services; this one fills the view with a flat
 * colour, with no tiles, labels or roads.
 */
public class MapView extends FrameLayout {
    private static final int COLOR_NORMAL = 0xFFE8E6E1;
    private static final int COLOR_SATELLITE = 0xFF4A5A3C;
    private static final int COLOR_PIN = 0xFFE53935;

    private final GoogleMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final int touchSlop;
    private boolean created;
    private Bitmap defaultIcon;
    private View infoWindow;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new GoogleMap(this);
    }

    /** The map becomes ready here; callbacks asked for before are answered now. */
    public void onCreate(Bundle savedInstanceState) {
        created = true;
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    /** The real view resumes its renderer here. This one draws through the view system and has nothing to resume. */
    public void onResume() {
    }

    /** The callback runs on the main looper once onCreate has been called. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // The real view throws IllegalStateException when this is called off the main thread; this
        // one checks no thread.
        if (created) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? COLOR_SATELLITE : COLOR_NORMAL);
        Projection projection = map.getProjection();
        for (Marker marker : map.getMarkers()) {
            Bitmap icon = map.getIcon(marker);
            Point point = projection.toScreenLocation(marker.getPosition());
            // Icons are anchored at their bottom centre, as with the real default anchor.
            canvas.drawBitmap(icon, point.x - icon.getWidth() / 2f, point.y - icon.getHeight(), null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = map.getInfoWindowMarker();
        if (infoWindow != null && marker != null) {
            // The window sits centred above the marker's icon.
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            int bottomEdge = point.y - map.getIcon(marker).getHeight();
            int width = infoWindow.getMeasuredWidth();
            int height = infoWindow.getMeasuredHeight();
            infoWindow.layout(point.x - width / 2, bottomEdge - height, point.x - width / 2 + width, bottomEdge);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger drags and taps are handled; the real map also zooms on pinch and double
        // tap, which does nothing here.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    map.panBy(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.onPanEnd();
                } else {
                    map.onTap(event.getX(), event.getY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    map.onPanEnd();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    void onCameraChanged() {
        requestLayout();
        invalidate();
    }

    /** A red pin, used for markers without an icon. */
    Bitmap defaultMarkerIcon() {
        if (defaultIcon == null) {
            float density = getResources().getDisplayMetrics().density;
            int width = Math.round(22 * density);
            int height = Math.round(34 * density);
            defaultIcon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(defaultIcon);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(COLOR_PIN);
            canvas.drawCircle(width / 2f, width / 2f, width / 2f, paint);
            canvas.drawRect(width / 2f - 1.5f * density, width / 2f, width / 2f + 1.5f * density, height, paint);
        }
        return defaultIcon;
    }

    /** The default contents: the title in bold and the snippet below it. */
    View defaultInfoContents(Marker marker) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.BLACK);
        title.setText(marker.getTitle());
        layout.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(getContext());
            snippet.setTextColor(Color.DKGRAY);
            snippet.setText(marker.getSnippet());
            layout.addView(snippet);
        }
        return layout;
    }

    /**
     * Shows a window, framed in white when it is only the contents. The real map shows the window
     * as a picture, so its inner views get no touches: a click anywhere on it is an info window click.
     */
    void showInfoWindow(View content, boolean framed) {
        removeInfoWindow();
        FrameLayout window = new FrameLayout(getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return true;
            }
        };
        window.setOnClickListener(v -> map.onInfoWindowClick());
        if (framed) {
            int padding = Math.round(8 * getResources().getDisplayMetrics().density);
            window.setBackgroundColor(Color.WHITE);
            window.setPadding(padding, padding, padding, padding);
        }
        // An adapter may hand back the same view each time.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        if (content.getLayoutParams() == null) {
            content.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        window.addView(content);
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        infoWindow = window;
    }

    void removeInfoWindow() {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
        }
    }
}

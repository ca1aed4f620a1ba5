/*
 * SupportMapFragment that returns its map view inside a FrameLayout, so the wrapper's
 * dispatchTouchEvent sees each touch before the map does. On down and move it calls the listener
 * given to setListener, then passes the event on unchanged. When no listener is set, nothing is
 * reported.
 */
package ba.korpa.user.Common.customViews;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that reports touches on its map, so that a host inside a scroll view can stop
 * the scroll view from taking the map's drag gestures.
 */
public class CustomMapFragment extends SupportMapFragment {

    public interface OnTouchListener {
        void onTouch();
    }

    private OnTouchListener listener;

    public void setListener(OnTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        // The wrapper becomes the fragment's root view, so getView returns it rather than the
        // map's own view.
        TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
        wrapper.addView(mapView);
        return wrapper;
    }

    /**
     * Sees every touch before the map does and tells the listener on down and move.
     */
    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // getActionMasked strips the pointer index, so moves of a second finger still count;
            // up and cancel are never reported.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (listener != null) listener.onTouch();
                    break;
            }
            // The listener cannot consume the event, so the map always receives it too.
            return super.dispatchTouchEvent(event);
        }
    }
}

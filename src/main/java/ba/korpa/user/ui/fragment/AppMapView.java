/*
 * Parent touch interception is switched off from the moment a finger goes down on the map until
 * the gesture ends by lifting or being cancelled, and then handed back. Every event, including
 * those that only change the flag, still goes on to the map itself.
 */
package ba.korpa.user.ui.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.google.android.gms.maps.MapView;

/**
 * The map on the restaurant details screen, which sits in a scroll view: while a finger is on the
 * map, the scroll view is kept from taking the gesture, so a drag pans the map.
 */
public class AppMapView extends MapView {

    public AppMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        if (parent != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                // Cancel is treated like up, so a gesture the system breaks off also gives
                // scrolling back to the parent.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}

/*
 * Static helpers for screens: showing and hiding the soft keyboard for an activity's focused view,
 * animating a view's height open or closed, reading the installed version code and testing whether
 * a string parses as a number. The expand and collapse helpers drive layout height from an
 * Animation and finish by setting WRAP_CONTENT or GONE, so the view ends in a normal layout state.
 */
package ba.korpa.user.Common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Utils {

    public static void closeSoftKeyboard(Activity context) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        View currentFocusedView = context.getCurrentFocus();
        // With no focused view, a new unattached View is used so the call still gets a non-null
        // view.
        if (currentFocusedView == null) {
            currentFocusedView = new View(context);
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                0);
    }

    public static void showSoftKeyboard(Activity context) {

        View currentFocusedView = context.getCurrentFocus();
        if (currentFocusedView == null) {
            currentFocusedView = new View(context);
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(currentFocusedView, 0);
    }

    public static void collapse(final View v) {
        if (!v.isShown()) return;
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame hides the view instead of leaving it at height 0; earlier frames
                // shrink it linearly, so 200 px at half time gives 100 px.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        int duration = (int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density);
        if (duration > 500) duration = 500;
        a.setDuration(duration);
        v.startAnimation(a);
    }

    public static void expand(final View v) {
        // Measures at the parent's exact width with unbounded height to learn the full content
        // height; the parent must already be laid out, or its width is 0.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Height starts at 0 before the view becomes visible, so the first frame doesn't show it
        // at full size.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame switches to WRAP_CONTENT so later content changes resize the
                // view instead of keeping the measured height.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expand speed of 1dp/ms
        int duration = (int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density);
        if (duration > 500) duration = 500;
        a.setDuration(duration);
        v.startAnimation(a);
    }

    /**
     * Returns -1 for a null context or when the package can't be found; PackageInfoCompat gives
     * the long version code on every API level.
     */
    public static Long getCurrentVersion(Context c) {
        if (c != null) {
            try {
                PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
                return PackageInfoCompat.getLongVersionCode(pInfo);
            } catch (PackageManager.NameNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        return -1L;
    }

    public static boolean isNumber(String number) {
        // Anything Double.parseDouble accepts counts, such as "1e3", "NaN" or " 12 "; null input
        // throws inside the try and gives false.
        try {
            Double.parseDouble(number);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * Advances a banner ViewPager2 one page at a time from a TimerTask, wrapping to the first page
 * after the last. run executes on the timer thread and only decides whether to move, posting the
 * move itself to the activity's UI thread. currentPosition remembers the page seen at the previous
 * tick, so a manual swipe in between skips one automatic step, and the adapter's isOnHold flag
 * pauses sliding.
 */
package ba.korpa.user.Common;

import android.app.Activity;

import androidx.viewpager2.widget.ViewPager2;

import ba.korpa.user.ui.adapter.BannersSlideAdapter;

import java.util.TimerTask;

public class SliderTimer extends TimerTask {
    public final static String TAG = SliderTimer.class.getSimpleName();
    public int currentPosition;
    public ViewPager2 viewPager;
    public Activity activity;
    public BannersSlideAdapter adapter;

    public SliderTimer(ViewPager2 viewPager, Activity activity) {
        this.viewPager = viewPager;
        this.activity = activity;
        // The pager's adapter must already be set and be a BannersSlideAdapter when the timer is
        // built, because isOnHold is read from this cached reference.
        this.adapter = ((BannersSlideAdapter) viewPager.getAdapter());
        currentPosition = 0;
    }

    public final void slideToNext() {
        // With 4 pages, index 2 moves to 3 and index 3 wraps to 0.
        if (viewPager.getCurrentItem() < viewPager.getAdapter().getItemCount() - 1) { // We keep incrementing as long as we didn't show the last image.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        } else { // Once the last image is shown we return the slider to its first position
            viewPager.setCurrentItem(0, true);
        }
        currentPosition = viewPager.getCurrentItem();
    }

    @Override
    public void run() {
        if (viewPager.getAdapter() != null && viewPager.getAdapter().getItemCount() > 0 && !adapter.isOnHold) {
            // Check if we don't have a scrolling action.
            // If the user is manually scrolling we do not scroll automatically.
            if (currentPosition == viewPager.getCurrentItem()) {
                activity.runOnUiThread(this::slideToNext);
            } else {
                // Example: the last tick saw page 2 and the user swiped to 3; this tick only
                // records 3, and the next tick advances to 4.
                currentPosition = viewPager.getCurrentItem();
            }
        } else {
            // While empty or on hold the position keeps tracking the pager, so sliding resumes
            // from the page the user left it on without a skipped step.
            currentPosition = viewPager.getCurrentItem();
        }
    }
}

/*
 * Second half of the plus-button press effect. AddClickListener posts it after showing the pressed
 * look; it reports the add click for the captured position to the adapter's listener, then
 * restores the button's normal background and main-colour tint.
 */
package ba.korpa.user.ui.adapter;

import androidx.core.content.ContextCompat;

import ba.korpa.user.R;

public class AddAnimationTask implements Runnable {
    public final AddClickListener clickListener;

    public AddAnimationTask(AddClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        // The add callback runs first, and the visual reset runs after it on the same UI-thread
        // turn.
        RestaurantMenuAdapter.getListener(clickListener.adapter).onAddClickCallBack(clickListener.position);
        ((RestaurantMenuAdapter.ItemViewHolder) clickListener.holder).addImg
                .setBackground(ContextCompat.getDrawable(RestaurantMenuAdapter.getActivity(clickListener.adapter), R.drawable.bg_plus));
        ((RestaurantMenuAdapter.ItemViewHolder) clickListener.holder).addImg
                .setColorFilter(ContextCompat.getColor(RestaurantMenuAdapter.getActivity(clickListener.adapter), R.color.main_color));
    }
}

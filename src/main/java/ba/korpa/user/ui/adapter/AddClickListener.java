/*
 * Handles taps on the plain plus button of food rows that have no image. It captures the adapter,
 * the bound position and the holder, and acts only while the adapter is open and that row's status
 * is non-zero. It then shows the pressed look and posts AddAnimationTask, which fires the add
 * callback and restores the normal look.
 */
package ba.korpa.user.ui.adapter;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.R;

public class AddClickListener implements View.OnClickListener {
    public final RestaurantMenuAdapter adapter;
    /**
     * Captured at bind time, so it is not re-read from the holder when clicked.
     */
    public final int position;
    public final RecyclerView.ViewHolder holder;

    public AddClickListener(RestaurantMenuAdapter adapter, int position, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (RestaurantMenuAdapter.isOpen(adapter) && RestaurantMenuAdapter.getVisibleItems(adapter).get(position).getStatus() != 0) {
            ((RestaurantMenuAdapter.ItemViewHolder) holder).addImg
                    .setBackground(ContextCompat.getDrawable(RestaurantMenuAdapter.getActivity(adapter), R.drawable.bg_plus_clicked));
            ((RestaurantMenuAdapter.ItemViewHolder) holder).addImg
                    .setColorFilter(ContextCompat.getColor(RestaurantMenuAdapter.getActivity(adapter), R.color.white));
            ((RestaurantMenuAdapter.ItemViewHolder) holder).addImg.post(new AddAnimationTask(this));
        }
    }
}

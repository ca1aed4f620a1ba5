/*
 * Shows restaurants as cards with images, cuisines, rating, travel time, discount, open or closed
 * state, an optional colored action label and a premium badge. Binding also drives paging: while
 * hasMoreRestaurants is true, binding the fifth row from the end calls the listener's onLoadMore,
 * and the caller turns paging on or off with setMoreRestaurantsAvailable. Tapping a card writes
 * the restaurant id to CONST.restaurant_id and starts RestaurantMenuListActivity, the same
 * hand-off PastOrderAdapter uses.
 */
package ba.korpa.user.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Common.callBacks.OnUserInteractionListener;
import ba.korpa.user.Models.Restaurant;
import ba.korpa.user.R;
import ba.korpa.user.ui.RestaurantMenuListActivity;

import com.google.android.material.imageview.ShapeableImageView;

import java.util.List;

public class RestaurantListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "RestaurantListAdapter";
    public final Activity activity;
    /**
     * Built once from the activity in the constructor and reused for every new holder.
     */
    public LayoutInflater inflater;
    /**
     * Starts false, so no page is requested until the caller enables it.
     */
    public boolean hasMoreRestaurants;
    public final OnUserInteractionListener listener;
    /**
     * Held by reference; the caller appends pages to this list and notifies the adapter.
     */
    public List<Restaurant> restaurants;

    public RestaurantListAdapter(Activity activity, List<Restaurant> restaurants, OnUserInteractionListener listener) {
        this.activity = activity;
        this.restaurants = restaurants;
        this.listener = listener;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return restaurants.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        return new RestaurantViewHolder(inflater.inflate(R.layout.home_fragment_restaurant_item,
                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RestaurantViewHolder restaurantViewHolder = (RestaurantViewHolder) holder;

        Restaurant restaurant = restaurants.get(position);

        restaurantViewHolder.nameText.setText(restaurant.getName());

        ImageLoader.load(restaurantViewHolder.restaurantImage, restaurant.getImage());
        ImageLoader.load(restaurantViewHolder.logoImage, restaurant.getLogo());

        StringBuilder stringBuilder = new StringBuilder();
        // Joins cuisine names with " • " and none after the last, so Pizza and Pasta give "Pizza •
        // Pasta".
        for (int i = 0; i < restaurant.getCuisines().size(); i++) {
            stringBuilder.append(restaurant.getCuisines().get(i).getName());

            if (i < restaurant.getCuisines().size() - 1) {
                stringBuilder.append(" • ");
            }
        }

        restaurantViewHolder.typeText.setText(stringBuilder.toString());
        restaurantViewHolder.ratingText.setText(String.valueOf(restaurant.getRating()));
        String time;
        // Adds the minutes label only when the server text lacks it, so "25" becomes "25" plus a
        // space and the label, while text already containing it is shown unchanged.
        if (restaurant.getTravelTime().contains(activity.getString(R.string.label_minutes))) {
            time = restaurant.getTravelTime();
        } else {
            time = String.format("%s %s", restaurant.getTravelTime(), activity.getString(R.string.label_minutes));
        }
        restaurantViewHolder.deliveryTimeText.setText(time);
        // A discount of exactly "0" shows as empty text; any other value is shown as sent.
        restaurantViewHolder.discountText.setText("0".equals(restaurant.getDiscount()) ? "" : restaurant.getDiscount());
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 1 keeps the photo's colors and 0 turns it grayscale for a closed restaurant;
        // it is set on every bind so a recycled holder never keeps the other state.
        matrix.setSaturation(restaurant.isOpen() ? 1 : 0);
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        restaurantViewHolder.restaurantImage.setColorFilter(cf);
        restaurantViewHolder.closedText.setVisibility(restaurant.isOpen() ? View.GONE : View.VISIBLE);
        if (TextUtils.isEmpty(restaurant.getActionText())) {
            restaurantViewHolder.actionCard.setVisibility(View.GONE);
        } else {
            restaurantViewHolder.actionText.setText(restaurant.getActionText());
            // Both colors are strings read by Color.parseColor, such as "#RRGGBB", and are only
            // read when action text is present.
            restaurantViewHolder.actionText.setTextColor(Color.parseColor(restaurant.getActionTextColor()));
            restaurantViewHolder.actionText.setBackgroundColor(Color.parseColor(restaurant.getActionTextBackground()));
            restaurantViewHolder.actionCard.setVisibility(View.VISIBLE);
        }
        // The badge needs all three: the app-wide CONST.isPremium flag, an open restaurant and a
        // premium restaurant.
        restaurantViewHolder.premiumBadge.setVisibility(CONST.isPremium && restaurant.isOpen()
                && restaurant.isPremium() ? View.VISIBLE : View.GONE);
        // With 20 restaurants this fires when position 15 is bound; with fewer than five rows the
        // target is negative and never reached, and a re-bind of that row fires it again.
        if (hasMoreRestaurants && position == getItemCount() - 5) {
            listener.onLoadMore();
        }
    }

    /**
     * Each position gets its own view type, so RecyclerView reuses a holder only for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void setMoreRestaurantsAvailable(final boolean available) {
        this.hasMoreRestaurants = available;
    }

    /**
     * An inner class so the click handler can read the adapter's restaurants and activity.
     */
    public class RestaurantViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView restaurantImage;
        public ShapeableImageView logoImage;
        public AppCompatTextView ratingText;
        public AppCompatTextView nameText;
        public AppCompatTextView typeText;
        public FrameLayout imageLayout;
        public AppCompatTextView discountText;
        public AppCompatTextView deliveryTimeText;
        public LinearLayout infoLayout;
        public AppCompatTextView closedText;
        public CardView actionCard;
        public AppCompatTextView actionText;
        public AppCompatTextView premiumBadge;
        public RestaurantViewHolder(@NonNull View itemView) {
            super(itemView);

            restaurantImage = itemView.findViewById(R.id.restaurant_img);
            logoImage = itemView.findViewById(R.id.restaurant_logo_img);
            ratingText = itemView.findViewById(R.id.restaurant_rating_txt);
            nameText = itemView.findViewById(R.id.restaurant_name_txt);
            typeText = itemView.findViewById(R.id.restaurant_type_txt);
            imageLayout = itemView.findViewById((R.id.restaurant_img_layout));

            discountText = itemView.findViewById(R.id.restaurant_discount_txt);
            deliveryTimeText = itemView.findViewById(R.id.restaurant_delivery_time_txt);
            infoLayout = itemView.findViewById(R.id.restaurant_info_layout);
            closedText = itemView.findViewById(R.id.restaurant_closed_txt);
            actionCard = itemView.findViewById(R.id.restaurant_action_card);
            actionText = itemView.findViewById(R.id.restaurant_action_text);
            premiumBadge = itemView.findViewById(R.id.restaurant_premium_badge);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A negative position means the holder is no longer tied to a row, so the tap
                    // is ignored.
                    if (getAdapterPosition() < 0) return;
                    CONST.restaurant_id = String.valueOf(restaurants.get(getAdapterPosition()).getId());
                    activity.startActivity(new Intent(activity, RestaurantMenuListActivity.class));
                }
            });
        }
    }
}

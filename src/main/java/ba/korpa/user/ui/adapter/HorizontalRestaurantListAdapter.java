/*
 * Shows the restaurants of one home-screen slider as horizontal cards, choosing the banner or
 * default card layout from the slider's type. Each bind fills in the name, joined cuisine names,
 * image, rating, travel time and discount. The open state drives much of this: closed restaurants
 * get a grayscale image and a closed label, and lose the promo text, discount and premium badge. A
 * tap stores the restaurant id in the shared CONST.restaurant_id field and opens
 * RestaurantMenuListActivity. The list and type are read from the slider once, in the constructor.
 */
package ba.korpa.user.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Models.HomeHeaderResponseV2;
import ba.korpa.user.Models.Restaurant;
import ba.korpa.user.R;
import ba.korpa.user.ui.RestaurantMenuListActivity;

import java.util.List;

public class HorizontalRestaurantListAdapter extends RecyclerView.Adapter<HorizontalRestaurantListAdapter.ViewHolder> {
    public final static String logTag = "HorizontalRestaurantListAdapter";
    public final static String TYPE_BANNER = "banner";
    public final static String TYPE_DEFAULT = "default";

    public Context context;
    public List<Restaurant> restaurants;
    public String sliderType;

    public HorizontalRestaurantListAdapter(Context context, HomeHeaderResponseV2.Slider homeSlider) {
        this.context = context;
        this.restaurants = homeSlider.getRestaurants();
        // An empty or null type falls back to TYPE_DEFAULT, so the string switch in
        // onCreateViewHolder never receives null.
        this.sliderType = TextUtils.isEmpty(homeSlider.getType()) ? TYPE_DEFAULT : homeSlider.getType();
    }

    @Override
    public int getItemCount() {
        return restaurants.size();
    }

    /**
     * Notifies the Adapter that the data list has been changed
     */
    public void notifyDataChanged() {
        // The adapter does not watch the list it holds, so changes to it only appear after this
        // call.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Only the exact value banner picks the banner layout. Any other type, known or not, gets
        // the default card. viewType is ignored because one adapter instance serves a single
        // slider.
        switch (sliderType){
            case TYPE_BANNER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_item_banner, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_item_default, parent, false);
                break;
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Restaurant restaurant = this.restaurants.get(position);

        holder.nameText.setText(restaurant.getName());

        // action text is shown only on open restaurants in the banner slider
        if (restaurant.isOpen() && TYPE_BANNER.equals(this.sliderType) && !TextUtils.isEmpty(restaurant.getActionText())) {
            holder.promoText.setText(restaurant.getActionText());
            holder.promoText.setVisibility(View.VISIBLE);
        } else {
            holder.promoText.setVisibility(View.GONE);
        }

        // Joins cuisine names with a bullet separator and adds none after the last one. For
        // example, [Pizza, Grill] gives "Pizza • Grill", a single cuisine gives just its name, and
        // no cuisines give an empty string.
        String cuisine = "";
        for(int i=0; i<restaurant.getCuisines().size(); i++){
            if(i!=restaurant.getCuisines().size()-1) {
                cuisine+=restaurant.getCuisines().get(i).getName()+" • ";
            }else{
                cuisine+=restaurant.getCuisines().get(i).getName();
            }
        }
        holder.categoriesText.setText(cuisine);
        ImageLoader.load(holder.imageView, restaurant.getImage());

        // Saturation 1 keeps the image's colors and 0 turns it grayscale for closed restaurants.
        // The filter is set on every bind so a recycled view switches back when the next
        // restaurant is open.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(restaurant.isOpen() ? 1 : 0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        holder.imageView.setColorFilter(filter);

        holder.closedText.setVisibility(restaurant.isOpen() ? View.GONE : View.VISIBLE);

        holder.ratingText.setText(String.valueOf(restaurant.getRating()));

        // append the minutes label if the travel time lacks it
        String travelTimeText = restaurant.getTravelTime();
        // This is a plain substring test against the localized label. A value such as "20" is
        // shown as "20" plus a space and the label, while a value that already contains the label
        // is shown unchanged.
        if (travelTimeText.contains(context.getString(R.string.label_minutes))) {
            holder.timeText.setText(restaurant.getTravelTime());
        } else {
            holder.timeText.setText(String.format("%s %s",travelTimeText,context.getString(R.string.label_minutes)));
        }

        // The text is set even when the view ends up hidden; only the visibility below decides
        // whether it shows.
        holder.discountText.setText(String.valueOf(restaurant.getDiscount()));
        // Example: in a banner slider, an open restaurant with discount "10" shows the discount. A
        // value of "0" or empty, a closed restaurant, or the default slider hides it.
        holder.discountText.setVisibility(restaurant.isOpen() && // show discounts only if restaurants are OPEN
                !TextUtils.isEmpty(restaurant.getDiscount()) && // exclude empty and 0 values
                !"0".equals(restaurant.getDiscount()) &&
                !TYPE_DEFAULT.equals(sliderType) // exclude DEFAULT slider
                ? View.VISIBLE : View.GONE);

        // show premium badge
        holder.premiumBadge.setVisibility(CONST.isPremium && restaurant.isOpen() && restaurant.isPremium() ? View.VISIBLE : View.GONE);
    }

    /**
     * This is an inner, non-static class because its click handler reads the adapter's restaurants
     * and context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView imageView;
        public AppCompatTextView nameText;
        public AppCompatTextView promoText;
        public AppCompatTextView closedText;
        public AppCompatTextView categoriesText;
        public AppCompatTextView ratingText;
        public AppCompatTextView discountText;
        public AppCompatTextView timeText;
        public AppCompatTextView premiumBadge;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.imageView = itemView.findViewById(R.id.restaurant_img);
            this.closedText = itemView.findViewById(R.id.closed_txt);
            this.nameText = itemView.findViewById(R.id.restaurant_name_txt);
            this.promoText = itemView.findViewById(R.id.restaurant_promo_txt);
            this.categoriesText = itemView.findViewById(R.id.restaurant_categories_txt);
            this.timeText = itemView.findViewById(R.id.restaurant_time_txt);
            this.ratingText = itemView.findViewById(R.id.restaurant_rating_txt);
            this.discountText = itemView.findViewById(R.id.restaurant_discount_txt);
            this.premiumBadge = itemView.findViewById(R.id.restaurant_premium_badge);

            // The position is read at click time, not bind time, so the click follows the row if
            // items move. The id is handed over through the shared CONST.restaurant_id field, not
            // as an Intent extra, and is set before the activity starts. A tap while the row is
            // removed or before the layout settles has no position and is ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    CONST.restaurant_id = String.valueOf(restaurants.get(getAdapterPosition()).getId());
                    Intent detailsIntent = new Intent(context, RestaurantMenuListActivity.class);
                    context.startActivity(detailsIntent);
                }
            });
        }
    }
}

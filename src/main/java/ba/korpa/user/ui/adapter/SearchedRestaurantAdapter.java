/*
 * Turns a list of restaurants into rows of the list_hotels layout. Each row shows the name, the
 * image, the cuisine names joined with bullets, the rating, the travel time with a minutes label,
 * the discount as a percent and any award icons. A closed restaurant gets a greyscale image and a
 * visible closed label. Rows are recycled, so each bind sets or clears every view it touches.
 * Tapping a row puts the restaurant id in the shared CONST field and then opens the menu activity.
 */
package ba.korpa.user.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Models.Restaurant;
import ba.korpa.user.R;
import ba.korpa.user.ui.RestaurantMenuListActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public class SearchedRestaurantAdapter extends RecyclerView.Adapter<SearchedRestaurantAdapter.Viewholder> {

    public static final String TAG = "SearchedRestaurantAdapter";
    public Context context;
    public List<Restaurant> restaurants;
    public LayoutInflater inflater;

    /**
     * The list is kept by reference, so getItemCount and every bind read the caller's list
     * directly; after changing it, the caller must notify the adapter.
     */
    public SearchedRestaurantAdapter(Context context, List<Restaurant> resturant_list) {
        this.context = context;
        this.restaurants = resturant_list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return restaurants.size();
    }

    @Override
    @NonNull
    public SearchedRestaurantAdapter.Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchedRestaurantAdapter.Viewholder(inflater.inflate(R.layout.list_hotels, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SearchedRestaurantAdapter.Viewholder holder, int position) {
        Restaurant item = restaurants.get(position);
        holder.nameText.setText(item.getName());
        ImageLoader.load(holder.image, item.getImage());
        // Cuisines are joined with a bullet only between entries, so ["Pizza","Grill"] gives
        // "Pizza • Grill", a single cuisine has no bullet and an empty list gives "". A null list
        // clears the text so a recycled row drops the previous restaurant's cuisines.
        if (item.getCuisines() != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < restaurants.get(position).getCuisines().size(); i++) {
                sb.append(item.getCuisines().get(i).getName());
                if (i < restaurants.get(position).getCuisines().size() - 1) {
                    sb.append(" \u2022 ");
                }
            }
            holder.cuisineText.setText(sb.toString());
        } else
            holder.cuisineText.setText("");
        holder.ratingText.setText(String.valueOf(item.getRating()));
        // A travel time of "25" becomes "25", a space and the minutes label. A value already
        // containing that label is shown unchanged, and null shows an empty string.
        holder.timeText.setText(item.getTravelTime() != null ?
                item.getTravelTime().contains(context.getString(R.string.label_minutes)) ?
                        item.getTravelTime() : String.format("%s %s", item.getTravelTime(), context.getString(R.string.label_minutes)) : "");
        // A discount of "15" is shown as "15%" (the %% escape prints the sign). Both null and "0"
        // show an empty string.
        holder.discountText.setText(item.getDiscount() != null && !"0".equals(item.getDiscount()) ? String.format("%s%%", item.getDiscount()) : "");

        // The container is emptied before refilling because a recycled row may still hold icons
        // from an earlier bind. Each award image name is appended to a fixed upload base path.
        // With no awards the container is only hidden.
        if (item.getAwards() != null && !item.getAwards().isEmpty()) {
            holder.awardsContainer.removeAllViews();
            for (Restaurant.Award award : item.getAwards()) {
                View awardView = inflater.inflate(R.layout.award_layout_small, holder.awardsContainer, false);
                AppCompatImageView imageView = awardView.findViewById(R.id.award_image);
                ImageLoader.load(imageView, String.format("%s%s", "https://shop.example/restaurant_uploads/", award.getImage()));
                holder.awardsContainer.addView(awardView);
            }
            holder.awardsContainer.setVisibility(View.VISIBLE);
        } else {
            holder.awardsContainer.setVisibility(View.GONE);
        }

        // Closed restaurants are shown in greyscale
        try {
            // Saturation 0 removes all colour and 1 leaves the image as is. The filter is set on
            // every bind so a recycled row of an open restaurant gets its colour back.
            float mult = item.isOpen() ? 1f : 0f;
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(mult);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.image.setColorFilter(filter);
        } catch (Exception e) {
            // Both isOpen() and the raw getIsOpen() value go to Crashlytics so a failing
            // open-state conversion can be traced.
            FirebaseCrashlytics.getInstance().log(String.format("isOpen [%s] [%s]", item.isOpen(), item.getIsOpen()));
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        try {
            // Any failure here hides the closed label rather than leaving a stale one.
            holder.closedText.setVisibility(item.isOpen() ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            holder.closedText.setVisibility(View.GONE);
            FirebaseCrashlytics.getInstance().log(String.format("isOpen [%s] [%s]", item.isOpen(), item.getIsOpen()));
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * As an inner class, the holder reads the adapter's restaurants and context when clicked.
     */
    public class Viewholder extends RecyclerView.ViewHolder {

        public ImageView image;
        public AppCompatTextView ratingText, nameText, cuisineText, discountText, timeText, closedText;
        public LinearLayout awardsContainer;

        public Viewholder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.hotel_img);
            ratingText = itemView.findViewById(R.id.hotel_detail_rating_txt);
            nameText = itemView.findViewById(R.id.hotel_detail_hotel_name_txt);
            cuisineText = itemView.findViewById(R.id.hotel_detail_hotel_type_txt);
            discountText = itemView.findViewById(R.id.hotel_detail_hotel_discount_txt);
            timeText = itemView.findViewById(R.id.hotel_detail_time_txt);
            closedText = itemView.findViewById(R.id.closed_txt);
            awardsContainer = itemView.findViewById(R.id.hotel_awards_container);
            // The listener is attached once per holder, and the position is resolved only at click
            // time.
            itemView.setOnClickListener(v -> openRestaurantMenu(v));
        }

        public final void openRestaurantMenu(View view) {
            // The selected id is handed over through the shared CONST field, which must be set
            // before the activity starts. A tap while the row is removed or before the layout
            // settles has no position and is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            CONST.restaurant_id = String.valueOf(restaurants.get(getAdapterPosition()).getId());
            context.startActivity(new Intent(context, RestaurantMenuListActivity.class));
        }
    }
}

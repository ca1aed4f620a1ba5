/*
 * Lists favourite restaurants with name, image, cuisines, rating, travel time and discount, and
 * dims and greys out entries whose is_open flag is 0. Tapping a row writes the restaurant id into
 * the static CONST.restaurant_id and then starts RestaurantMenuListActivity with no extras. The id
 * is handed over only through that shared field, so it has to be set before the activity starts.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Models.FavResResponse;
import ba.korpa.user.R;
import ba.korpa.user.ui.RestaurantMenuListActivity;

import java.util.List;

public class FavouriteRestaurantsAdapter extends RecyclerView.Adapter<FavouriteRestaurantsAdapter.Viewholder> {
    public static final String TAG = "FavouriteRestaurantsAdapter";
    public List<FavResResponse.FavouriteList> favourites;
    public Context context;

    public FavouriteRestaurantsAdapter(Context context, List<FavResResponse.FavouriteList> favourites) {
        this.context = context;
        this.favourites = favourites;
    }

    @Override
    public int getItemCount() {
        return favourites.size();
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {

        FavResResponse.FavouriteList item = favourites.get(position);
        holder.nameText.setText(item.getName());
        ImageLoader.load(holder.hotelImage, item.getImage());
        String
                type = "";
        // Cuisine names are joined with a bullet separator and none after the last, e.g. Pizza and
        // Grill give "Pizza • Grill", while an empty list leaves an empty string.
        for (int i = 0; i < item.getCuisines().size(); i++) {
            if (i != item.getCuisines().size() - 1)
                type += item.getCuisines().get(i).getName() + " • ";
            else type += item.getCuisines().get(i).getName();
        }

        holder.typeText.setText(type);
        holder.ratingText.setText(String.valueOf(item.getRating()));
        // If the travel time already contains the localized minutes label it is shown as is;
        // otherwise the label is appended, so 25 becomes 25 followed by that label.
        if (item.getTravel_time().contains(context.getString(R.string.label_minutes)))
            holder.timeText.setText(item.getTravel_time());
        else
            holder.timeText.setText(String.format("%s %s", item.getTravel_time(), context.getString(R.string.label_minutes)));
        // A discount of exactly "0" clears the text; any other value gets a percent sign, e.g. 10
        // shows as 10%, where %% in the format prints the literal sign.
        if ("0".equals(item.getDiscount())) {

            holder.discountText.setText("");
        } else
            holder.discountText.setText(String.format("%s%%", item.getDiscount()));

        // Saturation 0 renders the image in greyscale for closed restaurants and 1 leaves colours
        // unchanged; the filter is set on every bind so recycled rows don't keep a previous row's
        // grey.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(item.getIs_open() == 0 ? 0 : 1);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        holder.hotelImage.setColorFilter(filter);

        // Closed restaurants also get a half-transparent card, again set both ways for reused
        // rows.
        holder.cardLayout.setAlpha(item.getIs_open() == 0 ? 0.5f : 1f);

    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the adapter's stored context rather than the parent's.
        View listItem = LayoutInflater.from(context).inflate(
                R.layout.list_hotels, parent, false);
        return new Viewholder(listItem);
    }

    /**
     * Declared as an inner, non-static class so the click listener can read the adapter's
     * favourites and context.
     */
    public class Viewholder extends RecyclerView.ViewHolder {
        public LinearLayout cardLayout;
        public ImageView hotelImage;
        public TextView ratingText;
        public TextView nameText;
        public TextView typeText;
        public TextView discountText;
        public TextView timeText;

        public Viewholder(@NonNull View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(R.id.card_layout);
            hotelImage = itemView.findViewById(R.id.hotel_img);
            ratingText = itemView.findViewById(R.id.hotel_detail_rating_txt);
            nameText = itemView.findViewById(R.id.hotel_detail_hotel_name_txt);
            typeText = itemView.findViewById(R.id.hotel_detail_hotel_type_txt);
            discountText = itemView.findViewById(R.id.hotel_detail_hotel_discount_txt);
            timeText = itemView.findViewById(R.id.hotel_detail_time_txt);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the holder's position at tap time, which can differ
                    // from the position it was bound at after the list changes.
                    CONST.restaurant_id = String.valueOf(favourites.get(getAdapterPosition()).getRestaurant_id());
                    context.startActivity(new Intent(context, RestaurantMenuListActivity.class));

                }
            });
        }
    }
}

/*
 * Shows restaurant menu category names as tappable labels and reports each tap to a callback as a
 * position. The constructor copies the given categories into its own list, so later changes to the
 * caller's list do not show here. Navigation is left entirely to the callback.
 */
package ba.korpa.user.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Models.HotelDetailPojo;
import ba.korpa.user.R;

import java.util.ArrayList;

public class RestaurantCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "RestaurantCategoryAdapter";
    public Activity activity;
    public ArrayList<HotelDetailPojo.Restaurants.Category> categories = new ArrayList<>();
    public OnCategoryClickCallback callback;

    public RestaurantCategoryAdapter(Activity activity,
                                     ArrayList<HotelDetailPojo.Restaurants.Category> categories,
                                     OnCategoryClickCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Copies the entries; the argument must not be null, since addAll throws on a null
        // collection.
        this.categories.addAll(categories);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_menu, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        HotelDetailPojo.Restaurants.Category category = categories.get(position);

        // The cast holds because onCreateViewHolder only ever creates CategoryViewHolder
        // instances.
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

        categoryViewHolder.categoryNameText.setText(category.getCategoryName());
        // Only the name text is clickable, not the whole row, and the position passed is the one
        // fixed at bind time.
        categoryViewHolder.categoryNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCategoryClick(position);
            }
        });
    }

    /**
     * Implemented by the screen that owns the list; it receives an index into the categories list.
     */
    public interface OnCategoryClickCallback {
        void onCategoryClick(int position);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView categoryNameText;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            categoryNameText = itemView.findViewById(R.id.category_name_txt);
        }
    }
}

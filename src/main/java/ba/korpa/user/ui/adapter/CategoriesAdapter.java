/*
 * Binds rows that each hold up to two cards. Card one comes from categories and card two, when a
 * brands list is given, from brands at the same position. Tapping a card opens
 * RestaurantsListActivity with the item's id as a string under "category_id" and its name under
 * "category_name". When the adapter was built with TYPE_BRANDS, the tap also sends a
 * VIEW_PROMOTION analytics event. The row count follows categories only, so brand entries past
 * categories.size() are never shown.
 */
package ba.korpa.user.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Models.FilterPojo;
import ba.korpa.user.R;
import ba.korpa.user.ui.RestaurantsListActivity;

import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder>{

    public static final String TAG = "CategoriesAdapter";
    public Context context;
    public List<FilterPojo.Data> categories;
    public List<FilterPojo.Data> brands;
    public String imageBaseUrl;
    public static final int TYPE_CATEGORIES = 1;
    public static final int TYPE_BRANDS = 2;
    /**
     * Only decides whether taps send analytics; both types use the same layout. The viewType
     * parameter of onCreateViewHolder is RecyclerView's own value and is not this field.
     */
    public int viewType;

    public CategoriesAdapter(Context context, int viewType, List<FilterPojo.Data> categories, List<FilterPojo.Data> brands, String imageBaseUrl) {
        this.context = context;
        this.viewType = viewType;
        this.categories = categories;
        this.brands = brands;
        this.imageBaseUrl = imageBaseUrl;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_popular_brands, parent, false);
        // Replaces the constructor's context with the parent's, so later taps start activities
        // from the RecyclerView's context.
        context = parent.getContext();
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (brands != null) {
            FilterPojo.Data category = categories.get(position);
            FilterPojo.Data brand;
            // When brands is shorter than categories, the trailing rows get no brand and hide card
            // two. For example, 5 categories and 3 brands leave rows 3 and 4 with card one only.
            if (brands.size() > position) {
                brand = brands.get(position);
            } else {
                brand = null;
            }
            // The URL is imageBaseUrl and the image path joined directly, with no separator added.
            ImageLoader.load(holder.image1, String.format("%s%s", imageBaseUrl, category.getImage()));
            holder.name1.setText(category.getName());
            holder.layout1.setOnClickListener(view -> {
                context.startActivity(new Intent(context, RestaurantsListActivity.class)
                        .putExtra("category_id", String.valueOf(category.getId()))
                        .putExtra("category_name", category.getName()));
                // Inside the lambda, viewType is the adapter field. The event is sent after
                // startActivity.
                if (viewType == TYPE_BRANDS) {
                    AnalyticsUtils.Event.withType(AnalyticsUtils.Event.Type.VIEW_PROMOTION)
                            .setName(category.getName())
                            .setId(category.getId())
                            .setCategory("brand")
                            .setPlatform("android")
                            .setCountry(CONST.countryCode)
                            .sendEvent();
                }
            });
            if (brand != null) {
                ImageLoader.load(holder.image2, String.format("%s%s", imageBaseUrl, brand.getImage()));
                holder.name2.setText(brand.getName());
                holder.layout2.setOnClickListener(view -> {
                    context.startActivity(new Intent(context, RestaurantsListActivity.class)
                            .putExtra("category_id", String.valueOf(brand.getId()))
                            .putExtra("category_name", brand.getName()));
                    if (viewType == TYPE_BRANDS) {
                        AnalyticsUtils.Event.withType(AnalyticsUtils.Event.Type.VIEW_PROMOTION)
                                .setName(brand.getName())
                                .setId(brand.getId())
                                .setCategory("brand")
                                .setPlatform("android")
                                .setCountry(CONST.countryCode)
                                .sendEvent();
                    }
                });
                holder.layout2.setVisibility(View.VISIBLE);
            } else {
                holder.layout2.setVisibility(View.GONE);
            }
        } else {
            // Without a brands list, each row shows a single category.
            FilterPojo.Data category = categories.get(position);
            ImageLoader.load(holder.image1, String.format("%s%s", imageBaseUrl, category.getImage()));
            holder.name1.setText(category.getName());
            holder.layout1.setOnClickListener(view -> {
                context.startActivity(new Intent(context, RestaurantsListActivity.class)
                        .putExtra("category_id", String.valueOf(category.getId()))
                        .putExtra("category_name", category.getName()));
                if (viewType == TYPE_BRANDS) {
                    AnalyticsUtils.Event.withType(AnalyticsUtils.Event.Type.VIEW_PROMOTION)
                            .setName(category.getName())
                            .setId(category.getId())
                            .setCategory("brand")
                            .setPlatform("android")
                            .setCountry(CONST.countryCode)
                            .sendEvent();
                }
            });
            // Hidden explicitly because a recycled holder keeps whatever visibility it was last
            // given.
            holder.layout2.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView image1, image2;
        public AppCompatTextView name1, name2;
        public CardView layout1, layout2;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            layout1 = itemView.findViewById(R.id.cat_layout_1);
            layout2 = itemView.findViewById(R.id.cat_layout_2);
            image1 = itemView.findViewById(R.id.cat_img_1);
            image2 = itemView.findViewById(R.id.cat_img_2);
            name1 = itemView.findViewById(R.id.cat_name_1);
            name2 = itemView.findViewById(R.id.cat_name_2);
        }
    }

    /**
     * Public wrapper that rebinds every row after the categories or brands lists have changed.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}

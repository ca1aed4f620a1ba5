/*
 * Lists cart entries, one row for each CartDetailsDb entry, showing the restaurant's name, address
 * and image and the entry's total with the currency. Every row shows the first headerTexts entry
 * as its items text. Tapping any row opens ViewCartActivity for a result with request code 100.
 */
package ba.korpa.user.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Common.localDb.CartDetailsDb;
import ba.korpa.user.Common.localDb.FoodItemDb;
import ba.korpa.user.R;
import ba.korpa.user.ui.ViewCartActivity;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {
    public List<CartDetailsDb> items;
    public List<FoodItemDb> foodItems;
    public ArrayList<StringBuilder> headerTexts;
    public Activity activity;

    public CartAdapter(Activity activity, List<CartDetailsDb> items, List<FoodItemDb> foodItems, ArrayList<StringBuilder> headerTexts) {
        this.activity = activity;
        this.items = items;
        this.foodItems = foodItems;
        this.headerTexts = headerTexts;
    }

    @Override
    public int getItemCount() {
        // items must not be null, since its size is read directly.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {

        // Position 0 is read for every row, so headerTexts needs at least one element or binding
        // throws.
        viewHolder.itemsText.setText(headerTexts.get(0));
        viewHolder.addressText.setText(items.get(i).getRestaurant_address());
        // The total is formatted by CommonFunctions and followed by the current currency from
        // CONST.
        viewHolder.totalText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(items.get(i).getTotalAmount()),
                CONST.currency));
        viewHolder.nameText.setText(items.get(i).getRestaurant_name());
        ImageLoader.load(viewHolder.image, items.get(i).getRestaurant_image());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_cart_detail, parent, false);
        return new ViewHolder(v);

    }

    /**
     * This class is not static, so its click listener can reach the adapter's activity.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView nameText;
        public AppCompatTextView addressText;
        public AppCompatTextView totalText;
        public AppCompatImageView image;
        public AppCompatTextView itemsText;

        public ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.list_cart_hotel_img);
            nameText = v.findViewById(R.id.list_cart_hotel_name_txt);
            addressText = v.findViewById(R.id.list_cart_hotel_loc_txt);
            totalText = v.findViewById(R.id.list_cart_total_amt_txt);
            itemsText = v.findViewById(R.id.list_cart_items_txt);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each row starts the same screen with request code 100, so the result arrives
                    // in the activity's onActivityResult under that code, whichever row was
                    // tapped.
                    activity.startActivityForResult(new Intent(activity, ViewCartActivity.class), 100);
                }
            });
        }

    }
}

/*
 * Binds food items to horizontally scrolling cards. Each card gets an image loaded from a fixed
 * upload base plus the item's image name, along with the name, description, price with the shared
 * currency suffix, and diet or sale icons. The dimUnavailable flag and the item's status together
 * decide whether a card is dimmed. Tapping a card flashes its add button, then after a short delay
 * passes the item's food id to the listener given at construction. A list swapped in through
 * setFoodList takes effect only once the caller refreshes the adapter.
 */
package ba.korpa.user.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Models.FoodListResponse;
import ba.korpa.user.R;

import java.util.List;

public class HorizontalFoodListAdapter extends RecyclerView.Adapter<HorizontalFoodListAdapter.FoodViewHolder> {
    public final static String logTag = "HorizontalFoodListAdapter";
    public Context context;
    public List<FoodListResponse.FoodList.Items> foodItems;
    /**
     * Read on every bind. When false, every card is drawn dimmed whatever the item's status.
     */
    public boolean dimUnavailable;
    /**
     * Receives the food id of a tapped card. It is called from the delayed runnable, not directly
     * inside the click.
     */
    public HorizontalFoodListAdapter.OnHorizontalItemClickListener clickListener;

    public HorizontalFoodListAdapter(Context ctx, List<FoodListResponse.FoodList.Items> items, boolean markUnavailable, HorizontalFoodListAdapter.OnHorizontalItemClickListener listener) {
        this.context = ctx;
        this.foodItems = items;
        this.dimUnavailable = markUnavailable;
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null. An empty list shows no cards.
        return foodItems.size();
    }

    /**
     * Only replaces the reference and sends no notification, so cards keep their old content until
     * the caller runs a notify method such as notifyDataSetChanged.
     */
    public void setFoodList(List<FoodListResponse.FoodList.Items> foodItems) {
        this.foodItems = foodItems;
    }

    @NonNull
    @Override
    public HorizontalFoodListAdapter.FoodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.slider_item_food, parent, false);
        return new HorizontalFoodListAdapter.FoodViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FoodViewHolder holder, int position) {
        FoodListResponse.FoodList.Items foodListItem = foodItems.get(position);

        // The image value is appended to the fixed base with no separator added, so getImage has
        // to carry only the file part of the path.
        ImageLoader.load(holder.foodImage,String.format("%s%s","https://shop.example/product_uploads/",foodListItem.getImage()));

        // Make the item semi translucent when the flag is off or the item's status is 0
        if (!this.dimUnavailable || foodListItem.getStatus() == 0) {
            // Alpha 0.25 applies to the image and all three texts. The else branch resets each of
            // them to 1 because a recycled holder keeps the alpha from its last bind.
            holder.foodImage.setAlpha(0.25f);
            holder.nameText.setAlpha(0.25f);
            holder.descText.setAlpha(0.25f);
            holder.priceText.setAlpha(0.25f);
        } else {
            holder.foodImage.setAlpha(1f);
            holder.nameText.setAlpha(1f);
            holder.descText.setAlpha(1f);
            holder.priceText.setAlpha(1f);
        }

        holder.itemCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Highlights the add button first: a white icon on the main color.
                holder.addImage.setColorFilter(ContextCompat.getColor(HorizontalFoodListAdapter.this.context, R.color.white));
                holder.addCard.setBackgroundColor(ContextCompat.getColor(HorizontalFoodListAdapter.this.context, R.color.main_color));

                // The 50 ms delay lets the highlight draw before the listener runs. The reset to a
                // grey icon on a white card happens after the callback returns. foodListItem is
                // the item captured at bind time, not re-read at click time.
                holder.addCard.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HorizontalFoodListAdapter.this.clickListener.onHorizontalItemClick(foodListItem.getFood_id());
                        holder.addImage.setColorFilter(ContextCompat.getColor(HorizontalFoodListAdapter.this.context, R.color.grey));
                        holder.addCard.setBackgroundColor(ContextCompat.getColor(HorizontalFoodListAdapter.this.context, R.color.white));
                    }
                }, 50);
            }
        });
        holder.nameText.setText(foodListItem.getName());
        holder.descText.setText(foodListItem.getDescription());
        // The price is formatted by CommonFunctions, then CONST.currency is added after a single
        // space.
        holder.priceText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(foodListItem.getPrice()), CONST.currency));

        // Each flag is an int: 0 hides the icon and any other value shows it. All three are set on
        // every bind so recycled cards do not keep stale icons.
        holder.vegIcon.setVisibility((foodListItem.getIs_veg() == 0) ? View.GONE : View.VISIBLE);
        holder.glutenFreeIcon.setVisibility((foodListItem.getIs_gluten_free() == 0) ? View.GONE : View.VISIBLE);
        holder.onSaleIcon.setVisibility((foodListItem.getIs_on_sale() == 0) ? View.GONE : View.VISIBLE);
    }

    public interface OnHorizontalItemClickListener {
        void onHorizontalItemClick(String itemId);
    }

    /**
     * Holds the view lookups done once per inflated slider_item_food layout, so binds do not
     * search the view tree again.
     */
    public class FoodViewHolder extends RecyclerView.ViewHolder {
        public CardView itemCard;
        public AppCompatImageView foodImage;
        public AppCompatImageView addImage;
        public CardView addCard;
        public AppCompatTextView nameText;
        public AppCompatTextView descText;
        public AppCompatTextView priceText;
        public AppCompatTextView oldPriceText;
        public ImageView vegIcon;
        public ImageView glutenFreeIcon;
        public ImageView onSaleIcon;

        public FoodViewHolder(@NonNull View itemView) {
            super(itemView);

            this.itemCard = itemView.findViewById(R.id.item_card_view);
            this.foodImage = itemView.findViewById(R.id.food_img);
            this.addImage = itemView.findViewById(R.id.item_add_img);
            this.addCard = itemView.findViewById(R.id.item_add_card);
            this.nameText = itemView.findViewById(R.id.food_name);
            this.descText = itemView.findViewById(R.id.food_desc);
            this.priceText = itemView.findViewById(R.id.food_price);
            this.oldPriceText = itemView.findViewById(R.id.food_old_price);
            this.vegIcon = itemView.findViewById(R.id.food_veg);
            this.glutenFreeIcon = itemView.findViewById(R.id.food_gluten_free);
            this.onSaleIcon = itemView.findViewById(R.id.food_on_sale);
        }
    }
}

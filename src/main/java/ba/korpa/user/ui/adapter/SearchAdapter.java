/*
 * Lists search results in one RecyclerView as two sections: first restaurants matched directly,
 * then results, each pairing a restaurant with its matching items. Positions below
 * restaurants.size() index the restaurant list, and later positions index results at position
 * minus that size. Each position is its own view type, so onCreateViewHolder picks the layout by
 * comparing the view type with the restaurant count. A result row shows at most three items plus a
 * "more items" link. Every tap writes the static CONST.restaurant_id and opens
 * RestaurantMenuListActivity, optionally adding an item id to scroll to or the query last passed
 * to setQuery.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Models.Restaurant;
import ba.korpa.user.Models.SearchItem;
import ba.korpa.user.Models.SearchResponse;
import ba.korpa.user.R;
import ba.korpa.user.ui.RestaurantMenuListActivity;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public static final String logTag = SearchAdapter.class.getSimpleName();
	public final Context context;
	public final List<Restaurant> restaurants;
	public final List<SearchResponse.Result> results;
	/**
	 * Set from outside through setQuery and forwarded only by the see-more link.
	 */
	public String query;
	
	public SearchAdapter(Context context, List<Restaurant> restaurants, List<SearchResponse.Result> results) {
		this.context = context;
		this.restaurants = restaurants;
		this.results = results;
	}
	
	/**
	 * Returning the position makes every row its own view type, so onCreateViewHolder receives the
	 * position and can choose the layout from it; holders are then reused only for that same
	 * position.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}
	
	@Override
	public int getItemCount() {
		// Two restaurants and three results give five rows: positions 0 and 1 are restaurants, and
		// positions 2 to 4 are results 0 to 2.
		return restaurants.size() + results.size();
	}
	
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Because viewType equals the position, this uses the same split as onBindViewHolder,
		// which keeps the holder casts there consistent.
		if (viewType < restaurants.size())
			return new RestaurantViewHolder(LayoutInflater.from(context).inflate(R.layout.search_restaurant_item, parent, false));
		else
			return new ResultViewHolder(LayoutInflater.from(context).inflate(R.layout.search_result_item, parent, false));
	}
	
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (position < restaurants.size()) {
			RestaurantViewHolder restaurantHolder = (RestaurantViewHolder) holder;
			Restaurant restaurant = restaurants.get(position);
			
			ImageLoader.load(restaurantHolder.image, restaurant.getImage());
			ImageLoader.load(restaurantHolder.bannerImage, restaurant.getBanner());
			
			// Saturation 1 keeps the banner's colors and 0 makes it grayscale for a closed
			// restaurant; any exception here is recorded in Crashlytics with both the isOpen and
			// getIsOpen values, and the row is still bound.
			try {
				ColorMatrix colorMatrix = new ColorMatrix();
				colorMatrix.setSaturation(restaurant.isOpen() ? 1f : 0f);
				ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
				restaurantHolder.bannerImage.setColorFilter(colorMatrixColorFilter);
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().log(String.format("isOpen [%s] [%s]", restaurant.isOpen(), restaurant.getIsOpen()));
				FirebaseCrashlytics.getInstance().recordException(e);
				e.printStackTrace();
			}
			
			restaurantHolder.nameText.setText(restaurant.getName());
			
			// If the open state cannot be read, the closed label is hidden and the exception is
			// recorded.
			try {
				restaurantHolder.closedText.setVisibility(restaurant.isOpen() ? View.GONE : View.VISIBLE);
			} catch (Exception e) {
				restaurantHolder.closedText.setVisibility(View.GONE);
				FirebaseCrashlytics.getInstance().log(String.format("isOpen [%s] [%s]", restaurant.isOpen(), restaurant.getIsOpen()));
				FirebaseCrashlytics.getInstance().recordException(e);
				e.printStackTrace();
			}
			
			restaurantHolder.cardView.setOnClickListener((v) -> onRestaurantClicked(restaurant, v));
		} else {
			ResultViewHolder resultHolder = (ResultViewHolder) holder;
			
			// The results index is the position minus the restaurant count; with two restaurants,
			// position 4 reads results.get(2).
			Restaurant restaurant = results.get(position - restaurants.size()).getRestaurant();
			List<SearchItem> searchItems = results.get(position - restaurants.size()).getSearchItems();
			
			ImageLoader.load(resultHolder.image, restaurant.getImage());
			ImageLoader.load(resultHolder.bannerImage, restaurant.getBanner());
			
			try {
				ColorMatrix colorMatrix = new ColorMatrix();
				colorMatrix.setSaturation(restaurant.isOpen() ? 1f : 0f);
				ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
				resultHolder.bannerImage.setColorFilter(colorMatrixColorFilter);
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().log(String.format("isOpen [%s] [%s]", restaurant.isOpen(), restaurant.getIsOpen()));
				FirebaseCrashlytics.getInstance().recordException(e);
				e.printStackTrace();
			}
			
			resultHolder.nameText.setText(restaurant.getName());
			
			try {
				resultHolder.closedText.setVisibility(restaurant.isOpen() ? View.GONE : View.VISIBLE);
			} catch (Exception e) {
				resultHolder.closedText.setVisibility(View.GONE);
				FirebaseCrashlytics.getInstance().log(String.format("isOpen [%s] [%s]", restaurant.isOpen(), restaurant.getIsOpen()));
				FirebaseCrashlytics.getInstance().recordException(e);
				e.printStackTrace();
			}
			
			// Item views and click handlers are set only when items exist; the container is
			// cleared first because the same holder may be bound again.
			if (searchItems != null && !searchItems.isEmpty()) {
				resultHolder.itemsContainer.removeAllViews();
				
				for (int i = 0; i < searchItems.size(); i++) {
					SearchItem searchItem = searchItems.get(i);
					
					// The container is passed for layout params, but the view is not attached
					// here; it is added explicitly after binding.
					View view = LayoutInflater.from(context).inflate(R.layout.list_recomended, resultHolder.itemsContainer, false);
					
					CardView itemCardView = view.findViewById(R.id.item_card_view);
					CardView itemAddImgCardView = view.findViewById(R.id.item_add_rest_img_card);
					ImageView itemAddImg = view.findViewById(R.id.item_add_rest_img);
					AppCompatTextView itemName = view.findViewById(R.id.item_name_txt);
					AppCompatTextView itemDesc = view.findViewById(R.id.item_desc_txt);
					AppCompatTextView itemAmt = view.findViewById(R.id.item_amt_txt);
					View itemDivider = view.findViewById(R.id.item_divider);
					
					// In this list every item shows its image card and hides its divider.
					itemAddImgCardView.setVisibility(View.VISIBLE);
					
					ImageLoader.load(itemAddImg, searchItem.getImage());
					itemName.setText(searchItem.getName());
					itemDesc.setText(searchItem.getDescription());
					// The price is formatted by CommonFunctions and followed by the currency from
					// CONST.
					itemAmt.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(searchItem.getPrice()), CONST.currency));
					
					itemDivider.setVisibility(View.GONE);
					
					itemCardView.setOnClickListener((v) -> onSearchItemClicked(restaurant, searchItem, v));
					
					resultHolder.itemsContainer.addView(view);
					
					// Stops after the third item (i == 2); with seven items the link shows the
					// label with "(4)" in upper case, and with exactly three it is hidden. With
					// one or two items this branch is never reached, so the link's visibility is
					// left as it was.
					if (i == 2) {
						if (searchItems.size() > 3) {
							resultHolder.seeMoreText.setText(String.format("%s (%s)", context.getString(R.string.label_more_items_available), searchItems.size() - 3).toUpperCase());
							resultHolder.seeMoreText.setVisibility(View.VISIBLE);
						} else {
							resultHolder.seeMoreText.setVisibility(View.GONE);
						}
						
						break;
					}
				}
				
				// Both lambdas capture the bind-time position, which their handlers use to look
				// the restaurant up again in results.
				resultHolder.cardView.setOnClickListener((v) -> onResultRestaurantClicked(position, v));
				resultHolder.seeMoreText.setOnClickListener((v) -> onResultSeeMoreClicked(position, v));
			}
		}
	}
	
	/**
	 * The restaurant id reaches the menu screen through the static CONST.restaurant_id, not as an
	 * intent extra, so it is set before startActivity.
	 */
	public final void onRestaurantClicked(Restaurant restaurant, View view) {
		CONST.restaurant_id = String.valueOf(restaurant.getId());
		context.startActivity(new Intent(context, RestaurantMenuListActivity.class));
	}
	
	/**
	 * Maps the position back into results the same way onBindViewHolder does.
	 */
	public final void onResultRestaurantClicked(int position, View view) {
		CONST.restaurant_id = String.valueOf(results.get(position - restaurants.size()).getRestaurant().getId());
		context.startActivity(new Intent(context, RestaurantMenuListActivity.class));
	}
	
	public final void onSearchItemClicked(Restaurant restaurant, SearchItem searchItem, View view) {
		CONST.restaurant_id = String.valueOf(restaurant.getId());
		// The "scroll_to_item" extra carries the tapped item's id as a string.
		context.startActivity(new Intent(context, RestaurantMenuListActivity.class).putExtra("scroll_to_item", String.valueOf(searchItem.getId())));
	}
	
	public final void onResultSeeMoreClicked(int position, View view) {
		CONST.restaurant_id = String.valueOf(results.get(position - restaurants.size()).getRestaurant().getId());
		// Sends the query last given to setQuery as "search_query"; it is null if setQuery was
		// never called.
		context.startActivity(new Intent(context, RestaurantMenuListActivity.class).putExtra("search_query", query));
	}
	
	public void setQuery(String query) {
		this.query = query;
	}
	
	/**
	 * Holder for direct restaurant rows inflated from search_restaurant_item.
	 */
	public class RestaurantViewHolder extends RecyclerView.ViewHolder {
		public CardView cardView;
		public ImageView bannerImage;
		public ShapeableImageView image;
		public AppCompatTextView nameText, closedText;
		
		public RestaurantViewHolder(@NonNull View itemView) {
			super(itemView);
			
			cardView = itemView.findViewById(R.id.card_view);
			bannerImage = itemView.findViewById(R.id.banner);
			image = itemView.findViewById(R.id.image);
			nameText = itemView.findViewById(R.id.name_txt);
			closedText = itemView.findViewById(R.id.closed_txt);
		}
	}
	
	/**
	 * Holder for result rows; adds the container that receives the item views and the see-more
	 * link.
	 */
	public class ResultViewHolder extends RecyclerView.ViewHolder {
		public CardView cardView;
		public ImageView bannerImage;
		public ShapeableImageView image;
		public AppCompatTextView nameText, closedText, seeMoreText;
		public LinearLayout itemsContainer;
		
		public ResultViewHolder(@NonNull View itemView) {
			super(itemView);
			
			cardView = itemView.findViewById(R.id.card_view);
			bannerImage = itemView.findViewById(R.id.banner);
			image = itemView.findViewById(R.id.image);
			nameText = itemView.findViewById(R.id.name_txt);
			closedText = itemView.findViewById(R.id.closed_txt);
			itemsContainer = itemView.findViewById(R.id.items_container);
			seeMoreText = itemView.findViewById(R.id.see_more_txt);
		}
	}
}

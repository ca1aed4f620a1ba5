/*
 * Builds the body of a Google Maps marker info window from the Restaurant stored as the marker's
 * tag, filling a card layout with name, image, cuisines, rating, travel time, discount and closed
 * state. Returning null from getInfoWindow makes the map call getInfoContents and wrap its view in
 * the default window frame. The image loads asynchronously through Glide, and its listener reopens
 * the window when a freshly loaded image arrives so the map redraws it. The context must be an
 * Activity, because the layout inflater is taken by casting it.
 */
package ba.korpa.user.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import ba.korpa.user.Models.Restaurant;
import ba.korpa.user.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class RestaurantMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	public static final String logTag = RestaurantMapInfoWindowAdapter.class.getSimpleName();
	public Context context;
	
	public RestaurantMapInfoWindowAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public View getInfoWindow(Marker marker) {
		// Null keeps the map's default frame and hands only the inner content to getInfoContents.
		return null;
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		// Inflated with no parent because the map takes the returned view itself; a new card is
		// built on every call, so no state from an earlier window carries over.
		CardView infoWindow = (CardView) ((Activity) context).getLayoutInflater().inflate(R.layout.list_hotels, null);
		// Every marker using this adapter must carry its Restaurant as the tag; any other tag type
		// fails this cast.
		Restaurant restaurant = (Restaurant) marker.getTag();
		
		AppCompatImageView image = infoWindow.findViewById(R.id.hotel_img);
		TextView ratingText = infoWindow.findViewById(R.id.hotel_detail_rating_txt);
		TextView nameText = infoWindow.findViewById(R.id.hotel_detail_hotel_name_txt);
		TextView categoryText = infoWindow.findViewById(R.id.hotel_detail_hotel_type_txt);
		TextView discountText = infoWindow.findViewById(R.id.hotel_detail_hotel_discount_txt);
		TextView closedText = infoWindow.findViewById(R.id.closed_txt);
		TextView timeText = infoWindow.findViewById(R.id.hotel_detail_time_txt);
		
		nameText.setText(restaurant.getName());
		
		// Glide decodes to this fixed square size, in pixels, instead of waiting for the image
		// view to be measured.
		int size = context.getResources().getDimensionPixelSize(R.dimen.xxhdpi_100);
		Glide.with(context)
			.load(restaurant.getImage())
			.override(size, size)
			.listener(new RequestListener<Drawable>() {
				@Override
				public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
					// The map draws the info window once, as a snapshot, so an image that arrives
					// later is not shown until the window is drawn again. An image from the memory
					// cache arrives while the window is built (as it does on the reopen), so it
					// reopens nothing.
					if (marker.isInfoWindowShown() && dataSource != DataSource.MEMORY_CACHE) {
						marker.hideInfoWindow();
						// Reopen the info window so it is redrawn with the loaded image.
						marker.showInfoWindow();
					}
					
					// False lets Glide still set the drawable on the image view as usual.
					return false;
				}
				
				@Override
				public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
					e.printStackTrace();
					// False leaves Glide's normal failure handling for the target in place.
					return false;
				}
			})
			.into(image);
		
		// Joins cuisine names with a bullet separator, none after the last: names A, B, C give "A
		// • B • C", and an empty list leaves an empty string.
		String cuisineString = "";
		for (int i = 0; i < restaurant.getCuisines().size(); i++) {
			if (i != restaurant.getCuisines().size() - 1)
				cuisineString += restaurant.getCuisines().get(i).getName() + " \u2022 ";
			else
				cuisineString += restaurant.getCuisines().get(i).getName();
		}
		
		categoryText.setText(cuisineString);
		ratingText.setText(String.valueOf(restaurant.getRating()));
		
		// Appends the minutes label only when the travel time does not already contain it, so "25"
		// becomes "25" followed by the label, while a value that already holds the label is shown
		// unchanged.
		timeText.setText(restaurant.getTravelTime().contains(context.getString(R.string.label_minutes)) ? restaurant.getTravelTime() : String.format("%s %s", restaurant.getTravelTime(), context.getString(R.string.label_minutes)));
		
		// Only the exact string "0" clears the discount; any other value, such as "15", is shown
		// as "15%", since %% prints a literal percent sign.
		if ("0".equals(restaurant.getDiscount()))
			discountText.setText("");
		else
			discountText.setText(String.format("%s%%", restaurant.getDiscount()));
		
		// A closed restaurant gets a zero-saturation color matrix, drawing its image in grayscale,
		// plus the visible closed label; open ones keep the freshly inflated layout's defaults.
		if (!restaurant.isOpen()) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			
			image.setColorFilter(new ColorMatrixColorFilter(matrix));
			
			closedText.setVisibility(View.VISIBLE);
		}
		
		return infoWindow;
	}
	
	public static String getLogTag() {
		return logTag;
	}
}

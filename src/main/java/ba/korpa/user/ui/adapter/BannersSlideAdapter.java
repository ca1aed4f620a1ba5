/*
 * Shows promo banners as a row of images, each loaded from baseUrl joined with the banner's image
 * path. Tapping a banner of type 2 opens BannerInfoActivity with the banner as an extra. Any other
 * type stores the banner's restaurant id in CONST.restaurant_id and opens
 * RestaurantMenuListActivity. Each tap then sends a select and a view promotion analytics event.
 * The public isOnHold flag is true while a finger is down or moving on an image, and a click also
 * sets it to true.
 */
package ba.korpa.user.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Models.PromoBannerPojo;
import ba.korpa.user.R;
import ba.korpa.user.ui.BannerInfoActivity;
import ba.korpa.user.ui.RestaurantMenuListActivity;

import java.util.List;

public class BannersSlideAdapter extends RecyclerView.Adapter<BannersSlideAdapter.BannerViewHolder> {

    public List<PromoBannerPojo> banners;
    public Activity activity;
    public static final String TAG = "BannersSlideAdapter";
    public String baseUrl;
    /**
     * Touches set this to true on ACTION_DOWN and ACTION_MOVE and to false on any other action. A
     * click then sets it back to true after navigating.
     */
    public boolean isOnHold = false;

    public BannersSlideAdapter(Activity activity, List<PromoBannerPojo> banners, String baseUrl) {
        this.banners = banners;
        this.activity = activity;
        this.baseUrl = baseUrl;
    }

    @Override
    public int getItemCount() {
        // banners must not be null, since its size is read directly.
        return banners.size();
    }

    /**
     * Swaps both the list and the URL prefix, then redraws every row, because each row's image
     * depends on both.
     */
    public void setData(List<PromoBannerPojo> banners, String baseUrl) {
        this.baseUrl = baseUrl;
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, final int position) {
        Uri uri;
        // Guards against a position beyond the current list, for example after setData has swapped
        // in a shorter list.
        if (position < banners.size()) {
            uri = Uri.parse(this.baseUrl + banners.get(position).getImage());
            ImageLoader.load(holder.image, uri.toString());
        }

        // The listener captures the bound position but reads the current banners list, so it
        // checks the size again at click time.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < banners.size()) {
                    Intent i;
                    if (banners.get(position).getType() == 2) {
                        i = new Intent(activity, BannerInfoActivity.class);
                        i.putExtra("banner_data", banners.get(position));
                        activity.startActivity(i);
                    } else {
                        // The restaurant is passed through shared static state rather than an
                        // intent extra, so the id must be set before the activity starts.
                        CONST.restaurant_id = String.valueOf(banners.get(position).getRestaurantId());
                        i = new Intent(activity, RestaurantMenuListActivity.class);
                        activity.startActivity(i);
                    }
                    isOnHold = true;
                    AnalyticsUtils.Event.withType(AnalyticsUtils.Event.Type.SELECT_PROMOTION).setName("Slider Pocetna").setId(banners.get(position).getId())
                            .setCountry(CONST.countryCode)
                            .sendEvent();
                    // The event name is the restaurant name alone when the title is empty;
                    // otherwise it is "Title - Restaurant".
                    AnalyticsUtils.Event.withType(AnalyticsUtils.Event.Type.VIEW_PROMOTION).setName(TextUtils.isEmpty(banners.get(position).getTitle()) ? banners.get(position).getRestaurantName() : String.format("%s - %s", banners.get(position).getTitle(), banners.get(position).getRestaurantName())).setId(banners.get(position).getId())
                            .setCategory("slider")
                            .setPlatform("android")
                            .setCountry(CONST.countryCode)
                            .sendEvent();
                }
            }
        });

        holder.image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the click listener still fires.
                isOnHold = event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE;
                return false;
            }
        });
    }


    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_banner_card, parent, false);
        return new BannerViewHolder(v);
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView image;

        public BannerViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            // Clips the image to its view's outline, so the picture follows the card's background
            // shape.
            image.setClipToOutline(true);
        }
    }
}

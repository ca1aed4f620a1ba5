/*
 * Shows promotional link cards, each with a title and an image loaded from baseUrl plus the item's
 * image name. Tapping the image opens the item's description as a URI with ACTION_VIEW and sends
 * two analytics events, a promotion selection and a promotion view. setData replaces the list and
 * base URL together and redraws every row.
 */
package ba.korpa.user.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Models.PromoBannerPojo;
import ba.korpa.user.R;

import java.util.List;

public class ExternalLinksAdapter extends RecyclerView.Adapter<ExternalLinksAdapter.LinkViewHolder> {

    public static final String TAG = "ExternalLinksAdapter";
    public List<PromoBannerPojo> items;
    public Activity activity;
    public String baseUrl;

    public ExternalLinksAdapter(Activity activity, List<PromoBannerPojo> items, String baseUrl) {
        this.items = items;
        this.activity = activity;
        this.baseUrl = baseUrl;
    }

    public static class LinkViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView image = null;
        public AppCompatTextView title = null;

        public LinkViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
        }
    }

    @Override
    public LinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_external_link_card, parent, false);
        return new LinkViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The base URL is updated with the list because image addresses are built from both;
     * notifyDataSetChanged rebinds every visible row since no finer change information is
     * available.
     */
    public void setData(List<PromoBannerPojo> items, String baseUrl) {
        this.baseUrl = baseUrl;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(LinkViewHolder holder, final int position) {

        // The image load is skipped for positions beyond the current list.
        if (position < items.size()) {
            Uri imageUri = Uri.parse(this.baseUrl + items.get(position).getImage());
            ImageLoader.load(holder.image, imageUri.toString());
        }
        // The size is checked again at tap time because setData may have replaced items with a
        // shorter list after this row was bound, while position is the one captured at bind time.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < items.size()) {
                    // The description field holds the link target, so the system picks whichever
                    // app handles that URI.
                    activity
                            .startActivity(new Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse(items.get(position).getDescription())));
                    // Track event banner click
                    AnalyticsUtils.Event
                            .withType(AnalyticsUtils.Event.Type.SELECT_PROMOTION)
                            .setName("Zanimljivi linkovi")
                            .setId(items.get(position).getId())
                            .setCountry(CONST.countryCode)
                            .sendEvent();

                    // The second event carries the item's own title and the category "link", while
                    // the first uses a fixed section name.
                    AnalyticsUtils.Event
                            .withType(AnalyticsUtils.Event.Type.VIEW_PROMOTION)
                            .setName(items.get(position).getTitle())
                            .setId(items.get(position).getId())
                            .setCategory("link")
                            .setPlatform("android")
                            .setCountry(CONST.countryCode)
                            .sendEvent();
                }
            }
        });
        holder.title.setText(items.get(position).getTitle());
    }
}

/*
 * Shows a customer's past orders as cards in a RecyclerView, one card per PastOrders entry in the
 * list the caller supplies. Binding fills each card from its order: restaurant image, order label
 * with request id, formatted total with currency, reformatted order time, a multi-line item
 * summary, a status badge and an optional invoice link. Binding the last row calls the listener's
 * onLoadMore, and because the adapter keeps the caller's list by reference, new pages must be
 * added to that same list and then announced with a notify call. Tapping a card stores its
 * restaurant id in CONST.restaurant_id and opens RestaurantMenuListActivity.
 */
package ba.korpa.user.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Models.ItemList;
import ba.korpa.user.Models.PastOrders;
import ba.korpa.user.R;
import ba.korpa.user.ui.RestaurantMenuListActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public class PastOrderAdapter extends RecyclerView.Adapter<PastOrderAdapter.ViewHolder> {

    public final Activity activity;
    /**
     * Kept by reference, not copied, so rows appear or change only after the caller edits this
     * list and calls a notify method.
     */
    public final List<PastOrders> pastOrders;
    /**
     * Called without a null check when the last row is bound, so it must be set whenever the list
     * has rows.
     */
    public HistoryOrdersListener loadMoreListener;

    public interface HistoryOrdersListener {
        void onLoadMore();
    }

    public PastOrderAdapter(Activity activity, List<PastOrders> pastOrders, HistoryOrdersListener loadMoreListener) {
        this.activity = activity;
        this.pastOrders = pastOrders;
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached and never
        // dereferences it.
        return pastOrders != null ? pastOrders.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final PastOrders pastOrder = pastOrders.get(position);
        final List<ItemList> itemLists = pastOrder.getItem_list();

        ImageLoader.load(holder.foodImage, pastOrder.getRestaurant_image());

        holder.orderIdText.setText(String.format("%s %s", activity.getString(R.string.label_order), pastOrder.getRequest_id()));
        holder.hotelNameText.setText(pastOrder.getRestaurant_name());
        // The total goes through CommonFunctions.getFormattedPrice first, and the CONST.currency
        // text is added after a space.
        holder.amountText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(pastOrder.getItem_total()), CONST.currency));

        // Re-parses the server time string from year-first to day-first order; minutes are kept
        // and seconds are not part of either pattern.
        String formattedDate = CommonFunctions.getDateFromString(pastOrder.getOrdered_on(), "yyyy-MM-dd HH:mm", "dd-MM-yyyy HH:mm");
        holder.orderNumberText.setText(formattedDate);

        StringBuilder items = new StringBuilder();

        // Builds one line per item, e.g. "2x Burger (Large / Cheese, Ketchup)"; lines are
        // separated by newlines, with none after the last line.
        for (int itemIndex = 0; itemIndex < itemLists.size(); itemIndex++) {

            // An item with an empty name adds no line at all, not even its quantity.
            if (!itemLists.get(itemIndex).getFood_name().isEmpty()) {

                String food_size = "";
                String add_ons = "";

                // Size is optional; when absent, food_size stays empty and only add-ons can fill
                // the brackets.
                if (itemLists.get(itemIndex).getFood_size() != null) {
                    food_size = itemLists.get(itemIndex).getFood_size().getName();
                }

                if (!itemLists.get(itemIndex).getAdd_ons().isEmpty()) {
                    // Uses the string form of the add-ons with every square bracket removed, so a
                    // list such as [Cheese, Ketchup] becomes "Cheese, Ketchup".
                    add_ons = String.valueOf(itemLists.get(itemIndex).getAdd_ons()).replace("[", "").replace("]", "");

                    // Add-ons alone fill the brackets; with a size they follow it after " / ",
                    // giving "Large / Cheese, Ketchup".
                    if (food_size.isEmpty()) {
                        food_size = add_ons;
                    } else {
                        food_size = String.format("%s / %s", food_size, add_ons);
                    }
                }

                String foodQuantity = itemLists.get(itemIndex).getFood_quantity();
                String foodName = itemLists.get(itemIndex).getFood_name();

                if (items.length() > 0) {
                    items.append("\n");
                }
                items.append(String.format("%sx %s%s", foodQuantity, foodName, !food_size.isEmpty() ? String.format(" (%s)", food_size) : ""));
            }
        }

        holder.itemsText.setText(items.toString());

        holder.hotelLocationText.setText(pastOrder.getRestaurant_address());

        // 7: delivered, 9 and 10: cancelled
        if (pastOrder.getStatus() == 7) {
            // A delivered order whose delivery address is the restaurant's own address is shown as
            // picked up; any other address shows the delivered badge.
            if (pastOrder.getRestaurant_address().equals(pastOrder.getDelivery_address())) {
                holder.pickedLabel.setVisibility(View.VISIBLE);
                holder.deliveredLabel.setVisibility(View.GONE);
            } else {
                holder.pickedLabel.setVisibility(View.GONE);
                holder.deliveredLabel.setVisibility(View.VISIBLE);
            }
            holder.canceledLabel.setVisibility(View.GONE);
            holder.canceledReasonLayout.setVisibility(View.GONE);
        } else if (pastOrder.getStatus() == 9 || pastOrder.getStatus() == 10) {
            holder.pickedLabel.setVisibility(View.GONE);
            holder.deliveredLabel.setVisibility(View.GONE);
            holder.canceledLabel.setVisibility(View.VISIBLE);
            // The reason row appears only when the status history carries detail text; otherwise a
            // cancelled card shows just the badge.
            if (pastOrder.getStatus_history() != null && pastOrder.getStatus_history().getDetail() != null) {
                holder.canceledReasonText.setText(pastOrder.getStatus_history().getDetail());
                holder.canceledReasonLayout.setVisibility(View.VISIBLE);
            } else {
                holder.canceledReasonLayout.setVisibility(View.GONE);
            }
        } else {
            // Every visibility is set in each branch because holders are recycled and would
            // otherwise keep a badge from the order they showed before.
            holder.pickedLabel.setVisibility(View.GONE);
            holder.deliveredLabel.setVisibility(View.GONE);
            holder.canceledLabel.setVisibility(View.GONE);
            holder.canceledReasonLayout.setVisibility(View.GONE);
        }

        // The link shows the title text but opens the URL through an ACTION_VIEW intent; a failure
        // such as no app able to open it is recorded to Crashlytics instead of crashing.
        if (!TextUtils.isEmpty(pastOrder.getInvoice_url())) {
            holder.invoiceText.setVisibility(View.VISIBLE);
            holder.invoiceText.setText(pastOrder.getInvoice_url_title());
            holder.invoiceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(pastOrder.getInvoice_url())));
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Hiding is enough to stop taps here; a listener left from an earlier order stays
            // attached but cannot be reached while the view is gone.
            holder.invoiceText.setVisibility(View.GONE);
        }

        // Runs on every bind of the last row, including re-binds when the user scrolls back, so
        // the listener can be called again for a page it already requested.
        if (position == pastOrders.size() - 1) {
            loadMoreListener.onLoadMore();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_list, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * An inner, not static, class so its click handler can read the adapter's pastOrders and
     * activity.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView foodImage;
        public AppCompatTextView orderIdText;
        public AppCompatTextView hotelNameText;
        public AppCompatTextView hotelLocationText;
        public AppCompatTextView itemsText;
        public AppCompatTextView orderNumberText;
        public AppCompatTextView amountText;
        public CardView pickedLabel;
        public CardView deliveredLabel;
        public CardView canceledLabel;
        public AppCompatTextView canceledReasonText;
        public LinearLayout canceledReasonLayout;
        public AppCompatTextView invoiceText;

        /**
         * Views are looked up once per holder here and reused on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            foodImage = itemView.findViewById(R.id.img_food);

            orderIdText = itemView.findViewById(R.id.order_id);
            hotelNameText = itemView.findViewById(R.id.hotel_name);
            hotelLocationText = itemView.findViewById((R.id.hotel_loc));

            itemsText = itemView.findViewById(R.id.txt_items);
            orderNumberText = itemView.findViewById(R.id.txt_orderno);
            amountText = itemView.findViewById(R.id.txt_amount);

            deliveredLabel = itemView.findViewById(R.id.order_delivered_label);
            pickedLabel = itemView.findViewById(R.id.order_picked_label);
            canceledLabel = itemView.findViewById(R.id.order_canceled_label);
            canceledReasonText = itemView.findViewById(R.id.order_canceled_reason);
            canceledReasonLayout = itemView.findViewById(R.id.order_canceled_reason_layout);
            invoiceText = itemView.findViewById(R.id.invoice);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The restaurant id goes into the shared CONST field, not an Intent extra, and
                    // is set before the menu screen starts. A tap while the card is removed or
                    // before the layout settles has no position and is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    CONST.restaurant_id = String.valueOf(pastOrders.get(getAdapterPosition()).getRestaurant_id());
                    activity.startActivity(new Intent(activity, RestaurantMenuListActivity.class));
                }
            });
        }
    }
}

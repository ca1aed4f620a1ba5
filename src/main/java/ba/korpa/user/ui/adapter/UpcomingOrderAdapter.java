/*
 * Shows upcoming orders as rows of the item_history_list layout. Each row has the restaurant
 * image, name and address, the formatted bill with the currency, the order time reformatted and a
 * summary of the items. Tapping a row opens TrackingActivity with that order's request id as an
 * extra.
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
import ba.korpa.user.Models.ItemList;
import ba.korpa.user.Models.UpcomingOrders;
import ba.korpa.user.R;
import ba.korpa.user.ui.TrackingActivity;

import java.util.List;

public class UpcomingOrderAdapter extends RecyclerView.Adapter<UpcomingOrderAdapter.Viewholder> {
    public static final String TAG = "UpcomingOrderAdapter";
    public List<UpcomingOrders> orders;
    public Activity activity;
    public List<ItemList> items;

    public UpcomingOrderAdapter(Activity activity, List<UpcomingOrders> orders) {
        this.activity = activity;
        this.orders = orders;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        // The items field is reassigned on every bind, so afterwards it holds the item list of
        // whichever row was bound last.
        items = orders.get(position).getItem_list();
        ImageLoader.load(holder.image, orders.get(position).getRestaurant_image());
        holder.nameText.setText(orders.get(position).getRestaurant_name());
        // The formatted price is followed by a space and the shared CONST.currency value.
        holder.amountText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(orders.get(position).getBill_amount()), CONST.currency));
        // The order time is converted from "yyyy-MM-dd HH:mm" to "dd-MM-yyyy HH:mm" and shown in
        // the view named for the order number.
        final String date = CommonFunctions.getDateFromString(orders.get(position).getOrdered_on(), "yyyy-MM-dd HH:mm", "dd-MM-yyyy HH:mm");
        holder.orderNoText.setText(date);
        StringBuilder sb = new StringBuilder();
        // Quantities 2 and 1 for "Burger" and "Cola" give "2x Burger, 1x Cola". The comma goes
        // only between entries, and an empty list gives "".
        for (int j = 0; j < items.size(); j++) {
            sb.append(String.format("%sx %s", items.get(j).getFood_quantity(), items.get(j).getFood_name()));
            if (j < items.size() - 1) {
                sb.append(", ");
            }
        }
        holder.itemsText.setText(sb.toString());
        holder.addressText.setText(orders.get(position).getRestaurant_address());
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the row to RecyclerView itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history_list, parent, false);
        return new Viewholder(view);
    }

    public class Viewholder extends RecyclerView.ViewHolder {

        public AppCompatTextView orderNoText, amountText, addressText, nameText, itemsText;
        public AppCompatImageView image;

        public Viewholder(View view) {
            super(view);
            orderNoText = view.findViewById(R.id.txt_orderno);
            amountText = view.findViewById(R.id.txt_amount);
            image = view.findViewById(R.id.img_food);
            addressText = view.findViewById(R.id.hotel_loc);
            nameText = view.findViewById(R.id.hotel_name);
            itemsText = view.findViewById(R.id.txt_items);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The order is looked up by getAdapterPosition at click time, so the extra
                    // matches the row's current position after any moves.
                    Intent i = new Intent(activity, TrackingActivity.class);
                    i.putExtra(CONST.Params.request_id, orders.get(getAdapterPosition()).getRequest_id());
                    activity.startActivity(i);
                }
            });
        }
    }
}

/*
 * Lists the items of an order, one row each, showing quantity and name, an optional details line
 * of add-ons and size, and a line total. The total is the size price when a size is set, otherwise
 * the item price, plus the sum of all add-on prices. All prices are parsed from strings and
 * formatted with the shared currency.
 */
package ba.korpa.user.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Models.AddOns;
import ba.korpa.user.Models.ItemList;
import ba.korpa.user.R;

import java.util.List;

public class OrderItemsAdapter extends RecyclerView.Adapter<OrderItemsAdapter.ViewHolder> {
    public final static String logTag = "OrderItemsAdapter";
    public Activity activity;
    public List<ItemList> items;


    public OrderItemsAdapter(Activity activity, List<ItemList> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return (items != null) ? items.size() : 0;
    }

    @NonNull
    @Override
    public OrderItemsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_past_order_itemlist, parent, false);
        return new OrderItemsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderItemsAdapter.ViewHolder holder, int position) {
        // Produces text like "2 x Pizza".
        holder.nameText.setText(items.get(position).getFood_quantity() + " x " + items.get(position).getFood_name());

        double addOnsTotalPrice = 0.0;
        StringBuilder addonNameBuilder = new StringBuilder();
        List<AddOns> addOns = items.get(position).getAdd_ons();
        // Add-ons build a line such as "<localized label>: Cheese, Ham", with the label before the
        // first name and a comma between names. Their parsed prices accumulate in
        // addOnsTotalPrice.
        if (addOns != null && items.get(position).getAdd_ons().size() > 0) {
            for (int i = 0; i < items.get(position).getAdd_ons().size(); i++) {
                // Double.parseDouble throws on a null or non-numeric string, so every price must
                // arrive as a plain number.
                addOnsTotalPrice += Double.parseDouble(items.get(position).getAdd_ons().get(i).getPrice());

                if (i == 0) {
                    addonNameBuilder.append(String.format("%s: ", activity.getString(R.string.label_addons)));
                }

                addonNameBuilder.append(items.get(position).getAdd_ons().get(i).getName());

                if (i < items.get(position).getAdd_ons().size() - 1) {
                    addonNameBuilder.append(", ");
                }
            }
        }

        double itemPrice = 0.0;
        // A size adds its name on a new line after the add-on text, and its price replaces the
        // item's base price.
        if (items.get(position).getFood_size() != null) { // with size
            addonNameBuilder.append(String.format("\n%s", items.get(position).getFood_size().getName()));
            itemPrice = Double.parseDouble(items.get(position).getFood_size().getPrice());
        } else { // no size
            itemPrice = Double.parseDouble(items.get(position).getItem_price());
        }

        // Example: a size price of "5.00" with add-ons "1.00" and "0.50" gives 6.5. The quantity
        // shown in the name line does not enter this sum.
        double totalOrderItemPrice = itemPrice + addOnsTotalPrice;
        String addonsText = addonNameBuilder.toString();
        // With neither add-ons nor a size, the builder stays empty and the line is hidden.
        // Visibility is set in both cases so recycled rows do not keep it from an earlier bind.
        if (addonsText.isEmpty()) {
            holder.addonText.setVisibility(View.GONE);
        } else {
            holder.addonText.setVisibility(View.VISIBLE);
            holder.addonText.setText(addonsText);
        }
        holder.amountText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(totalOrderItemPrice), CONST.currency));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView nameText;
        public AppCompatTextView amountText;
        public AppCompatTextView addonText;

        public ViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.item_name);
            this.amountText = itemView.findViewById(R.id.item_amt);
            this.addonText = itemView.findViewById(R.id.item_addon_txt);
        }
    }
}

/*
 * Shows each GroupDb entry of the cart as a row with the food name, the group count, the group
 * amount with currency and a variant label built from add-on and quantity details in the local
 * database. The plus and minus buttons pass the group and its looked-up details to DbStorage with
 * "add_data" or "reduce_data" and the listener given to the constructor, then send an add-to-cart
 * or remove-from-cart analytics event. getFoodArrayForAnalytics walks the same groups list and
 * builds one Bundle per group with the same variant label rules.
 */
package ba.korpa.user.ui.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.callBacks.OnCartUpdateListener;
import ba.korpa.user.Common.localDb.AddOnDb;
import ba.korpa.user.Common.localDb.DbStorage;
import ba.korpa.user.Common.localDb.FoodItemDb;
import ba.korpa.user.Common.localDb.GroupDb;
import ba.korpa.user.Common.localDb.QuantityDb;
import ba.korpa.user.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class CartCheckoutAdapter extends RecyclerView.Adapter<CartCheckoutAdapter.ViewHolder> {

    public static final String TAG = "CartCheckoutAdapter";
    public Activity activity;
    /**
     * The adapter keeps the caller's list reference, so changes the caller makes to it show after
     * a notify call; both binding and getFoodArrayForAnalytics read it.
     */
    public List<GroupDb> groups;
    /**
     * Never called by the adapter itself; it is only forwarded to DbStorage.setAddOnCartData on
     * each plus or minus tap.
     */
    public OnCartUpdateListener cartUpdateListener;
    public DbStorage dbStorage;
    /**
     * Sent as the brand of both tracking events and as "item_brand" in the analytics bundles.
     */
    public String brand;

    public CartCheckoutAdapter(Activity activity, List<GroupDb> groups, OnCartUpdateListener onCartUpdateListener, String brand) {
        this.activity = activity;
        this.groups = groups;
        this.cartUpdateListener = onCartUpdateListener;
        this.brand = brand;
        this.dbStorage = new DbStorage();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_cart_checkout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        GroupDb groupDb = groups.get(position);
        holder.quantityText.setText(String.valueOf(groupDb.getGroupCount()));
        holder.amountText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(groupDb.getGroupamount()), CONST.currency));
        // Food details are queried by food id on every bind. An empty result leaves nameText as it
        // was.
        List<FoodItemDb> itemDetails = dbStorage.getAddedFoodDetailsQuery(groupDb.getFood_id());
        if (itemDetails.size() > 0) {
            holder.nameText.setText(itemDetails.get(0).getFood_name());
        }
        // Build the variant label from the selected add-ons and the chosen quantity option
        String addonName = "";
        // The literal "No Addons" marks a group without add-ons. Any other groupData value is
        // passed with the food id to the add-on query, and the names are joined after the label
        // prefix, e.g. add-ons A and B give "<label>: A, B".
        if (!groupDb.getGroupData().equals("No Addons")) {
            List<AddOnDb> addOnsDetail = dbStorage.getAddedAddOnDetailsQuery(groupDb.getGroupData(), groupDb.getFood_id());
            if (addOnsDetail.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < addOnsDetail.size(); i++) {
                    if (i == 0) {
                        builder.append(String.format("%s: ", activity.getString(R.string.label_addons)));
                    }
                    builder.append(addOnsDetail.get(i).getName());
                    if (i < addOnsDetail.size() - 1) {
                        builder.append(", ");
                    }
                }
                addonName = builder.toString();
            }
        }
        // A quantity name is used only when the query returns a row and the quantity id is not
        // "0". If the label already holds the add-on prefix, the name goes on a new line
        // ("<label>: A\nQ"); otherwise the name alone becomes the label.
        List<QuantityDb> quantityDb = dbStorage.getAddedQuantityDetailsQuery(groupDb.getQuantity_id(), groupDb.getFood_id());
        if (quantityDb.size() > 0 && !groupDb.getQuantity_id().equals("0")) {
            if (addonName.contains(activity.getString(R.string.label_addons))) {
                addonName = String.format("%s\n%s", addonName, quantityDb.get(0).getName());
            } else {
                addonName = quantityDb.get(0).getName();
            }
        }
        // addonName is reassigned above, so this effectively final copy is what the click lambdas
        // capture.
        String finalAddonName = addonName;
        if (TextUtils.isEmpty(finalAddonName)) {
            holder.addonText.setVisibility(View.GONE);
        } else {
            holder.addonText.setVisibility(View.VISIBLE);
            holder.addonText.setText(finalAddonName);
        }
        // Taps reuse the lists fetched at bind time rather than querying again. The event is sent
        // after the DbStorage call, with the row's variant label.
        holder.plusButton.setOnClickListener(view -> {
            dbStorage.setAddOnCartData(groupDb, itemDetails, quantityDb, "add_data", cartUpdateListener);
            if (itemDetails != null && itemDetails.size() > 0) {
                trackAddToCart(itemDetails.get(0), finalAddonName);
            }
        });
        holder.minusButton.setOnClickListener(view -> {
            dbStorage.setAddOnCartData(groupDb, itemDetails, quantityDb, "reduce_data", cartUpdateListener);
            if (itemDetails != null && itemDetails.size() > 0) {
                trackRemoveFromCart(itemDetails.get(0), finalAddonName);
            }
        });

    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView plusButton, minusButton;
        public AppCompatTextView nameText, amountText, quantityText, addonText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            plusButton = itemView.findViewById(R.id.item_qty_plus_img);
            quantityText = itemView.findViewById(R.id.item_qty_txt);
            minusButton = itemView.findViewById(R.id.item_qty_minus_img);
            nameText = itemView.findViewById(R.id.item_name_txt);
            amountText = itemView.findViewById(R.id.list_cart_item_amt);
            addonText = itemView.findViewById(R.id.item_addon_txt);
        }
    }

    /**
     * Parses the food id as a long, so a non-numeric id throws NumberFormatException. The catch
     * sends that, and any other failure in building or sending the event, to Crashlytics, so
     * tracking never breaks the tap. Quantity is fixed at 1 per tap and price is the unit food
     * cost.
     */
    public final void trackAddToCart(FoodItemDb foodItemDb, String variant) {
        try {
            AnalyticsUtils.Event.withType(AnalyticsUtils.Event.Type.ADD_TO_CART)
                    .setName(foodItemDb.getFood_name())
                    .setId(Long.parseLong(foodItemDb.getFood_id()))
                    .setBrand(brand)
                    .setVariant(variant)
                    .setQuantity(1)
                    .setPrice(foodItemDb.getFood_cost())
                    .setCountry(CONST.countryCode)
                    .sendEvent();
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Same as trackAddToCart, but with the REMOVE_FROM_CART event type.
     */
    public final void trackRemoveFromCart(FoodItemDb foodItemDb, String variant) {
        try {
            AnalyticsUtils.Event.withType(AnalyticsUtils.Event.Type.REMOVE_FROM_CART)
                    .setName(foodItemDb.getFood_name())
                    .setId(Long.parseLong(foodItemDb.getFood_id()))
                    .setBrand(brand)
                    .setVariant(variant)
                    .setQuantity(1)
                    .setPrice(foodItemDb.getFood_cost())
                    .setCountry(CONST.countryCode)
                    .sendEvent();
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Runs fresh queries for each group in list order and returns one Bundle per group. "quantity"
     * is always set. "item_id", "item_name", "item_brand" and "price" are set only when the food
     * lookup finds a row, and "item_variant" only when the label is non-empty. The label follows
     * the same rules as onBindViewHolder, so the row text and the reported variant match.
     */
    public ArrayList<Bundle> getFoodArrayForAnalytics() {
        ArrayList<Bundle> foodBundles = new ArrayList<>();
        for (GroupDb groupDb : groups) {
            List<FoodItemDb> itemDetails = dbStorage.getAddedFoodDetailsQuery(groupDb.getFood_id());
            Bundle foodBundle = new Bundle();
            foodBundle.putInt("quantity", groupDb.getGroupCount());
            if (itemDetails.size() > 0) {
                FoodItemDb item = itemDetails.get(0);
                foodBundle.putString("item_id", item.getFood_id());
                foodBundle.putString("item_name", item.getFood_name());
                foodBundle.putString("item_brand", brand);
                foodBundle.putDouble("price", item.getFood_cost());
            }
            String addonName = "";
            if (!groupDb.getGroupData().equals("No Addons")) {
                List<AddOnDb> addOnsDetail = dbStorage.getAddedAddOnDetailsQuery(groupDb.getGroupData(), groupDb.getFood_id());
                if (addOnsDetail.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < addOnsDetail.size(); i++) {
                        if (i == 0) {
                            builder.append(String.format("%s: ", activity.getString(R.string.label_addons)));
                        }
                        builder.append(addOnsDetail.get(i).getName());
                        if (i < addOnsDetail.size() - 1) {
                            builder.append(", ");
                        }
                    }
                    addonName = builder.toString();
                }
            }
            List<QuantityDb> quantityDb = dbStorage.getAddedQuantityDetailsQuery(groupDb.getQuantity_id(), groupDb.getFood_id());
            if (quantityDb.size() > 0 && !groupDb.getQuantity_id().equals("0")) {
                if (addonName.contains(activity.getString(R.string.label_addons))) {
                    addonName = String.format("%s\n%s", addonName, quantityDb.get(0).getName());
                } else {
                    addonName = quantityDb.get(0).getName();
                }
            }
            if (!TextUtils.isEmpty(addonName)) {
                foodBundle.putString("item_variant", addonName);
            }
            foodBundles.add(foodBundle);
        }
        return foodBundles;
    }
}

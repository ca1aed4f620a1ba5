/*
 * Shows a list of add-ons in which each row is either one checkable add-on or a group header whose
 * options are added below it as child check boxes. Call submitList before any bind: it clears
 * every checked flag on the add-ons and their options and keeps a copy of the list. A plain row's
 * check box goes through onAddOnToggled and an option's check box through onChildOptionToggled.
 * Both refuse unavailable add-ons (status 0), and options are also refused past the parent's max.
 * Otherwise they store the new state on the model and report it to the OnAddOnChecked listener.
 */
package ba.korpa.user.ui.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.Utils;
import ba.korpa.user.Common.callBacks.OnAddOnChecked;
import ba.korpa.user.Models.AddOns;
import ba.korpa.user.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AddOnAdapter extends RecyclerView.Adapter<AddOnAdapter.ViewHolder> {
    public static final String TAG = "AddOnAdapter";
    public Activity activity;
    public OnAddOnChecked listener;
    /**
     * Stays null until submitList runs, and getItemCount and getItemAtPosition treat that as an
     * empty list.
     */
    public List<AddOns> items;

    public AddOnAdapter(Activity activity, OnAddOnChecked onAddOnChecked) {
        this.activity = activity;
        this.listener = onAddOnChecked;
    }

    /**
     * An add-on with status 0 is unavailable, so it cannot be checked. A toast is shown, unless
     * the activity is already destroyed, and the box is forced back off. In that case neither the
     * model nor the listener is touched, so only available add-ons ever reach the listener.
     */
    public final void onAddOnToggled(final AddOns addOn, CompoundButton buttonView, boolean isChecked) {

        // unavailable add-ons cannot be checked
        if (addOn.getStatus() == 0) {
            if (!activity.isDestroyed())
                CommonFunctions.shortToast(activity, activity.getString(R.string.label_currently_unavailable));
            buttonView.setChecked(false);
        } else {
            addOn.setChecked(isChecked);
            listener.addOnChecked(addOn, isChecked);
        }

    }

    /**
     * The checks run in order, and the max rule applies only when checking. For example, with a
     * parent max of 2 and the parent reporting 2 checked options, checking a third unticks it,
     * shows a toast and reports it to the listener as false. Options without a parent skip the max
     * rule. The status check only comes after the max rule.
     */
    public final void onChildOptionToggled(final AddOns addOn, CompoundButton buttonView, boolean isChecked) {
        if (addOn.getParentAddon() != null &&
                addOn.getParentAddon().getNumberOfCheckedChildAddons() >= addOn.getParentAddon().getMax() &&
                isChecked) {
            buttonView.setChecked(false);
            if (!activity.isDestroyed())
                CommonFunctions.shortToast(activity, activity.getString(R.string.message_max_addon));
            addOn.setChecked(false);
            listener.addOnChecked(addOn, false);
        } else if (addOn.getStatus() == 0) {
            if (!activity.isDestroyed())
                CommonFunctions.shortToast(activity, activity.getString(R.string.label_currently_unavailable));
            buttonView.setChecked(false);
        } else {
            addOn.setChecked(isChecked);
            listener.addOnChecked(addOn, isChecked);
        }
    }

    /**
     * Fills a freshly inflated option view. The name is struck through when the option is
     * unavailable, and the price is shown with the currency only when it parses as a nonzero
     * number and hidden when it is zero. The check box gets its state before the listener is
     * attached, so showing the state triggers no toggle.
     */
    public final View bindOptionView(View optionView, AddOns addOn) {
        AppCompatCheckBox checkBox = optionView.findViewById(R.id.addonChk);
        AppCompatTextView name = optionView.findViewById(R.id.nameTxt);
        AppCompatTextView price = optionView.findViewById(R.id.priceTxt);
        name.setText(addOn.getName());
        if (addOn.getStatus() == 0)
            name.setPaintFlags(name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if (Utils.isNumber(addOn.getPrice())) {
            double amount = Double.parseDouble(addOn.getPrice());
            if (amount != 0) {
                price.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(amount), CONST.currency));
            } else {
                price.setVisibility(View.GONE);
            }
        }
        checkBox.setChecked(addOn.isChecked());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onChildOptionToggled(addOn, buttonView, isChecked));
        return optionView;
    }

    /**
     * Returns null rather than throwing when the list is unset or pos is at or past the end.
     */
    public AddOns getItemAtPosition(int pos) {
        if (items != null && items.size() > pos)
            return items.get(pos);
        return null;
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    /**
     * This mutates the caller's objects, so every add-on and option starts unchecked whatever
     * state earlier screens left on them. No notify call is made here, so the caller must refresh
     * the view. A null list throws.
     */
    public void submitList(List<AddOns> addOnsList) {
        for (AddOns addOns : addOnsList) {
            addOns.setChecked(false);
            if (addOns.getAddon_options() != null && addOns.getAddon_options().size() > 0) {
                for (AddOns subAddon : addOns.getAddon_options()) {
                    subAddon.setChecked(false);
                }
            }
        }
        items = new CopyOnWriteArrayList<>(addOnsList);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final AddOns addOn = items.get(position);
        // The price text is shown only for a nonzero numeric price, and a price of zero hides it.
        if (Utils.isNumber(addOn.getPrice())) {
            double amount = Double.parseDouble(addOn.getPrice());
            if (amount != 0) {
                holder.priceText.setVisibility(View.VISIBLE);
                holder.priceText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(amount), CONST.currency));
            } else {
                holder.priceText.setVisibility(View.GONE);
            }
        }
        // The previous row's listener is removed first, so showing this add-on's state changes
        // no add-on.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(addOn.isChecked());
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAddOnToggled(addOn, buttonView, isChecked));
        // Only an unavailable add-on without options is struck through, below.
        holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        // A row with options acts as a group header: its own price and check box are hidden, and
        // the options are listed in the container instead.
        if (addOn.getAddon_options() != null && addOn.getAddon_options().size() > 0) {
            // This cast requires the name text to sit inside a LinearLayout in item_addon.
            ViewGroup.MarginLayoutParams layoutParams = (LinearLayout.LayoutParams) holder.nameText.getLayoutParams();
            layoutParams.setMarginStart(CommonFunctions.dpToPx(5));
            holder.nameText.setLayoutParams(layoutParams);
            holder.nameText.setTextColor(ContextCompat.getColor(activity, R.color.black));
            holder.priceText.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.optionsContainer.setVisibility(View.VISIBLE);
            // The options of the row this holder showed before are removed first.
            holder.optionsContainer.removeAllViews();
            for (AddOns subAddon : addOn.getAddon_options()) {
                // The parent link is what lets onChildOptionToggled enforce the group's max. An
                // unavailable group marks each of its options unavailable on the model as well, so
                // they are struck through and refused.
                subAddon.setParentAddon(addOn);
                if (addOn.getStatus() == 0)
                    subAddon.setStatus(0);
                // This is inflated without a parent, so the option view takes no layout params
                // from the container until addView assigns defaults.
                View optionView = LayoutInflater.from(activity).inflate(R.layout.item_addon_option, null);
                optionView = bindOptionView(optionView, subAddon);
                holder.optionsContainer.addView(optionView);
            }
            // For example, max 3 and min 1 give "Name (max 3 - min 1)", while a min of 0 gives
            // just "Name (max 3)".
            holder.nameText.setText(addOn.getName() + " (" + "max " + addOn.getMax() + (addOn.getMin() > 0 ? " - min " + addOn.getMin() : "") + ")");
        } else {
            if (addOn.getStatus() == 0)
                holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // Plain row: this restores the check box, colour and hidden container that a recycled
            // group row may have changed.
            holder.nameText.setTextColor(ContextCompat.getColor(activity, R.color.grey_dark));
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.optionsContainer.setVisibility(View.GONE);
            holder.nameText.setText(addOn.getName());
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_addon, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Caches the views of one item_addon row so each bind avoids repeated lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView nameText;
        public AppCompatTextView priceText;
        public AppCompatCheckBox checkBox;
        public LinearLayout optionsContainer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.chk_addon);
            nameText = itemView.findViewById(R.id.txt_addon_name);
            priceText = itemView.findViewById(R.id.txt_addon_price);
            optionsContainer = itemView.findViewById(R.id.optionsContainer);
        }
    }
}

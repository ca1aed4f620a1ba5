/*
 * Bottom sheet where the user picks one size and any add-ons for a menu item. onCreateView builds
 * a radio button per size and a list of add-ons from the fragment arguments. Each checkbox change
 * calls back addOnChecked, which reprices the checked add-ons. onAddClick checks each group's
 * minimum, then passes the checked add-ons and the chosen size to the host through
 * onAddOnComplete.
 */
package ba.korpa.user.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.Utils;
import ba.korpa.user.Common.callBacks.OnAddOnChecked;
import ba.korpa.user.Common.callBacks.OnAddOnSelectComplete;
import ba.korpa.user.Models.AddOns;
import ba.korpa.user.Models.FoodQuantity;
import ba.korpa.user.R;
import ba.korpa.user.ui.adapter.AddOnAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Sheet for a menu item with sizes or add-ons. The arguments are "add_onData" (ArrayList of
 * AddOns) and "quantity_data" (ArrayList of FoodQuantity). The add button hands the chosen size
 * (null when the item has none) and the checked add-ons to the host activity, which implements
 * OnAddOnSelectComplete and dismisses the sheet.
 */
public class AddOnBottomFragment extends BottomSheetDialogFragment implements OnAddOnChecked {

    public static final String TAG = "AddOnBottomFragment";
    public static final String ARG_ADD_ONS = "add_onData";
    public static final String ARG_QUANTITIES = "quantity_data";

    public OnAddOnSelectComplete listener;
    public ArrayList<AddOns> addOns;
    public ArrayList<FoodQuantity> quantities;
    public AddOnAdapter adapter;

    public LinearLayout sizeLayout;
    public RadioGroup sizeRadioGroup;
    public LinearLayout addOnsLayout;
    public RecyclerView addOnsRecycler;
    public AppCompatTextView addOnsPriceText;
    public MaterialButton addButton;

    /**
     * Empty public constructor, which the framework needs to re-create the fragment; data comes
     * only through the arguments.
     */
    public AddOnBottomFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement OnAddOnSelectComplete; any other host fails here with a
        // ClassCastException when the sheet is attached.
        listener = (OnAddOnSelectComplete) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_on_bottom, container, false);

        sizeLayout = view.findViewById(R.id.size_layout);
        sizeRadioGroup = view.findViewById(R.id.size_radio_group);
        addOnsLayout = view.findViewById(R.id.addons_layout);
        addOnsRecycler = view.findViewById(R.id.addons_recycler);
        addOnsPriceText = view.findViewById(R.id.addons_price_txt);
        addButton = view.findViewById(R.id.add_btn);

        // requireArguments throws if the sheet was shown without arguments; a missing key only
        // gives null, which the checks below allow.
        addOns = requireArguments().getParcelableArrayList(ARG_ADD_ONS);
        quantities = requireArguments().getParcelableArrayList(ARG_QUANTITIES);

        // One radio button per size; the first is chosen from the start, so a size is always
        // picked when the item has sizes.
        if (quantities != null && !quantities.isEmpty()) {
            for (int i = 0; i < quantities.size(); i++) {
                FoodQuantity quantity = quantities.get(i);
                AppCompatRadioButton radioButton = new AppCompatRadioButton(requireContext());
                // A generated id lets the group track the check; the tag holds the list index,
                // which onAddClick uses to find the chosen FoodQuantity.
                radioButton.setId(View.generateViewId());
                radioButton.setTag(i);
                // Example: the name Large with price 5 reads Large, two spaces, the formatted
                // price and the currency; a price that is not a number shows the name alone.
                radioButton.setText(Utils.isNumber(quantity.getPrice())
                        ? String.format("%s  %s %s", quantity.getName(), CommonFunctions.getFormattedPrice(Double.parseDouble(quantity.getPrice())), CONST.currency)
                        : quantity.getName());
                sizeRadioGroup.addView(radioButton);
                if (i == 0) sizeRadioGroup.check(radioButton.getId());
            }
            // Without sizes the size block stays as the layout set it.
            sizeLayout.setVisibility(View.VISIBLE);
        }

        if (addOns != null && !addOns.isEmpty()) {
            adapter = new AddOnAdapter(requireActivity(), this);
            // submitList clears every checked flag, so the sheet starts with nothing checked.
            adapter.submitList(addOns);
            addOnsRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
            addOnsRecycler.setAdapter(adapter);
            addOnsLayout.setVisibility(View.VISIBLE);
        }

        addButton.setOnClickListener(v -> onAddClick());

        return view;
    }

    /**
     * Shows the summed price of the checked add-ons, or nothing while none is checked.
     */
    @Override
    public void addOnChecked(AddOns addOn, boolean isChecked) {
        // The sum is rebuilt from every checked add-on on each change, so the parameters are not
        // used, and prices that are not numbers add nothing. Example: checked prices 1.5 and 2
        // give 3.5, shown as the add-ons label, a plus sign, the formatted 3.5 and the currency.
        double total = 0;
        for (AddOns checked : getCheckedAddOns()) {
            if (Utils.isNumber(checked.getPrice()))
                total += Double.parseDouble(checked.getPrice());
        }
        addOnsPriceText.setText(total > 0
                ? String.format("%s: +%s %s", getString(R.string.label_addons), CommonFunctions.getFormattedPrice(total), CONST.currency)
                : "");
    }

    /**
     * The checked add-ons in list order: a group's checked options, or the add-on itself when it
     * has no options. The order is fixed so the same choice always gives the same cart line.
     */
    public final List<AddOns> getCheckedAddOns() {
        List<AddOns> checkedAddOns = new ArrayList<>();
        if (addOns == null) return checkedAddOns;
        for (AddOns addOn : addOns) {
            // Only one level is read: once a group has options, its own checked flag is ignored.
            if (addOn.getAddon_options() != null && !addOn.getAddon_options().isEmpty()) {
                for (AddOns option : addOn.getAddon_options()) {
                    if (option.isChecked()) checkedAddOns.add(option);
                }
            } else if (addOn.isChecked()) {
                checkedAddOns.add(addOn);
            }
        }
        return checkedAddOns;
    }

    /**
     * A group with a minimum must have that many options checked (the adapter only enforces the
     * maximum); then the choice goes to the host.
     */
    public final void onAddClick() {
        if (addOns != null) {
            for (AddOns addOn : addOns) {
                // Example: a group with min 2 and one option checked stops here with a toast
                // naming 2 and the group; nothing is sent and the sheet stays open.
                if (addOn.getAddon_options() != null && !addOn.getAddon_options().isEmpty()
                        && addOn.getNumberOfCheckedChildAddons() < addOn.getMin()) {
                    CommonFunctions.shortToast(requireContext(), getString(R.string.message_min_addon, addOn.getMin(), addOn.getName()));
                    return;
                }
            }
        }

        FoodQuantity quantity = null;
        // With no sizes nothing is checked, so the id is View.NO_ID, no view is found and quantity
        // stays null.
        View checkedSize = sizeRadioGroup.findViewById(sizeRadioGroup.getCheckedRadioButtonId());
        if (checkedSize != null) {
            // The tag set in onCreateView maps the button back to its index in quantities.
            quantity = quantities.get((Integer) checkedSize.getTag());
        }

        // getCheckedAddOns runs again here, so the list reflects the checks at the moment of the
        // tap.
        listener.onAddOnComplete(getCheckedAddOns(), quantity);
    }
}

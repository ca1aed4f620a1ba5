/*
 * Shows saved addresses in a RecyclerView, each row with a type icon and label, the full address
 * and, for some addresses, a delete button. Row taps and delete taps are passed to the
 * OnAddressClickListener together with the Address at that row; the adapter itself never changes
 * the list. The list is kept by reference, so the owner edits it and then calls notifyDataChanged
 * to rebind every row.
 */
package ba.korpa.user.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Models.Address;
import ba.korpa.user.R;

import java.util.ArrayList;
import java.util.List;

public class SavedAddressAdapter extends RecyclerView.Adapter<SavedAddressAdapter.ViewHolder> {
	public static final String logTag = SavedAddressAdapter.class.getSimpleName();
	public Activity activity;
	public List<Address> addresses;
	public OnAddressClickListener listener;
	
	public SavedAddressAdapter(Activity activity, ArrayList<Address> adressList, OnAddressClickListener listener) {
		this.activity = activity;
		this.addresses = adressList;
		this.listener = listener;
	}
	
	/**
	 * Public wrapper that rebinds all rows after the shared list has changed.
	 */
	public void notifyDataChanged() {
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		return addresses.size();
	}
	
	@Override
	public void onBindViewHolder(@NonNull final SavedAddressAdapter.ViewHolder holder, final int position) {
		// Type codes: 1 is home, 2 is work and 3 is other; any other value leaves the icon and
		// label untouched.
		if (addresses.get(position).getType() == 1) {
			holder.typeImage.setImageResource(R.drawable.ic_home);
			holder.typeText.setText(activity.getString(R.string.label_type_home));
		} else if (addresses.get(position).getType() == 2) {
			holder.typeImage.setImageResource(R.drawable.ic_work_addr);
			// A type-2 address with a non-null getB2bId gets the Korpa-at-work label instead of
			// plain work.
			holder.typeText.setText(addresses.get(position).getB2bId() == null ? activity.getString(R.string.label_type_work) : activity.getString(R.string.label_type_korpa_at_work));
		} else if (addresses.get(position).getType() == 3) {
			holder.typeImage.setImageResource(R.drawable.ic_work_addr);
			holder.typeText.setText(activity.getString(R.string.label_type_other));
		}
		
		holder.addressText.setText(addresses.get(position).getFullAddress());
		
		// The lambda captures the position at bind time, which the handler uses to look the
		// address up again.
		holder.addressLayout.setOnClickListener((v) -> {
			handleAddressClick(position, v);
		});
		
		// Addresses with a non-null getB2bId cannot be deleted here; visibility is set in both
		// branches because a reused holder may still show the previous row's state.
		if (addresses.get(position).getB2bId() != null)
			holder.deleteButton.setVisibility(View.GONE);
		else {
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setOnClickListener((v) -> {
				handleAddressDelete(position, v);
			});
		}
	}
	
	@NonNull
	@Override
	public SavedAddressAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.list_address, parent, false);
		return new SavedAddressAdapter.ViewHolder(view);
	}
	
	/**
	 * Passes the Address at the bound position to the listener.
	 */
	public final void handleAddressClick(int position, View view) {
		listener.onAddressClicked(addresses.get(position));
	}
	
	public final void handleAddressDelete(int position, View view) {
		listener.onAddressDelete(addresses.get(position));
	}
	
	/**
	 * Implemented by the screen that owns the list; it decides what a selection or a delete does.
	 */
	public interface OnAddressClickListener {
		void onAddressClicked(Address address);
		
		void onAddressDelete(Address address);
	}
	
	/**
	 * Caches the row's views once per inflated layout so binding avoids repeated lookups.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public AppCompatTextView addressText;
		public AppCompatTextView typeText;
		public ImageView typeImage, deleteButton;
		public LinearLayout addressLayout;
		
		public ViewHolder(View view) {
			super(view);
			
			typeImage = view.findViewById(R.id.address_type_img);
			typeText = view.findViewById(R.id.address_type_txt);
			addressText = view.findViewById(R.id.address_txt);
			addressLayout = view.findViewById(R.id.address_linear);
			deleteButton = view.findViewById(R.id.delete_btn);
		}
	}
}

/*
 * Shows place autocomplete predictions as rows of main and secondary text, and hides the divider
 * under the last row. Tapping a row geocodes the prediction's description to coordinates through
 * LocationUpdate. On success it starts AddAddressActivity for a result, passing the description
 * and coordinates as string extras. If no point is found, it shows a short error toast, as long as
 * the activity has not been destroyed.
 */
package ba.korpa.user.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.locationCheck.LocationUpdate;
import ba.korpa.user.Models.PlacesPojo;
import ba.korpa.user.R;
import ba.korpa.user.ui.AddAddressActivity;
import ba.korpa.user.ui.AddressActivity;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class GooglePlacesAdapter extends RecyclerView.Adapter<GooglePlacesAdapter.PlaceViewHolder> {
    public static final String TAG = "GooglePlacesAdapter";
    public Activity activity;
    public ArrayList<PlacesPojo.Predictions> predictions;

    public GooglePlacesAdapter(Activity activity, ArrayList<PlacesPojo.Predictions> predictions) {
        this.activity = activity;
        this.predictions = predictions;
    }

    public static class PlaceViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView mainText;
        public AppCompatTextView secondaryText;
        public View divider;
        public LinearLayout container;

        public PlaceViewHolder(View itemView) {
            super(itemView);
            mainText = itemView.findViewById(R.id.loc_head_txt);
            secondaryText = itemView.findViewById(R.id.loc_addr_txt);
            divider = itemView.findViewById(R.id.loc_view);
            container = itemView.findViewById(R.id.place_linear);
        }
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_places, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return predictions.size();
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, final int position) {

        holder.mainText.setText(predictions.get(position).getStructuredFormatting().getMainText());
        holder.secondaryText.setText(predictions.get(position).getStructuredFormatting().getSecondaryText());

        // The divider is set both ways because holders are recycled, and a holder that was last
        // may later be bound to a middle position.
        if (position == predictions.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The size is checked again at tap time because the prediction list may have
                // shrunk since this row was bound.
                if (predictions.size() > position) {
                    String description = predictions.get(position).getDescription();

                    LatLng point = LocationUpdate.findLatLngFromAddress(activity, description, null, false);

                    if (point != null) {
                        // Latitude and longitude are sent as strings, and the result returns to
                        // the hosting activity under AddressActivity.ADD_ADDRESS_REQUEST.
                        activity.startActivityForResult(new Intent(activity, AddAddressActivity.class).putExtra("address_from_search", description).putExtra("latitude", String.valueOf(point.latitude)).putExtra("longitude", String.valueOf(point.longitude)), AddressActivity.ADD_ADDRESS_REQUEST);
                    } else if (!activity.isDestroyed()) {
                        CommonFunctions.shortToast(activity.getApplicationContext(), activity.getString(R.string.label_error));
                    }
                }
            }
        });
    }
}

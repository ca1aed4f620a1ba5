/*
 * Dialog button handler that switches the cart screen to delivery type 2 and restyles the two
 * delivery cards to match. The pickup card gets the green border and the main-color header. The
 * address card, its header text and its type text get grey styling.
 */
package ba.korpa.user.ui;

import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import ba.korpa.user.R;

public class DeliveryOptionClickListener implements DialogInterface.OnClickListener {

    public final ViewCartActivity activity;

    public DeliveryOptionClickListener(ViewCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        activity.deliveryType = 2;
        activity.deliveryTypePickupLayout.setBackgroundResource(R.drawable.round_rect_green_bor);
        activity.deliveryTypePickupHeader.setBackgroundColor(ContextCompat.getColor(activity, R.color.main_color));
        activity.deliveryTypeAddressLayout.setBackgroundResource(R.drawable.round_rect_grey_bor);
        activity.deliveryTypeAddressHeaderText.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey));
        activity.deliveryTypeAddressTypeText.setBackgroundResource(R.drawable.bg_delivery_info_grey);
        // getCartDetails runs only after deliveryType has been set, so it sees the new value 2.
        activity.getCartDetails();
    }


}

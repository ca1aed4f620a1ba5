/*
 * Validates the cancel-reason dialog when verify is tapped. It requires a chosen reason and a
 * trimmed text of at least 5 characters, then dismisses the dialog and asks the tracking screen to
 * cancel the order.
 */
package ba.korpa.user.ui;

import android.text.TextUtils;
import android.view.View;

import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.R;

public class VerifyClickListener implements View.OnClickListener {

    public final DialogShowListener listener;

    public VerifyClickListener(DialogShowListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View view) {

        // An empty cancel id means no radio button has been checked yet.
        if (TextUtils.isEmpty(TrackingActivity.getCancelId(listener.callback.activity))) {
            CommonFunctions.shortToast(listener.callback.activity.getApplicationContext(),
                    listener.callback.activity.getString(R.string.message_enter_cancel_order_reason));
            return;
        }

        // For id "0", the typed text replaces the reason that CancelReasonCheckListener cleared.
        if ("0".equals(TrackingActivity.getCancelId(listener.callback.activity))) {
            TrackingActivity.setCancelReason(listener.callback.activity,
                    listener.reasonEditText.getText().toString());
        }

        // Trimming comes before the length check. For example, "  ab  " counts as 2 characters and
        // is rejected.
        TrackingActivity.setCancelReason(listener.callback.activity,
                TrackingActivity.getCancelReason(listener.callback.activity).trim());

        // Fewer than 5 characters keeps the dialog open and shows the same toast.
        if (TrackingActivity.getCancelReason(listener.callback.activity).length() < 5) {
            CommonFunctions.shortToast(listener.callback.activity.getApplicationContext(),
                    listener.callback.activity.getString(R.string.message_enter_cancel_order_reason));
            return;
        }

        listener.dialog.dismiss();
        listener.callback.activity.cancelOrder();

    }

}

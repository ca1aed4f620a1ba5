/*
 * Handles the reply to the cancellation-reason request. On failure it shows an error toast and
 * closes the progress dialog. On success it builds the cancel-order dialog, with one radio button
 * per reason, each tagged with its list index so that CancelReasonCheckListener can map a checked
 * button back to its reason item. The verify button is wired through DialogShowListener once the
 * dialog is shown, and the close icon dismisses the dialog through CloseClickListener.
 */
package ba.korpa.user.ui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Models.CancellationReasonResponse;
import ba.korpa.user.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Callback for Cancellation Reason Request
public class CancelReasonCallback implements Callback<CancellationReasonResponse> {

    public final TrackingActivity activity;

    public CancelReasonCallback(TrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<CancellationReasonResponse> call, Throwable t) {
        CommonFunctions.longToast(activity, activity.getString(R.string.label_error));
        activity.cancelProgressDialog();
    }

    @Override
    public void onResponse(Call<CancellationReasonResponse> call, Response<CancellationReasonResponse> response) {
        // The progress dialog is closed before the body is checked. It therefore also goes away
        // when the response is unsuccessful or has no body, and in that case no dialog appears.
        activity.cancelProgressDialog();
        if (response.isSuccessful() && response.body() != null) {

            // Setting the view for Cancel Reason Dialog Box
            View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_cancel_order, null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity).setView(dialogView);
            RadioGroup radioGroup = dialogView.findViewById(R.id.radio_group);
            AppCompatEditText reasonEditText = dialogView.findViewById(R.id.cancel_reason_edit_text);
            AppCompatImageView closeButton = dialogView.findViewById(R.id.close_btn);
            List<CancellationReasonResponse.CancellationReasonItem> cancellationReasons = response.body().getCancellationReason();
            for (int i = 0; i < cancellationReasons.size(); i++) {
                RadioButton radioButton = (RadioButton) activity.getLayoutInflater().inflate(R.layout.radio_button_cancel_order, null);
                // The tag is the index into cancellationReasons. For example, the third reason
                // gets tag 2, which the check listener passes to List.get.
                radioButton.setTag(i);
                radioButton.setText(cancellationReasons.get(i).getReason());
                radioGroup.addView(radioButton);
            }
            //radio Button Check
            radioGroup.setOnCheckedChangeListener(new CancelReasonCheckListener(this, cancellationReasons, reasonEditText));
            // The positive button's handler is replaced in DialogShowListener, so tapping verify
            // runs validation instead of closing the dialog at once; the negative button keeps the
            // default dismiss.
            dialogBuilder.setPositiveButton(activity.getString(R.string.label_verify), null);
            dialogBuilder.setNegativeButton(activity.getString(R.string.label_cancel), null);
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setOnShowListener(new DialogShowListener(this, alertDialog, reasonEditText));
            closeButton.setOnClickListener(new CloseClickListener(this, alertDialog));
            // The reply can arrive after the activity is gone, and a dialog cannot be shown on a
            // destroyed activity. fixFont runs only after show, once the dialog's views exist.
            if (!activity.isDestroyed()) {
                alertDialog.show();
                CommonFunctions.fixFont(alertDialog);
            }
        }
    }
}

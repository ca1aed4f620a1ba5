/*
 * Reacts to a reason being picked in the cancel dialog by storing the chosen reason id and text on
 * TrackingActivity through its static setters. The checked button's tag is its index into the
 * reason list built by CancelReasonCallback. Id "0" marks the free-text choice: the stored reason
 * is cleared, and the text field is shown with the keyboard. Any other id hides the field and the
 * keyboard.
 */
package ba.korpa.user.ui;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;

import ba.korpa.user.Models.CancellationReasonResponse;

import java.util.List;

public class CancelReasonCheckListener implements RadioGroup.OnCheckedChangeListener {

    public final CancelReasonCallback callback;
    /**
     * Raw list of CancellationReasonItem, read by the Integer tags on the radio buttons.
     */
    public final List cancellationReasons;
    public final AppCompatEditText reasonEditText;

    public CancelReasonCheckListener(CancelReasonCallback callback, List cancellationReasons, AppCompatEditText reasonEditText) {
        this.callback = callback;
        this.cancellationReasons = cancellationReasons;
        this.reasonEditText = reasonEditText;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button is looked up by checkedId, and its tag picks the item; for example,
        // tag 2 selects the third reason.
        CancellationReasonResponse.CancellationReasonItem reason = (CancellationReasonResponse.CancellationReasonItem) cancellationReasons.get(
                (Integer) group.findViewById(checkedId).getTag());
        TrackingActivity.setCancelId(callback.activity, String.valueOf(reason.getId()));
        TrackingActivity.setCancelReason(callback.activity,reason.getReason());

        // Reason id "0" lets the user type a custom reason
        if("0".equals(TrackingActivity.getCancelId(callback.activity))) {
            // With the stored text empty, VerifyClickListener takes the reason from the edit field
            // instead.
            TrackingActivity.setCancelReason(callback.activity,"");
            reasonEditText.setVisibility(View.VISIBLE);
            reasonEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) callback.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(reasonEditText, InputMethodManager.SHOW_IMPLICIT);

        }else {
            reasonEditText.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) callback.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // HIDE_IMPLICIT_ONLY hides the keyboard only when it was not opened explicitly by the
            // user.
            imm.hideSoftInputFromWindow(reasonEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }
}

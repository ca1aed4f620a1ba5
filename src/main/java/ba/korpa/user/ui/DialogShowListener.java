/*
 * Runs once the cancel-reason dialog is on screen and replaces the positive button's click handler
 * with VerifyClickListener. Because that handler dismisses the dialog itself only after validation
 * passes, a short or missing reason leaves the dialog open.
 */
package ba.korpa.user.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

public class DialogShowListener implements DialogInterface.OnShowListener {
    public final CancelReasonCallback callback;
    public final AlertDialog dialog;
    public final AppCompatEditText reasonEditText;

    public DialogShowListener(CancelReasonCallback callback, AlertDialog dialog, AppCompatEditText reasonEditText) {
        this.callback = callback;
        this.dialog = dialog;
        this.reasonEditText = reasonEditText;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new VerifyClickListener(this));
    }

}

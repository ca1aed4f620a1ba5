/*
 * Dismisses the cancel-reason dialog when the close icon in its layout is tapped, leaving any
 * stored cancel id and reason as they are.
 */
package ba.korpa.user.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class CloseClickListener implements View.OnClickListener {

    public final CancelReasonCallback callback;
    public final AlertDialog dialog;

    public CloseClickListener(CancelReasonCallback callback, AlertDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}

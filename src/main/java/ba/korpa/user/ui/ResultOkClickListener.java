/*
 * Closes the wheel-result dialog by hiding the lucky wheel layout, dismissing the dialog, and then
 * asking the tracking screen to load the order status again.
 */
package ba.korpa.user.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class ResultOkClickListener implements View.OnClickListener {

    public final RotationResultListener resultListener;

    public final AlertDialog dialog;

    public ResultOkClickListener(RotationResultListener resultListener, AlertDialog alertDialog) {
        this.resultListener = resultListener;
        this.dialog = alertDialog;
    }


    @Override
    public void onClick(View view) {

        // The activity is reached through RotationResultListener and then its
        // SpinnerSetupClickListener.
        resultListener.listener.activity.luckyWheelLayout.setVisibility(View.GONE);
        dialog.dismiss();
        resultListener.listener.activity.getOrderStatus();
    }
}

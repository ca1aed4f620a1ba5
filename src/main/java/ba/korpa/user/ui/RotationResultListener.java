/*
 * Called by the lucky wheel when a spin stops. It dims the wheel layout, reports spin_to through
 * TrackingActivity.sendSpinnerInfoOf, and shows a result dialog that cannot be cancelled. The win
 * flag and result text were worked out in advance by SpinnerSetupClickListener from the target
 * option. Winners see a blushing animation plus a second animation, and losers see a sad one.
 * Closing goes through ResultOkClickListener.
 */
package ba.korpa.user.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import ba.korpa.user.R;

import com.airbnb.lottie.LottieAnimationView;
import com.telnorix.apps.luckywheel.data.WheelData;
import com.telnorix.apps.luckywheel.listener.RotationCompleteListener;

public class RotationResultListener implements RotationCompleteListener {
    public final SpinnerSetupClickListener listener;
    public final boolean isWinner;
    public final String resultText;

    public RotationResultListener(SpinnerSetupClickListener listener, boolean isWinner, String resultText) {
        this.listener = listener;
        this.isWinner = isWinner;
        this.resultText = resultText;
    }
    @Override
    public void onRotationComplete(@NonNull WheelData wheelData) {
        // The wheel has stopped, show the result dialog

        listener.activity.luckyWheelLayout.setAlpha(0.7f);
        // The reported value is spin_to, the index the wheel was told to stop at, rather than
        // anything read from wheelData.
        TrackingActivity.sendSpinnerInfoOf(listener.activity, listener.spinner.getSpin_to());

        View dialogView = listener.activity.getLayoutInflater().inflate(R.layout.dialog_wheel_result, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(listener.activity).setView(dialogView);
        // Because the dialog is not cancelable, neither the back key nor an outside tap closes it;
        // only the close icon does.
        dialogBuilder.setCancelable(false);

        final AlertDialog alertDialog = dialogBuilder.create();

        // A transparent window background lets the layout's own shape show in place of the default
        // dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        final LottieAnimationView animationView = dialogView.findViewById(R.id.animation_view);
        animationView.setAnimation(isWinner ? R.raw.emoji_blushing_2 : R.raw.emoji_sad_2);
        final TextView textView = dialogView.findViewById(R.id.dialog_wheel_text);
        final AppCompatImageView closeButton = dialogView.findViewById(R.id.close_btn);
        // The second animation view is made visible and played only for a win; for a loss it keeps
        // its state from the layout.
        if (isWinner) {
            final LottieAnimationView animationView2 = dialogView.findViewById(R.id.animation_view_2);
            animationView2.setVisibility(View.VISIBLE);
            animationView2.playAnimation();
        }
        textView.setText(resultText);
        closeButton.setOnClickListener(new ResultOkClickListener(this, alertDialog));
    }
}

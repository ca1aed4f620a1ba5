/*
 * Starts a spin by making the spin button invisible, so it takes no further taps, and then
 * rotating the wheel toward the target set by SpinnerSetupClickListener.
 */
package ba.korpa.user.ui;

import android.view.View;

public class SpinClickListener implements View.OnClickListener {
    public final SpinnerSetupClickListener listener;

    public SpinClickListener(SpinnerSetupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.activity.luckyWheelButton.setVisibility(View.INVISIBLE);
        listener.activity.luckyWheelView.rotateWheel();
    }
}

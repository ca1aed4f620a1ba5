package ba.korpa.user.Common;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {
    // The time in which the second tap should be done in order to qualify as
    // a double click
    public static final long clickIntervalMs = 300; // ms
    public long lastClickTime = 0;

    public abstract void onDoubleClick(View v);

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        // The first tap always fires onSingleClick. A second tap within 300 ms then fires
        // onDoubleClick, so one double tap runs both callbacks.
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < clickIntervalMs) {
            onDoubleClick(v);
        } else {
            onSingleClick(v);
        }
        lastClickTime = clickTime;
    }
}

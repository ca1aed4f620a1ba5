/*
 * Turns each telephony signal-strength callback into a NetworkListenerModel of type "SignalChange"
 * and posts it on the default EventBus. The event carries only the current value of this
 * listener's slow field. The reported signal strength is not read.
 */
package ba.korpa.user.Common.networkListener;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import org.greenrobot.eventbus.EventBus;

public class NetworkChangeBroadcast extends PhoneStateListener {

    public static final String TAG = "NetworkChangeBroadcast";

    public boolean listening;
    public int signalLevel;
    public boolean slow;




    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);

        NetworkListenerModel model = new NetworkListenerModel();
        model.setType("SignalChange");
        model.setSlow(slow);

        EventBus.getDefault().post(model);

    }


}

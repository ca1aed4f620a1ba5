/*
 * Whatever broadcast it is registered for, reads the current GPS state through
 * CommonFunctions.isGPSEnabled and posts it on the default EventBus as a GPSChangeNotifyEvent with
 * a null caller tag.
 */
package ba.korpa.user.Common.locationCheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ba.korpa.user.Common.CommonFunctions;

import org.greenrobot.eventbus.EventBus;

public class GPSBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (CommonFunctions.isGPSEnabled(context))
            EventBus.getDefault().post(new GPSChangeNotifyEvent(true, null));
        else
            EventBus.getDefault().post(new GPSChangeNotifyEvent(false, null));
    }
}

/*
 * Receiver that posts a NetworkListenerModel of type "network_status_change" on the default
 * EventBus for each broadcast it gets.
 */
package ba.korpa.user.Common.networkListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ba.korpa.user.Common.CommonFunctions;

import org.greenrobot.eventbus.EventBus;

public class NetworkReceiverBroadcast extends BroadcastReceiver {
    public boolean online;
    public boolean registered;


    @Override
    public void onReceive(final Context context, Intent intent) {

        // Checking whether internet connection is available or not
        NetworkListenerModel model = new NetworkListenerModel();
        // Availability is checked again from the context on every call, and the intent's contents
        // are never read, so each event reports the connection state at the moment the broadcast
        // arrives.
        model.setOnline(CommonFunctions.isNetworkAvailable(context));
        model.setType("network_status_change");

        EventBus.getDefault().post(model);

    }

}

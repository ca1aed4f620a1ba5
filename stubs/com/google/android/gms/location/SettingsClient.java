// Stand-in for com.google.android.gms.location.SettingsClient (play-services-location), written from
// BaseLocationActivity.checkGPS. It checks the request against Android's LocationManager instead of
// asking Google Play services.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /**
     * Succeeds when every request can be served: high accuracy needs the GPS provider, other
     * priorities the network or GPS provider. Otherwise fails with a ResolvableApiException with
     * status RESOLUTION_REQUIRED, whose resolution opens the system location settings.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        for (LocationRequest locationRequest : request.getRequests()) {
            boolean served = locationRequest.getPriority() == Priority.PRIORITY_HIGH_ACCURACY ? gps : gps || network;
            if (!served) {
                // The resolution always opens the system settings screen, never the in-app dialog
                // that the real resolution shows for turning location on.
                PendingIntent resolution = PendingIntent.getActivity(context, 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                return Tasks.forException(new ResolvableApiException(new Status(
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location settings do not satisfy the request", resolution)));
            }
        }
        return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsStates(gps)));
    }
}

// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location),
// written from LocationUpdate (requestLocationUpdates with a Looper, removeLocationUpdates). The real
// client gets fixes from Google Play services; this one listens to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, Registration> registrations = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Listens to the enabled providers the priority allows (high accuracy: GPS and network; other
     * priorities: network) and hands each fix to the callback on the looper (the calling thread's
     * when null). A last known fix no older than the interval is handed over at once, as the fused
     * provider does. A new request for the same callback replaces the old one.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        Looper target = looper != null ? looper : Looper.myLooper();
        Registration registration = new Registration(callback, new Handler(target));
        registrations.put(callback, registration);

        Location freshest = null;
        for (String provider : providers(request.getPriority())) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            // A provider that is off at this moment is never listened to later, even if it is
            // turned on. With no provider enabled, the task still succeeds but no fix ever
            // arrives. The fused client instead keeps the request and resumes delivery once
            // location comes back on.
            locationManager.requestLocationUpdates(provider, request.getIntervalMillis(), 0f, registration, target);
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (freshest == null || last.getElapsedRealtimeNanos() > freshest.getElapsedRealtimeNanos())) {
                freshest = last;
            }
        }
        if (freshest != null) {
            long ageMillis = (SystemClock.elapsedRealtimeNanos() - freshest.getElapsedRealtimeNanos()) / 1_000_000;
            if (ageMillis <= request.getIntervalMillis()) {
                Location fix = freshest;
                registration.handler.post(() -> registration.onLocationChanged(fix));
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Registration registration = registrations.remove(callback);
        if (registration != null) {
            locationManager.removeUpdates(registration);
            registration.handler.removeCallbacksAndMessages(null);
        }
        return Tasks.forResult(null);
    }

    private static List<String> providers(int priority) {
        return priority == Priority.PRIORITY_HIGH_ACCURACY
                ? Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                : Collections.singletonList(LocationManager.NETWORK_PROVIDER);
    }

    /** One callback's listener; it stops delivering once the callback is removed. */
    private final class Registration implements LocationListener {
        final LocationCallback callback;
        final Handler handler;

        Registration(LocationCallback callback, Handler handler) {
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (registrations.get(callback) == this) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        }
    }
}

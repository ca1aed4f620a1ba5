/*
 * Base for screens that need device location. onCreate makes a LocationUpdate helper and registers
 * a receiver for location provider changes. A matching GPSChangeNotifyEvent rebuilds a Google API
 * client, and its connection runs checkGPS. With GPS on, checkGPS hands over to LocationUpdate's
 * permission check; otherwise it asks Play services whether the location settings fit and reacts
 * to each failure in turn. A granted coarse location permission also re-runs the permission check,
 * and isPaused drops checks while the screen is paused.
 */
package ba.korpa.user.Common.activities;

import android.Manifest;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.locationCheck.GPSBroadCastReceiver;
import ba.korpa.user.Common.locationCheck.GPSChangeNotifyEvent;
import ba.korpa.user.Common.locationCheck.GPSDialog;
import ba.korpa.user.Common.locationCheck.LocationUpdate;
import ba.korpa.user.ui.AddAddressActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseLocationActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code passed to startResolutionForResult for the system prompt that turns location
     * on.
     */
    public static final int PERMISSION_GPS = 299;
    /**
     * Only permission results carrying this request code are handled in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSION_LOCATION = 199;
    /**
     * Initialised per instance, so getClass() gives the runtime subclass's simple name; this value
     * is matched against event tags and AddAddressActivity.TAG.
     */
    public final String callerTag = this.getClass().getSimpleName();
    public GoogleApiClient apiClient;
    public LocationUpdate mLocationUpdate;
    /**
     * Set after the first resolution attempt and never reset here, so the system prompt is tried
     * at most once per instance.
     */
    public boolean isAlreadyAsked;
    public GPSBroadCastReceiver gpsReceiver;
    /**
     * Set by showGPSDialog and not cleared in this class, so after the first failed settings
     * check, every later failure skips straight to the isAlreadyAsked branch.
     */
    public GPSDialog gpsDialog;
    public boolean isPaused;

    /**
     * Calls made while paused are dropped, not queued; onResume does not re-run the check, so the
     * next connection or event must do it.
     */
    public void checkGPS() {
        if (isPaused)
            return;

        if (CommonFunctions.isGPSEnabled(this)) {
            mLocationUpdate.checkLocationPermissions(callerTag);
        } else {
            LocationRequest locationRequest;
            try {
                // The interval is 30 * 1000 = 30000 ms. If building the high-accuracy request
                // throws, a balanced-power request with the same interval is used and the error is
                // logged.
                locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 30 * 1000).build();
            } catch (Exception e) {
                locationRequest = new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 30 * 1000).build();
                FirebaseCrashlytics.getInstance().log("error: " + "Priority.PRIORITY_HIGH_ACCURACY");
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
            task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                    try {
                        // getResult rethrows a failed check as ApiException, so reaching the next
                        // line means the current settings satisfy the request.
                        LocationSettingsResponse response = task.getResult(ApiException.class);

                        LocationSettingsStates locationSettingsStates = response.getLocationSettingsStates();
                        locationSettingsStates.isGpsUsable();
                        mLocationUpdate.checkLocationPermissions(callerTag);
                    } catch (ApiException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                        // Failure sequence: the first failure only shows the GPS dialog. The next
                        // one, with the dialog held and nothing asked yet, launches the resolution
                        // prompt for RESOLUTION_REQUIRED. Any later failure finishes the screen
                        // when it is AddAddressActivity and otherwise does nothing.
                        if (gpsDialog == null) {
                            showGPSDialog();
                        } else {
                            if (!isAlreadyAsked) {
                                switch (e.getStatusCode()) {
                                    default:
                                        if (gpsDialog == null)
                                            showGPSDialog();
                                        break;
                                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                        try {
                                            // For RESOLUTION_REQUIRED the settings client delivers
                                            // a ResolvableApiException, whose
                                            // startResolutionForResult shows the system prompt to
                                            // turn location on.
                                            ResolvableApiException resolvable = (ResolvableApiException) e;
                                            resolvable.startResolutionForResult(BaseLocationActivity.this, PERMISSION_GPS);
                                        } catch (IntentSender.SendIntentException sendEx) {
                                            FirebaseCrashlytics.getInstance().recordException(sendEx);
                                            sendEx.printStackTrace();
                                        }
                                        break;
                                }
                                // Set whatever the status code was, so this branch runs at most
                                // once per instance.
                                isAlreadyAsked = true;
                            } else {
                                // Case-insensitive match against the add-address screen's tag; on
                                // a match that screen is closed rather than left without location.
                                if (callerTag.equalsIgnoreCase(AddAddressActivity.TAG)) {
                                    try {
                                        finish();
                                    } catch (Exception exception) {
                                        FirebaseCrashlytics.getInstance().recordException(exception);
                                        exception.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        checkGPS();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only a toast and no retry, so location waits for the next GPSChangeNotifyEvent.
        CommonFunctions.shortToast(BaseLocationActivity.this, "GoogleApi Connection Failed");
    }

    @Override
    public void onConnectionSuspended(int i) {
        CommonFunctions.shortToast(BaseLocationActivity.this, "GoogleApi Connection Suspended");
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before any GPS event or client callback reaches this screen, because
        // onGPSCheck and checkGPS read it without a null check.
        mLocationUpdate = new LocationUpdate(this);

        gpsReceiver = new GPSBroadCastReceiver();
        // Unregistered in onDestroy; the two calls must stay paired, since unregistering an
        // unknown receiver throws.
        registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(gpsReceiver);
        if (apiClient != null) apiClient.disconnect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGPSCheck(GPSChangeNotifyEvent event) {
        // Runs only when location is needed and the event's tag is empty (meant for every screen)
        // or equals this screen's tag. Each matching event disconnects the earlier client and
        // builds and connects a new one.
        if (mLocationUpdate.isLocationNeeded && (TextUtils.isEmpty(event.getCallerTag()) || callerTag.equals(event.getCallerTag()))) {
            // Disconnecting the earlier client first means only one client calls onConnected.
            if (apiClient != null) apiClient.disconnect();
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            apiClient.connect();
        }
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @CallSuper
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_LOCATION) {
            // Only a granted ACCESS_COARSE_LOCATION re-runs the check, returning at the first
            // match; a fine-only grant or a denial does nothing here.
            for (int i = 0, len = permissions.length; i < len; i++) {
                String.format("onRequestPermissionsResult: [%s] %s / %s", i, permissions[i], grantResults[i]);
                if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        mLocationUpdate.checkLocationPermissions(callerTag);
                        return;
                    }
                }
            }
        }
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    public void showGPSDialog() {
        try {
            // Each call replaces the field with a new dialog. show(FragmentManager, tag) commits
            // at once, so after state is saved it throws; the catch records that, and the field is
            // already set.
            gpsDialog = new GPSDialog();
            gpsDialog.setCancelable(false);
            gpsDialog.show(getSupportFragmentManager(), "Location");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}

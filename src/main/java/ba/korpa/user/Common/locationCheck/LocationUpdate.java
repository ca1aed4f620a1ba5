/*
 * Wraps the fused location client and the Geocoder for one activity and reports results through
 * the default EventBus rather than return values. A typical flow calls checkLocationPermissions,
 * which either posts a GPS-off event, shows the permission dialog or starts updates.
 * locationCallback then takes the first fix, stops updates, stores it in CONST.deviceLocation and
 * posts a CurrentLocationPojo. Address lookups in both directions run on AsyncTask's executor and
 * post OnGoogleAddressResponse or OnGooglePositionResponse. Geocoder failures whose message
 * contains "deadline exceeded" are retried once, guarded by an isRecursive flag.
 */
package ba.korpa.user.Common.locationCheck;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.SessionManager;
import ba.korpa.user.Common.activities.BaseLocationActivity;
import ba.korpa.user.Models.CurrentLocationPojo;
import ba.korpa.user.Models.OnGoogleAddressResponse;
import ba.korpa.user.Models.OnGooglePositionResponse;
import ba.korpa.user.R;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * This is a class which provides everything related to the location.
 * Getting address from the latlng, getting latlng from address, set up the location listeners etc..
 */
public class LocationUpdate {

    public static final String TAG = LocationUpdate.class.getSimpleName();
    /**
     * Set to true by each checkLocationPermissions call, before the GPS check, and not cleared
     * anywhere in this class.
     */
    public boolean isLocationNeeded;
    public final FusedLocationProviderClient locationClient;
    public final SessionManager sessionManager;
    /**
     * Index 0 is fine and index 1 is coarse location; both the rationale check and
     * isLocationPermissionEnabled require the pair.
     */
    public final String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    public final Activity activity;
    /**
     * Bounding box in Geocoder.getFromLocationName's parameter order: lower-left latitude,
     * lower-left longitude, upper-right latitude, upper-right longitude. It is used for address
     * searches unless the app language is "mkd" or "sq".
     */
    public static final double[] coordinatesBA = new double[]{43.188516, 16.887809, 44.831967, 19.133309};
    /**
     * Same bounding-box layout, chosen by getLatLngFromAddress when CONST.appLanguage is "mkd" or
     * "sq".
     */
    public static final double[] coordinatesMK = new double[]{40.855287, 20.484138, 42.419384, 22.871119};
    /**
     * Holds the dialog built by showPermissionDialog. checkLocationPermissions only shows one
     * while this is null, so that path builds it at most once per instance.
     */
    public AlertDialog permissionDialog;

    /**
     * The activity is kept for the object's lifetime and supplies the context for the fused
     * client, the SessionManager, the dialog and the permission checks.
     */
    public LocationUpdate(Activity activity) {
        this.activity = activity;
        locationClient = LocationServices.getFusedLocationProviderClient(activity);
        sessionManager = new SessionManager(activity);
    }

    /**
     * Location permission is checked in this method and location listener will be set accordingly.
     * If GPS is off, a GPSChangeNotifyEvent is posted instead.
     * If the permission is missing, a dialog asking for it will be shown.
     */
    public void checkLocationPermissions(String callerTag) {
        isLocationNeeded = true;
        // With GPS off the method returns before any permission check, so neither the dialog nor
        // updates start, and the caller must call again once GPS is on.
        if (!CommonFunctions.isGPSEnabled(activity)) {
            EventBus.getDefault().post(new GPSChangeNotifyEvent(false, callerTag));
            return;
        }
        if (isLocationPermissionEnabled()) {
            startLocationUpdates();
        } else if (null == permissionDialog && !activity.isDestroyed()) {
            showPermissionDialog();
        }
    }

    /**
     * If the user declines the location permission, location API couldn't use from the app.
     * user has to grant the permission manually from the app settings.
     * This dialog intended to provide that message for the end user.
     */
    public final void showPermissionDialog() {
        permissionDialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.label_approval_request))
                .setMessage(activity.getString(R.string.label_location_request))
                .setPositiveButton(activity.getString(R.string.label_approval_request_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // shouldShowRequestPermissionRationale is true only after an earlier
                        // denial without "don't ask again", so both permissions can be requested
                        // again in-app. It is false before any request and after a permanent
                        // denial, and those cases go to the settings screen.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                permissions[1]) && ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                            // The answer arrives in the activity's onRequestPermissionsResult with
                            // request code BaseLocationActivity.PERMISSION_LOCATION.
                            ActivityCompat.requestPermissions(activity, permissions,
                                    BaseLocationActivity.PERMISSION_LOCATION);
                        } else {
                            // Opens this app's details page in system settings, where the user can
                            // grant location manually; the package URI set below selects the app.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            // startActivity throws when no activity handles the intent. The
                            // failure is only recorded, and the dialog still closes because
                            // AlertDialog buttons dismiss it.
                            try {
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                        }
                    }
                }).setNegativeButton(activity.getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() also fires any cancel listener before dismissing, unlike
                        // dismiss().
                        EventBus.getDefault().post(new PermissionsDeniedEvent());
                        dialog.cancel();
                    }
                }).create();
        permissionDialog.show();
        // Called after show(), since an AlertDialog's button and message views are only created
        // when it is first shown.
        CommonFunctions.fixFont(permissionDialog);
    }

    /**
     * Location update will be set up in this method.
     * Current setup has an interval of 10 seconds; if a high accuracy request can't be built,
     * a balanced power request is used instead.
     */
    @SuppressLint("MissingPermission")
    public final void startLocationUpdates() {
        try {
            LocationRequest locationRequest = null;
            try {
                // 10000 is the interval in milliseconds. If building this throws, the catch below
                // tries balanced power accuracy and only then records the first exception; if that
                // also fails, the method returns without requesting updates.
                locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000).build();
            } catch (Exception e) {
                try {
                    locationRequest = new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 10000).build();
                    FirebaseCrashlytics.getInstance().log("error: Priority.PRIORITY_HIGH_ACCURACY");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                } catch (Exception e1) {
                    FirebaseCrashlytics.getInstance().recordException(e1);
                    e1.printStackTrace();
                    return;
                }
            }
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest
                    .Builder()
                    .addLocationRequest(locationRequest)
                    .setAlwaysShow(true);
            // Callbacks are delivered on the calling thread's Looper. Permission is not checked
            // here, as the lint suppression marks, so callers check isLocationPermissionEnabled
            // first, and a SecurityException would land in the outer catch.
            locationClient.requestLocationUpdates(locationRequest, locationCallback,
                    Looper.myLooper());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Receives the first location result, stops further updates,
     * stores the position in CONST.deviceLocation and posts it as a CurrentLocationPojo.
     */
    public final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // For a null result nothing is stored or posted, and updates keep running until a
            // non-null result arrives.
            if (null != locationResult) {
                super.onLocationResult(locationResult);
                Location currentLocation = locationResult.getLastLocation();
                // Removing updates on the first fix makes each startLocationUpdates call one-shot.
                // locationClient is read only when the callback runs, after the constructor has
                // assigned it, even though this field is initialized first.
                locationClient.removeLocationUpdates(locationCallback);
                // CONST.deviceLocation is static, so a fix from any instance overwrites it. The
                // event carries the same coordinates as strings made by String.valueOf.
                CONST.deviceLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                EventBus.getDefault().post(new CurrentLocationPojo(String.valueOf(currentLocation.getLatitude()),
                        String.valueOf(currentLocation.getLongitude())));
            }
        }
    };

    /**
     * To trigger the asynchronous address fetching for the geocoder API.
     */
    public void getAddressFromLatLng(Activity activity, LatLng latLng, boolean isRecursive) {
        // AsyncTask.execute(Runnable) queues the work on AsyncTask's shared serial executor, so
        // lookups run one at a time and the blocking Geocoder call stays off the calling thread.
        AsyncTask.execute(() -> reverseGeocode(activity, latLng, isRecursive));
    }


    /**
     * Looks up one address for the given position and posts it as an OnGoogleAddressResponse.
     * On a "deadline exceeded" error the lookup is retried once.
     */
    public final void reverseGeocode(Activity activity, LatLng latLng, boolean isRecursive) {
        String address = null;
        Geocoder geocoder = new Geocoder(activity.getApplicationContext());
        try {
            // Asks for at most one result, and only its first address line is used.
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                // Nothing is posted when there is no match or the first line is blank after
                // trimming, so subscribers get no event in those cases.
                address = addresses.get(0).getAddressLine(0).trim();
                if (!address.isEmpty()) {
                    EventBus.getDefault().post(new OnGoogleAddressResponse(address, latLng));
                }
            }
        } catch (Exception e) {
            // Only the first attempt's timeout is retried, by queuing a new task with isRecursive
            // true. A second timeout or any other error takes the else branch: an error toast plus
            // a recorded exception.
            if (!isRecursive && !TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("deadline exceeded")){
                // isFinishing skips the toast for an activity on its way out; the retry is queued
                // either way.
                if (!activity.isFinishing()){
                    CommonFunctions.shortToast(activity.getApplicationContext(), activity.getString(R.string.message_bad_internet));
                }
                getAddressFromLatLng(activity, latLng, true);
            } else {
                if (!activity.isFinishing()) {
                    CommonFunctions.shortToast(activity.getApplicationContext(), activity.getString(R.string.label_error));
                }
                // The position is logged before the exception so the crash report shows which
                // coordinates failed.
                FirebaseCrashlytics.getInstance().log(String.format("latLng [%s]", latLng));
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns whether location permission is enabled or not
     */
    public boolean isLocationPermissionEnabled() {
        // Fine and coarse must both be granted. Having only coarse counts as not enabled, so
        // checkLocationPermissions shows the dialog in that case.
        return ContextCompat.checkSelfPermission(activity,
                permissions[0]) == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(activity,
                        permissions[1]) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same as the reverseGeocode function, This method tries to find the matching address for the given string.
     * And after getting the array of matching address list, it will take the 0th index for further processing.
     */
    public void getLatLngFromAddress(Activity activity, String address) {
        // Both the lookup and the post run on the background task. The event is posted even when
        // the result is null, after no match or a failed lookup.
        AsyncTask.execute(() -> {
            // For example, with appLanguage "sq" the search is limited to coordinatesMK; any other
            // value, including null, uses coordinatesBA, since the literal's equals handles null.
            double[] coordinates = "mkd".equals(CONST.appLanguage) || "sq".equals(CONST.appLanguage) ?
                    coordinatesMK : coordinatesBA;
            LatLng latLng = findLatLngFromAddress(activity, address, coordinates, false);
            // The activity's simple class name is sent as a tag so subscribers on several screens
            // can tell whose request this answers.
            EventBus.getDefault().post(new OnGooglePositionResponse(latLng, activity.getClass().getSimpleName()));
        });
    }

    /**
     * Blocks on the Geocoder, so it must run off the main thread. It returns the first match's
     * position, or null for no match or a failed lookup. A null coordinates array searches without
     * a bounding box.
     */
    public static LatLng findLatLngFromAddress(Activity activity, String address, double[] coordinates, boolean isRecursive) {
        Geocoder geocoder = new Geocoder(activity.getApplicationContext());
        try {
            List<Address> addresses;
            if (coordinates != null)
                addresses = geocoder.getFromLocationName(address, 1,
                        coordinates[0], coordinates[1], coordinates[2], coordinates[3]);
            else
                addresses = geocoder.getFromLocationName(address, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
            }
        } catch (Exception e) {
            // A "deadline exceeded" message on the first attempt retries once synchronously with
            // isRecursive true. The retry's result, possibly null, is returned directly and the
            // first exception is not recorded.
            if (!isRecursive && !TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("deadline exceeded"))
                return findLatLngFromAddress(activity, address, coordinates, true);
            FirebaseCrashlytics.getInstance().log(String.format("address [%s]", address));
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Screen for adding or editing a delivery address, combining a form (street, house number, floor,
 * lift, delivery mode, note, address type) with a map pin. onCreate pre-fills the form and latLng
 * from intent extras, and focus loss on the street fields forward-geocodes the typed text;
 * onMapReady then either centres on latLng or starts the location-permission flow. EventBus
 * subscribers receive device location, geocoded positions and reverse-geocoded addresses, and
 * update the shared fields latLng, fullAddress and locationAddress. The save button works in two
 * steps: the first press switches to a satellite "pin" mode with the form hidden, the second shows
 * a summary dialog whose confirm calls saveAddress, which stores the address locally for guests or
 * posts it to the API.
 */
package ba.korpa.user.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.Utils;
import ba.korpa.user.Common.activities.BaseLocationActivity;
import ba.korpa.user.Common.customViews.CustomMapFragment;
import ba.korpa.user.Common.locationCheck.PermissionsDeniedEvent;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.Address;
import ba.korpa.user.Models.CurrentLocationPojo;
import ba.korpa.user.Models.OnGoogleAddressResponse;
import ba.korpa.user.Models.OnGooglePositionResponse;
import ba.korpa.user.Models.OnSelectAddress;
import ba.korpa.user.Models.SaveAddressResponse;
import ba.korpa.user.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class AddAddressActivity extends BaseLocationActivity implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Also passed to checkLocationPermissions so the permission flow knows which screen asked.
     */
    public static final String TAG = "AddAddressActivity";

    /**
     * streetNumberEdt is bound to the landmark view and its text is sent as the landmark
     * parameter, so "landmark" in the model holds the house number.
     */
    public AppCompatEditText locationEdt, flatNoEdt, streetNumberEdt, additionalInfoEdt;
    public CheckBox liftCheckBox;
    public RadioGroup deliveryRadioGroup;
    public APIInterface apiInterface;
    /**
     * addressType is "1", "2" or "3" once a type chip is tapped and blocks saving while empty;
     * locationAddress is the street part last derived from geocoding or the extras, compared
     * against the typed street in saveAddress; fullAddress is the full geocoded or searched text
     * and, when non-empty, replaces the street field in every lookup query.
     */
    public String addressType = "", locationAddress = "", fullAddress = "";
    public GoogleMap googleMap;
    /**
     * Current map target; null until set from the extras, a location event, a geocoded position or
     * a camera-idle read, and required before the pin step can start.
     */
    public LatLng latLng;
    public AppCompatTextView homeTypeTxt, workTypeTxt, otherTypeTxt, checkPinTxt, saveBtnTxt;
    public NestedScrollView scrollView;
    public LinearLayout fieldsContainer;
    public FrameLayout mapContainer;
    public RelativeLayout saveBtnContainer;
    public AppCompatImageView iconBack;
    /**
     * locationPinned marks the second (pin-check) step of saving; resumed lets onResume skip its
     * first call, which onMapReady already covers.
     */
    public boolean locationPinned, resumed;

    /**
     * Extra keys read in onCreate: LATITUDE, LONGITUDE and ADDRESS_FROM_SEARCH come as strings
     * from a search screen, ADDRESS_DATA_JSON carries an existing Address to edit.
     */
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ADDRESS_FROM_SEARCH = "address_from_search";
    public static final String ADDRESS_DATA_JSON = "address_data_json";

    /**
     * Does nothing until onMapReady has stored the map, so early calls from event handlers are
     * harmless; it is called again after each camera move so idle events keep feeding
     * onCameraIdle.
     */
    @SuppressLint("MissingPermission")
    public final void setCameraIdleListener() {
        if (googleMap != null)
            googleMap.setOnCameraIdleListener(this::onCameraIdle);
    }

    /**
     * Every camera stop copies the map centre into latLng, so dragging the map moves the saved
     * position. Reverse geocoding runs only in pin mode, where onGoogleAddressFetched updates just
     * locationAddress and fullAddress, leaving the typed form fields untouched.
     */
    public final void onCameraIdle() {
        if (mLocationUpdate.isLocationPermissionEnabled())
            googleMap.setMyLocationEnabled(true);
        CameraPosition position = googleMap.getCameraPosition();
        latLng = position.target;
        if (locationPinned) {
            mLocationUpdate.getAddressFromLatLng(this, latLng, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        // Pairs with the left_to_right/right_to_left transition used when the back handler
        // finishes the screen.
        overridePendingTransition(R.anim.enter_screen, R.anim.exit_screen);

        // Views must be bound before the extras are parsed, because parsing writes into the edit
        // texts.
        initViews();
        apiInterface = APIClient.getApiClient().create(APIInterface.class);

        // Any parsing failure (bad JSON, a non-numeric coordinate) is recorded and leaves the form
        // partly filled; the screen still opens.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Editing an existing address. An empty landmark means the house number is still
                // inside the address text, so it is split off the part before the first comma.
                // Otherwise the street, number and details are stored separately and copied as
                // they are.
                if (!TextUtils.isEmpty(bundle.getString(ADDRESS_DATA_JSON))) {
                    Address address = Address.create(bundle.getString(ADDRESS_DATA_JSON));
                    if (address != null) {
                        if (TextUtils.isEmpty(address.getLandmark())) {
                            // Example: "Main Street 12, City" is cut at the first comma to "Main
                            // Street 12" and split into street "Main Street" and number "12".
                            String[] addrSplit = splitStreetAndNumber(address.getAddress().split(",")[0].trim());
                            locationAddress = addrSplit[0];
                            locationEdt.setText(locationAddress);
                            streetNumberEdt.setText(addrSplit[1]);
                        } else {
                            locationAddress = address.getAddress();
                            locationEdt.setText(address.getAddress());
                            streetNumberEdt.setText(address.getLandmark());
                            flatNoEdt.setText(address.getFlatNumber());
                            liftCheckBox.setChecked(address.getLift() == 1);
                            additionalInfoEdt.setText(address.getAdditionalInfo());
                        }
                        // With latLng already known, onMapReady jumps straight to this point and
                        // skips the permission request.
                        latLng = new LatLng(address.getLat(), address.getLng());
                    }
                } else {
                    // Search path: fullAddress is kept even if coordinates are missing, but the
                    // fields and latLng are filled only when both lat and lng strings are
                    // non-empty.
                    fullAddress = bundle.getString(ADDRESS_FROM_SEARCH, "").trim();
                    String lat = bundle.getString(LATITUDE, "");
                    String lng = bundle.getString(LONGITUDE, "");
                    if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                        String address = fullAddress.split(",")[0].trim();
                        String[] addrSplit = splitStreetAndNumber(address);
                        locationAddress = addrSplit[0];
                        locationEdt.setText(locationAddress);
                        streetNumberEdt.setText(addrSplit[1]);
                        latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Leaving the street field forward-geocodes "fullAddress number", or "street number" when
        // fullAddress is empty; for example fullAddress "Main Street 12, City" and number "12"
        // give the query "Main Street 12, City 12". The progress dialog is cancelled in
        // onGooglePositionFetched.
        locationEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    showProgressDialog(getString(R.string.label_progress_wait), true);
                    mLocationUpdate.getLatLngFromAddress(AddAddressActivity.this,
                            String.format("%s %s", TextUtils.isEmpty(fullAddress) ?
                                    locationEdt.getText().toString() :
                                    fullAddress, streetNumberEdt.getText().toString()));
                }
            }
        });

        // Same lookup as the street field, so correcting the house number also re-centres the map.
        streetNumberEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    showProgressDialog(getString(R.string.label_progress_wait), true);
                    mLocationUpdate.getLatLngFromAddress(AddAddressActivity.this,
                            String.format("%s %s", TextUtils.isEmpty(fullAddress) ?
                                    locationEdt.getText().toString() :
                                    fullAddress, streetNumberEdt.getText().toString()));
                }
            }
        });

        // The map loads asynchronously; everything that needs googleMap waits for onMapReady or
        // checks it for null.
        CustomMapFragment mapFragment =
                (CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        AnalyticsUtils.getInstance().sendScreenView("Nova adresa");
    }

    public final void initViews() {
        locationEdt = findViewById(R.id.addr_location_edt);
        flatNoEdt = findViewById(R.id.addr_flat_no_edt);
        streetNumberEdt = findViewById(R.id.addr_landmark_edt);
        additionalInfoEdt = findViewById(R.id.addr_additional_info_edt);
        liftCheckBox = findViewById(R.id.addr_lift_available);
        deliveryRadioGroup = findViewById(R.id.delivery_to_rg);

        homeTypeTxt = findViewById(R.id.address_type_home_txt);
        workTypeTxt = findViewById(R.id.address_type_work_txt);
        otherTypeTxt = findViewById(R.id.address_type_other_txt);
        checkPinTxt = findViewById(R.id.check_pin_txt);
        saveBtnTxt = findViewById(R.id.save_btn_txt);
        scrollView = findViewById(R.id.scroll_view);
        fieldsContainer = findViewById(R.id.fields_container);
        mapContainer = findViewById(R.id.map_container);
        saveBtnContainer = findViewById(R.id.save_btn_container);
        iconBack = findViewById(R.id.icon_back);

        homeTypeTxt.setOnClickListener(this);
        workTypeTxt.setOnClickListener(this);
        otherTypeTxt.setOnClickListener(this);
        saveBtnContainer.setOnClickListener(this);
        iconBack.setOnClickListener(this);

        // One back handler serves the system back key, the toolbar home item, the back icon and
        // the permission-denied event. It unwinds in order: leave pin mode and show the form
        // again, else dismiss a showing progress dialog, else close the screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Leaving pin mode restores the normal map type and save label; latLng is kept, so
                // the next save press can re-enter pin mode straight away.
                if (locationPinned) {
                    locationPinned = false;
                    setCameraIdleListener();
                    if (googleMap != null)
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    fieldsContainer.setVisibility(View.VISIBLE);
                    checkPinTxt.setVisibility(View.GONE);
                    saveBtnTxt.setText(getString(R.string.label_save_address));
                    mapContainer.setVisibility(View.GONE);
                } else if (isProgressDialogShowing()) {
                    cancelProgressDialog();
                } else {
                    finish();
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routed through the dispatcher so the toolbar arrow follows the same pin/dialog/finish
        // order as the back key.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        try {
            // A missing style resource is recorded and the map keeps its default style.
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
        } catch (Resources.NotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        CustomMapFragment mapFragment =
                (CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Without this, the surrounding NestedScrollView would capture vertical drags and the map
        // could not be panned.
        mapFragment.setListener(new CustomMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });

        // No position yet: the wait dialog is shown only when GPS and the permission are both on,
        // while the permission flow starts either way; its result comes back as onLocationReceived
        // or onPermissionsDenied.
        if (latLng == null) {
            if (CommonFunctions.isGPSEnabled(this) && mLocationUpdate.isLocationPermissionEnabled())
                showProgressDialog(getString(R.string.label_progress_wait), true);
            mLocationUpdate.checkLocationPermissions(TAG);
        } else {
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.setBuildingsEnabled(true);

            if (mLocationUpdate.isLocationPermissionEnabled())
                googleMap.setMyLocationEnabled(true);
            // Zoom 17 for a known point; moveCamera is instant, and the idle listener set next
            // then reads this target into latLng.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0f));
            setCameraIdleListener();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only later resumes retry the location request, and only while latLng is still null; the
        // first resume is covered by onMapReady.
        if (resumed) {
            if (latLng == null) {
                if (CommonFunctions.isGPSEnabled(this) && mLocationUpdate.isLocationPermissionEnabled())
                    showProgressDialog(getString(R.string.label_progress_wait), true);
                mLocationUpdate.checkLocationPermissions(TAG);
            }
        }
        resumed = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionsDenied(PermissionsDeniedEvent event) {
        // Goes through the back handler, so with no pin mode and no dialog open the screen closes.
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Device location is applied only after the map exists; events arriving earlier are dropped,
     * and onMapReady or onResume request again. The coordinates arrive as strings and are parsed
     * here.
     */
    @SuppressLint("MissingPermission")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationReceived(CurrentLocationPojo event) {
        cancelProgressDialog();

        String lat = event.getLat();
        String lng = event.getLng();

        if (googleMap != null) {
            if (mLocationUpdate.isLocationPermissionEnabled())
                googleMap.setMyLocationEnabled(true);

            latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
            // Reverse geocoding the fix leads to onGoogleAddressFetched, which fills the empty
            // form and offers the current-location dialog.
            mLocationUpdate.getAddressFromLatLng(this, latLng, false);
            setCameraIdleListener();
        }
    }

    /**
     * Result of a forward geocode from the text fields. A null position means the text could not
     * be placed, which only shows an error toast and keeps the old latLng.
     */
    @SuppressLint("MissingPermission")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGooglePositionFetched(OnGooglePositionResponse event) {
        cancelProgressDialog();

        if (event.getPosition() != null) {
            latLng = event.getPosition();
            if (googleMap != null) {
                if (mLocationUpdate.isLocationPermissionEnabled())
                    googleMap.setMyLocationEnabled(true);
                // The animation ends in a camera-idle event, so latLng is read again from the map
                // centre afterwards.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0f));
                setCameraIdleListener();
            }
        } else {
            CommonFunctions.shortToast(this, getString(R.string.label_error));
        }
    }

    /**
     * Outside pin mode the geocoded street and number overwrite the form; in pin mode only
     * locationAddress and fullAddress change, so saveAddress can compare the typed street with the
     * pin's street.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoogleAddressFetched(OnGoogleAddressResponse response) {
        fullAddress = response.getAddress();
        String location = fullAddress.split(",")[0].trim();
        String[] addrSplit = splitStreetAndNumber(location);

        locationAddress = addrSplit[0];

        if (!locationPinned) {
            // The dialog appears only while the street field is still empty, i.e. on the first
            // fix; filling the fields right after means later results do not repeat it. Its
            // positive button ends the screen with RESULT_OK without saving anything.
            if (TextUtils.isEmpty(locationEdt.getText()))
                showAlertDialog(
                        getString(R.string.label_my_current_location),
                        String.format("%s: %s %s.\n\n%s",
                                getString(R.string.label_your_current_location),
                                addrSplit[0], addrSplit[1],
                                getString(R.string.message_your_current_location)),
                        getString(R.string.label_save),
                        null,
                        getString(R.string.label_check_offering),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                );

            locationEdt.setText(addrSplit[0]);
            streetNumberEdt.setText(addrSplit[1]);
        }

        // Clears the location-update flag after an address has been resolved.
        mLocationUpdate.isLocationNeeded = false;
    }

    // Splits a short trailing token (the house number) off the street name.
    public static String[] splitStreetAndNumber(String fullAddress) {
        // Examples: "Main Street 12" gives ["Main Street", "12"]; "Main Street 1234" keeps its
        // last token (4 characters) and returns ["Main Street 1234", ""]; a single word is
        // returned unchanged with an empty number.
        String[] addrArr = fullAddress.split("\\s");
        String addr = fullAddress;
        String sn = "";
        if (addrArr.length > 1 && addrArr[addrArr.length - 1].length() < 4) {
            sn = addrArr[addrArr.length - 1];
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < addrArr.length - 1; i++)
                sb.append(String.format("%s ", addrArr[i]));
            addr = sb.toString().trim();
        }
        return new String[]{addr, sn};
    }

    @Override
    public void onClick(View v) {
        // Each type chip marks itself bold with white text and the selected background, resets the
        // other two, and sets addressType: home "1", work "2", other "3".
        switch (v.getId()) {
            case R.id.address_type_home_txt:
                homeTypeTxt.setText(Html.fromHtml(
                        String.format("<b>%s</b>", getString(R.string.label_type_home))));
                homeTypeTxt.setTextColor(getResources().getColor(R.color.white));
                homeTypeTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.selected_address_bg));

                workTypeTxt.setText(getString(R.string.label_type_work));
                otherTypeTxt.setText(getString(R.string.label_type_other));

                addressType = "1";

                workTypeTxt.setTextColor(getResources().getColor(R.color.black));
                workTypeTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.black_border_rounded_bg));
                otherTypeTxt.setTextColor(getResources().getColor(R.color.black));
                otherTypeTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.black_border_rounded_bg));
                break;
            case R.id.address_type_work_txt:
                workTypeTxt.setText(Html.fromHtml(
                        String.format("<b>%s</b>", getString(R.string.label_type_work))));
                workTypeTxt.setTextColor(getResources().getColor(R.color.white));
                workTypeTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.selected_address_bg));

                homeTypeTxt.setText(getString(R.string.label_type_home));
                otherTypeTxt.setText(getString(R.string.label_type_other));

                addressType = "2";

                homeTypeTxt.setTextColor(getResources().getColor(R.color.black));
                homeTypeTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.black_border_rounded_bg));
                otherTypeTxt.setTextColor(getResources().getColor(R.color.black));
                otherTypeTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.black_border_rounded_bg));
                break;
            case R.id.address_type_other_txt:
                otherTypeTxt.setText(Html.fromHtml(
                        String.format("<b>%s</b>", getString(R.string.label_type_other))));
                otherTypeTxt.setTextColor(getResources().getColor(R.color.white));
                otherTypeTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.selected_address_bg));

                workTypeTxt.setText(getString(R.string.label_type_work));
                homeTypeTxt.setText(getString(R.string.label_type_home));

                addressType = "3";

                homeTypeTxt.setTextColor(getResources().getColor(R.color.black));
                homeTypeTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.black_border_rounded_bg));
                workTypeTxt.setTextColor(getResources().getColor(R.color.black));
                workTypeTxt.setBackground(ContextCompat.getDrawable(this, R.drawable.black_border_rounded_bg));
                break;
            case R.id.save_btn_container:
                // Checks run in this order and only the first empty field is reported; all four
                // must pass before either save step.
                if (locationEdt.getText().toString().trim().isEmpty()) {
                    CommonFunctions.longToast(this, getString(R.string.label_enter_address));
                    return;
                } else if (streetNumberEdt.getText().toString().trim().isEmpty()) {
                    CommonFunctions.longToast(this, getString(R.string.label_enter_street_number));
                    return;
                } else if (flatNoEdt.getText().toString().trim().isEmpty()) {
                    CommonFunctions.longToast(this, getString(R.string.label_enter_floor));
                    return;
                } else if (addressType.trim().isEmpty()) {
                    CommonFunctions.longToast(this, getString(R.string.label_select_address_type));
                    return;
                }
                // First press: re-run the lookup from the form, then, if a position is known, zoom
                // to 18 on satellite view and hide the form so the user can check and drag the
                // pin.
                if (!locationPinned) {
                    Utils.closeSoftKeyboard(AddAddressActivity.this);
                    mLocationUpdate.getLatLngFromAddress(AddAddressActivity.this,
                            String.format("%s %s", TextUtils.isEmpty(fullAddress) ?
                                    locationEdt.getText().toString() :
                                    fullAddress, streetNumberEdt.getText().toString()));
                    // A null latLng ends this press without entering pin mode; the user presses
                    // again once a position has been set.
                    if (latLng == null) return;
                    if (googleMap != null)
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18.0f));
                    if (googleMap != null)
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    // From here onCameraIdle reverse-geocodes each map stop and the back handler
                    // returns to the form instead of closing.
                    locationPinned = true;
                    setCameraIdleListener();
                    fieldsContainer.setVisibility(View.GONE);
                    checkPinTxt.setVisibility(View.VISIBLE);
                    saveBtnTxt.setText(getString(R.string.label_finish));
                    mapContainer.setVisibility(View.VISIBLE);
                } else {
                    // Second press without a position only repeats the lookup and waits for
                    // another press.
                    if (latLng == null) {
                        mLocationUpdate.getLatLngFromAddress(AddAddressActivity.this,
                                String.format("%s %s", TextUtils.isEmpty(fullAddress) ?
                                        locationEdt.getText().toString() :
                                        fullAddress, streetNumberEdt.getText().toString()));
                        return;
                    }
                    // Summary of every entered field for the confirm dialog; an empty note shows
                    // "-", and the delivery line depends on whether the door option is checked.
                    StringBuilder summary = new StringBuilder();
                    summary.append(String.format("%s\n\n",
                            getString(R.string.message_save_address_warning)))
                            .append(String.format("%s: %s %s\n",
                                    getString(R.string.label_street_and_number),
                                    locationEdt.getText().toString(), streetNumberEdt.getText().toString()))
                            .append(String.format("%s: %s\n",
                                    getString(R.string.label_floor_ring_bell),
                                    flatNoEdt.getText().toString().isEmpty() ? "-" : flatNoEdt.getText().toString()))
                            .append(String.format("%s: %s\n",
                                    getString(R.string.label_elevator),
                                    getString(liftCheckBox.isChecked() ? R.string.label_yes : R.string.label_no)))
                            .append(deliveryRadioGroup.getCheckedRadioButtonId() ==
                                    R.id.delivery_to_door ?
                                    String.format("%s\n", getString(R.string.label_deliver_to_door)) :
                                    String.format("%s\n", getString(R.string.label_deliver_will_come_down)))
                            .append(String.format("%s: %s\n\n",
                                    getString(R.string.label_note_for_delivery_boy),
                                    !additionalInfoEdt.getText().toString().isEmpty() ?
                                            additionalInfoEdt.getText().toString() : "-"))
                            .append(String.format("%s\n",
                                    getString(R.string.label_adding_address_warning)))
                    ;

                    // Save calls saveAddress; the other button re-runs the lookup and goes back,
                    // which in pin mode returns to the form for corrections.
                    showAlertDialog(getString(R.string.label_entered_data),
                            summary.toString(),
                            getString(R.string.label_save),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveAddress();
                                }
                            },
                            getString(R.string.label_modify_cart),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mLocationUpdate.getLatLngFromAddress(AddAddressActivity.this,
                                            String.format("%s %s", TextUtils.isEmpty(fullAddress) ?
                                                    locationEdt.getText().toString() :
                                                    fullAddress, streetNumberEdt.getText().toString()));
                                    getOnBackPressedDispatcher().onBackPressed();
                                }
                            });
                }
                break;
            case R.id.icon_back:
                getOnBackPressedDispatcher().onBackPressed();
                break;
        }
    }

    /**
     * Needs latLng and a numeric addressType, both guaranteed only when reached through the pin
     * step above.
     */
    public void saveAddress() {
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
            return;
        }

        if (!sessionManager.isLoggedIn()) {
            Address address = new Address();
            address.setAddress(locationEdt.getText().toString());
            address.setLat(latLng.latitude);
            address.setLng(latLng.longitude);
            address.setType(Integer.parseInt(addressType));
            address.setFlatNumber(flatNoEdt.getText().toString());
            address.setLandmark(streetNumberEdt.getText().toString());
            address.setLift(liftCheckBox.isChecked() ? 1 : 0);
            address.setToDoor(deliveryRadioGroup.getCheckedRadioButtonId() == R.id.delivery_to_door ? 1 : 2);
            address.setAdditionalInfo(additionalInfoEdt.getText().toString());

            sessionManager.setLastAddress(CommonFunctions.toJson(address));
            EventBus.getDefault().post(new OnSelectAddress(CommonFunctions.toJson(address)));
            setResult(RESULT_OK);
            finish();
            return;
        }

        // If the typed street differs from the geocoded street (case-insensitive, after
        // invalidateLatinLetters on both), the user must confirm. Confirming clears
        // locationAddress and calls saveAddress again, so the check is skipped on that second
        // pass; the check button only closes the dialog.
        if (!TextUtils.isEmpty(locationAddress) &&
                !CommonFunctions.invalidateLatinLetters(locationEdt.getText().toString()).toLowerCase()
                        .equals(CommonFunctions.invalidateLatinLetters(locationAddress).toLowerCase())) {
            showAlertDialog(
                    getString(R.string.label_check_address),
                    String.format("%s (%s %s).\n\n%s",
                            getString(R.string.message_missmatch_address_with_current_location),
                            locationEdt.getText().toString(),
                            streetNumberEdt.getText().toString(),
                            getString(R.string.message_missmatch_check_marked_location)),
                    getString(R.string.label_save),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            locationAddress = "";
                            saveAddress();
                        }
                    },
                    getString(R.string.label_check),
                    null
            );
            return;
        }

        showProgressDialog(getString(R.string.label_progress_wait), false);
        // Same fields as the guest path, sent as string parameters; lift "1"/"0" and to_door
        // "1"/"2".
        HashMap<String, String> map = new HashMap<>();
        map.put(CONST.Params.lat, String.valueOf(latLng.latitude));
        map.put(CONST.Params.lng, String.valueOf(latLng.longitude));
        map.put(CONST.Params.type, addressType);
        map.put(CONST.Params.address, locationEdt.getText().toString());
        map.put(CONST.Params.flat_no, flatNoEdt.getText().toString());
        map.put(CONST.Params.landmark, streetNumberEdt.getText().toString());
        map.put(CONST.Params.is_lift_available, liftCheckBox.isChecked() ? "1" : "0");
        map.put(CONST.Params.to_door, deliveryRadioGroup.getCheckedRadioButtonId() == R.id.delivery_to_door ? "1" : "2");
        map.put(CONST.Params.additional_info, additionalInfoEdt.getText().toString());

        // A 200 with status true stores and broadcasts the returned Address and closes; status
        // false toasts the server message; an exception while reading the body falls into
        // onFailure; 401 logs the user out; other codes are wrapped in HttpException and sent to
        // onFailure.
        apiInterface.addAddress(sessionManager.getHeader(), map).enqueue(new Callback<SaveAddressResponse>() {
            @Override
            public void onResponse(@NonNull Call<SaveAddressResponse> call, @NonNull Response<SaveAddressResponse> response) {
                cancelProgressDialog();
                if (response.code() == 200) {
                    try {
                        SaveAddressResponse responseModel = response.body();
                        if (responseModel.getStatus()) {
                            Address address = responseModel.getData();
                            sessionManager.setLastAddress(CommonFunctions.toJson(address));
                            EventBus.getDefault().post(new OnSelectAddress(CommonFunctions.toJson(address)));
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            CommonFunctions.shortToast(getApplicationContext(), responseModel.getMessage());
                        }
                    } catch (Exception e) {
                        onFailure(call, e);
                    }
                } else if (response.code() == 401) {
                    sessionManager.logoutUser();
                } else {
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(@NonNull Call<SaveAddressResponse> call, @NonNull Throwable t) {
                // Shared by network errors and the cases above: hides the progress dialog, shows a
                // generic error toast and records the throwable.
                cancelProgressDialog();
                CommonFunctions.shortToast(getApplicationContext(), getString(R.string.label_error));
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }
}

/*
 * Shows a restaurant's name, type, address, phone, working hours and delivery info, together with
 * a map centred on its position. getLaunchIntent puts these values into extras under the key
 * constants, and readIntentExtras copies them back into fields. onCreate then puts each non-empty
 * field into its text view and starts loading the map. onMapReady styles the map, places a marker
 * when a location exists and moves the camera there. Tapping the phone number or its title opens
 * the dialer with that number.
 */
package ba.korpa.user.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.R;
import ba.korpa.user.ui.fragment.AppMapView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class RestaurantDetailsActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {

    public static final String LOG_TAG = "RestaurantDetailsActivity";

    /**
     * These keys are shared by getLaunchIntent and readIntentExtras, so the writer and the reader
     * must use the same constants.
     */
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String ADDRESS = "address";
    public static final String PHONE = "phone";
    public static final String WORKING_HOURS = "working_hours";
    public static final String INFO = "info";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    public String restaurantName;
    public String restaurantType;
    public String restaurantAddress;
    public String restaurantPhone;
    public String workingHours;
    public String deliveryInfo;
    public double latitude;
    public double longitude;
    public AppCompatTextView nameText;
    public AppCompatTextView typeText;
    public AppCompatTextView addressText;
    public AppCompatTextView phoneTitleText;
    public AppCompatTextView phoneText;
    public AppCompatTextView workingHoursText;
    public AppCompatTextView deliveryInfoText;
    public AppMapView mapView;

    /**
     * Note the order of the parameters: the phone comes before the type, unlike the field order,
     * so callers must pass the arguments in this order to avoid swapping them.
     */
    public static Intent getLaunchIntent(Context context, String restaurantName, String restaurantPhone, String restaurantType, String restaurantAddress, String workingHours, String info, double latitude, double longitude) {
        Intent intent = new Intent(context, RestaurantDetailsActivity.class);
        intent.putExtra(NAME, restaurantName);
        intent.putExtra(ADDRESS, restaurantAddress);
        intent.putExtra(PHONE, restaurantPhone);
        intent.putExtra(TYPE, restaurantType);
        intent.putExtra(LATITUDE, latitude);
        intent.putExtra(LONGITUDE, longitude);
        intent.putExtra(WORKING_HOURS, workingHours);
        intent.putExtra(INFO, info);
        return intent;
    }

    /**
     * With a null intent or no extras at all, the fields keep their current values.
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            try {
                Bundle extras = intent.getExtras();
                for (String key : extras.keySet()) {
                    String.valueOf(extras.get(key));
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

            this.restaurantName = intent.getStringExtra(NAME);
            this.restaurantType = intent.getStringExtra(TYPE);
            this.restaurantAddress = intent.getStringExtra(ADDRESS);
            this.restaurantPhone = intent.getStringExtra(PHONE);
            this.workingHours = intent.getStringExtra(WORKING_HOURS);
            this.deliveryInfo = intent.getStringExtra(INFO);
            // Missing coordinates default to 0, which onMapReady treats as having no location.
            this.latitude = intent.getDoubleExtra(LATITUDE, 0);
            this.longitude = intent.getDoubleExtra(LONGITUDE, 0);
        }
    }

    private void initViews() {
        nameText = findViewById(R.id.restaurant_name_txt);
        typeText = findViewById(R.id.restaurant_type_txt);
        mapView = findViewById(R.id.map_view);
        addressText = findViewById(R.id.address_txt);
        phoneTitleText = findViewById(R.id.phone_title_txt);
        phoneText = findViewById(R.id.phone_txt);
        workingHoursText = findViewById(R.id.working_hours_txt);
        deliveryInfoText = findViewById(R.id.delivery_info_txt);

        // Both views share one click handler, so tapping either the number or its label dials.
        phoneText.setOnClickListener(this);
        phoneTitleText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone_txt:
            case R.id.phone_title_txt:
                // With no phone number, a tap does nothing.
                if (!TextUtils.isEmpty(restaurantPhone)) {
                    // If no app on the device can handle ACTION_DIAL, startActivity throws; the
                    // error is recorded instead of crashing the screen.
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + restaurantPhone));
                        startActivity(intent);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Portrait is locked only below Android O, and this is requested before super.onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_details);
        initViews();

        // This must run after initViews and before the text is filled in, because the checks below
        // read the fields it sets.
        readIntentExtras(getIntent());

        // An empty or missing value leaves the layout's own text in that view.
        if (!TextUtils.isEmpty(restaurantName)) {
            nameText.setText(restaurantName);
        }

        if (!TextUtils.isEmpty(restaurantType)) {
            typeText.setText(restaurantType);
        }

        if (!TextUtils.isEmpty(restaurantAddress)) {
            addressText.setText(restaurantAddress);
        }

        if (!TextUtils.isEmpty(restaurantPhone)) {
            phoneText.setText(restaurantPhone);
        }

        if (!TextUtils.isEmpty(workingHours)) {
            workingHoursText.setText(workingHours);
        }

        if (!TextUtils.isEmpty(deliveryInfo)) {
            deliveryInfoText.setText(deliveryInfo);
        }

        // The MapView needs its lifecycle forwarded; the map itself arrives later in onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        mapView.onResume();

        AnalyticsUtils.getInstance().sendScreenView("Restoran/Shop Info");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
            // Only a positive latitude counts as a location. With latitude 0, or any negative
            // value, the camera goes to the fixed fallback point and no marker is added.
            final LatLng origin = latitude > 0 ? new LatLng(latitude, longitude)
                    : new LatLng(43.84864, 18.35644);

            if (latitude > 0) {
                googleMap.addMarker(new MarkerOptions().position(origin)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_hotel)));
            }
            // Zoom level 15 is applied to both the real location and the fallback point.
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(origin).zoom(15f).build()));
        } catch (Resources.NotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * This refreshes getIntent() and the fields; the text views are filled only in onCreate and
     * the map only in onMapReady.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntentExtras(intent);
    }

}

/*
 * Hosts the main screen: a bottom navigation bar swaps five tab fragments inside one frame, a
 * header shows the current delivery address, and Firebase listeners report the user's active
 * request. On start it either sends a logged-out user to login or picks an address source: the
 * stored last address, the backend's saved addresses (optionally sent the device location), or a
 * reverse-geocoded location fix. The header text is only set in onAddressSelected, from an
 * EventBus OnSelectAddress post, so any other subscriber receives the same address. Request
 * listeners are attached on resume and removed on destroy. Tab switching goes through
 * selectFragment, which keeps one fragment per tab, tagged by its menu item id.
 */
package ba.korpa.user.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.DoubleClickListener;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Common.NotifUtils;
import ba.korpa.user.Common.activities.BaseLocationActivity;
import ba.korpa.user.Common.app.App;
import ba.korpa.user.Common.localDb.CartDetailsDb;
import ba.korpa.user.Common.networkListener.NetworkRefreshModel;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.Address;
import ba.korpa.user.Models.CurrentLocationPojo;
import ba.korpa.user.Models.OnGoogleAddressResponse;
import ba.korpa.user.Models.OnOrderPlaced;
import ba.korpa.user.Models.OnRequestIdFetch;
import ba.korpa.user.Models.OnSelectAddress;
import ba.korpa.user.Models.SavedAddressesResponse;
import ba.korpa.user.Models.SuccessPojo;
import ba.korpa.user.R;
import ba.korpa.user.ui.fragment.CartFragment;
import ba.korpa.user.ui.fragment.HomeFragment;
import ba.korpa.user.ui.fragment.ProfileFragment;
import ba.korpa.user.ui.fragment.SearchFragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseLocationActivity {
    /**
     * Also the intent extra key that tells onCreate to restore the stored address, and the caller
     * tag passed to checkLocationPermissions.
     */
    public static final String TAG = "MainActivity";
    public AppCompatTextView currentAddressText;
    public BottomNavigationView bottomNavigation;
    public APIInterface apiInterface;
    /**
     * Holds the instance built by selectFragment for the tab being opened; it is only added to the
     * container when no fragment with that tab's tag exists yet.
     */
    public Fragment currentFragment;
    public FrameLayout frameLayout;
    public RelativeLayout locationContainer;
    /**
     * Stays null until setupBottomNavigation inflates the badge into the cart tab, so
     * updateCartBadge must not run before that.
     */
    public AppCompatTextView cartBadge;
    public FirebaseAuth firebaseAuth;

    /**
     * The two reference and listener pairs form a chain: the outer pair watches which request
     * belongs to the user, and the inner pair watches that request's record; detachUserListener
     * removes both.
     */
    public DatabaseReference newUserRequestRef;
    public ValueEventListener newUserListener;
    public DatabaseReference currentRequestRef;
    public ValueEventListener currentRequestListener;
    public String redirectRequestId; // request id from the launching intent, handed out once
    public LinearLayout storesShowcaseLayout;
    public boolean pendingCurrentLocationAddress; // true: fetch saved addresses for the next received location

    /**
     * Runs before the login check in onCreate, so the back handler is installed even when the
     * activity finishes right away.
     */
    private void initViews() {
        frameLayout = findViewById(R.id.frame_layout);
        locationContainer = findViewById(R.id.locationContainer);
        currentAddressText = findViewById(R.id.currentAddressTxt);
        bottomNavigation = findViewById(R.id.navigation);
        storesShowcaseLayout = findViewById(R.id.stores_showcase_layout);

        // Back on either home tab (restaurants or stores) asks to confirm the exit. On any other
        // tab it returns to restaurants instead of leaving, and with no navigation bar it simply
        // finishes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (bottomNavigation != null) {
                    if ((bottomNavigation.getSelectedItemId() == R.id.action_restaurants) || (bottomNavigation.getSelectedItemId() == R.id.action_stores)) {
                        showAlertDialog(getString(R.string.label_exit_app), getString(R.string.message_exit_app), getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, getString(R.string.label_no), null);
                    } else {
                        bottomNavigation.setSelectedItemId(R.id.action_restaurants);
                    }
                } else {
                    finish();
                }
            }
        });

    }

    // Persists the address and broadcasts it as OnSelectAddress; without an address, asks for the location instead.
    public final void saveAndBroadcastAddress(Address address) {
        // Callers pass the result of Address.create, which can be null; a location request then
        // takes over so the header still gets filled.
        if (address == null) {
            mLocationUpdate.checkLocationPermissions(TAG);
            return;
        }
        // Stored before posting, so any subscriber that reads the last address from the session
        // sees the new one.
        sessionManager.setLastAddress(CommonFunctions.toJson(address));
        EventBus.getDefault().post(new OnSelectAddress(CommonFunctions.toJson(address)));
    }

    public final void subscribeToUserRequests() {
        // Called on each resume, so the earlier registration goes first.
        detachUserListener();
        // Watches new_user_request/<user_id>, with user_id read from the session; this needs a
        // logged-in user, which onResume checks before calling.
        newUserRequestRef = FirebaseDatabase.getInstance().getReference().child(CONST.Params.new_user_request).child(sessionManager.getUserDetails().get("user_id"));
        newUserRequestRef.addValueEventListener(getNewUserListener());
    }

    public final ValueEventListener getNewUserListener() {
        // Built once and cached, so detachUserListener removes the same instance that was added,
        // and repeated subscriptions never leave different listeners attached.
        if (newUserListener == null) {
            newUserListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NotNull DataSnapshot dataSnapshot) {
                    // Two reads are chained here. new_user_request/<user_id> holds the request id,
                    // and current_request/<that id> holds its status. If either node is missing,
                    // OnRequestIdFetch("NA", "-1") is posted. Only the latest request's status is
                    // listened to.
                    HashMap value = (HashMap) dataSnapshot.getValue();
                    // Each change to the user's node may point at another request, so the previous
                    // request's listener is dropped before a new one is attached.
                    if (currentRequestListener != null) {
                        currentRequestRef.removeEventListener(currentRequestListener);
                    }
                    if (value != null) {
                        currentRequestRef = FirebaseDatabase.getInstance().getReference().child(CONST.Params.current_request).child(String.valueOf(value.get(CONST.Params.request_id)));
                        currentRequestListener = currentRequestRef.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NotNull DataSnapshot dataSnapshot) {
                                HashMap value = (HashMap) dataSnapshot.getValue();
                                if (value != null) {
                                    // For example, a record with request_id 57 and status 2 is
                                    // posted as OnRequestIdFetch("57", "2"), and every later
                                    // status change posts again while the listener is attached.
                                    EventBus.getDefault().post(new OnRequestIdFetch(String.valueOf(value.get(CONST.Params.request_id)), String.valueOf(value.get(CONST.Params.status))));
                                } else {
                                    EventBus.getDefault().post(new OnRequestIdFetch("NA", "-1"));
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                // A read error is only recorded; no event is posted, so
                                // subscribers keep the state they last received.
                                FirebaseCrashlytics.getInstance().recordException(databaseError.toException());
                            }
                        });
                    } else {
                        EventBus.getDefault().post(new OnRequestIdFetch("NA", "-1"));
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    FirebaseCrashlytics.getInstance().recordException(databaseError.toException());
                }
            };
        }
        return newUserListener;
    }

    public final void detachUserListener() {
        // The null checks cover the case where no subscription happened yet, such as a logged-out
        // user. The fields are not cleared, so a second call repeats the removal.
        if (newUserListener != null) {
            newUserRequestRef.removeEventListener(newUserListener);
        }
        if (currentRequestListener != null) {
            currentRequestRef.removeEventListener(currentRequestListener);
        }
    }

    public final void updateCartBadge(MenuItem selectedMenuItem) {
        // Loads every cart row but reads only the first row's total count, so that row is expected
        // to carry the count for the whole cart; an empty table hides the badge.
        List<CartDetailsDb> allCartItems = App.getInstance().getmDaoSession().getCartDetailsDbDao().loadAll();
        // The badge is hidden while the cart tab itself is selected.
        if (selectedMenuItem.getItemId() == R.id.action_cart) {
            cartBadge.setVisibility(View.GONE);
        } else {
            if (allCartItems.size() > 0) {
                cartBadge.setVisibility(View.VISIBLE);
                cartBadge.setText(allCartItems.get(0).getTotalCount());
            } else {
                cartBadge.setVisibility(View.GONE);
            }
        }
    }

    public final void setupBottomNavigation() {
        if (bottomNavigation != null) {
            Menu menu = bottomNavigation.getMenu();
            View menuItemRestaurant = bottomNavigation.findViewById(R.id.action_restaurants);
            View menuItemStores = bottomNavigation.findViewById(R.id.action_stores);
            View menuItemSearch = bottomNavigation.findViewById(R.id.action_search);
            View menuItemCart = bottomNavigation.findViewById(R.id.action_cart);
            View menuItemProfile = bottomNavigation.findViewById(R.id.action_profile);

            BottomNavigationItemView cartMenuView = (BottomNavigationItemView) menuItemCart;
            // With attachToRoot true, inflate returns the cart item view itself, so
            // notifications_count is looked up inside it.
            View cartBadgeView = LayoutInflater.from(this).inflate(R.layout.notify_badge, cartMenuView, true);
            cartBadge = cartBadgeView.findViewById(R.id.notifications_count);

            // The first menu item is the start tab; its fragment is created and shown before any
            // tab listeners are set.
            MenuItem selectedItem = menu.getItem(0);
            updateCartBadge(selectedItem);
            selectFragment(selectedItem.getItemId());

            // The handler checks the item itself and returns false. setSelectedItemId calls from
            // the back handler and onOrderPlaced also arrive here, so they swap the fragment and
            // badge the same way.
            bottomNavigation.setOnNavigationItemSelectedListener(item -> {
                item.setChecked(true);
                currentFragment = null;
                updateCartBadge(item);

                selectFragment(item.getItemId());
                return false;
            });
            // Double-tap a tab to refresh its content, or single-tap to switch to it.
            menuItemRestaurant.setOnClickListener(new DoubleClickListener() {
                @Override
                public void onDoubleClick(View v) {
                    // selectFragment tags fragments with their menu item id, so this finds the
                    // tab's existing fragment. The cast relies on items 0 and 1 being the
                    // restaurants and stores tabs, which selectFragment opens as HomeFragment.
                    Fragment frag = getSupportFragmentManager().findFragmentByTag(String.valueOf(menu.getItem(0).getItemId()));
                    if (frag != null)
                        ((HomeFragment) frag).onRefresh();
                }

                @Override
                public void onSingleClick(View v) {
                    MenuItem item = menu.getItem(0);
                    // A tap on the tab that is already checked does nothing, so its fragment is
                    // left as it is.
                    if (!item.isChecked()) {
                        item.setChecked(true);
                        currentFragment = null;
                        updateCartBadge(item);
                        selectFragment(item.getItemId());
                    }

                }
            });

            menuItemStores.setOnClickListener(new DoubleClickListener() {
                @Override
                public void onDoubleClick(View v) {
                    Fragment frag = getSupportFragmentManager().findFragmentByTag(String.valueOf(menu.getItem(1).getItemId()));
                    if (frag != null)
                        ((HomeFragment) frag).onRefresh();

                }

                @Override
                public void onSingleClick(View v) {
                    MenuItem item = menu.getItem(1);
                    if (!item.isChecked()) {
                        item.setChecked(true);
                        currentFragment = null;
                        updateCartBadge(item);
                        selectFragment(item.getItemId());
                    }
                }
            });

            menuItemSearch.setOnClickListener(new DoubleClickListener() {
                // A double tap on search does nothing; a single tap switches tabs as on the other
                // tabs.
                @Override
                public void onDoubleClick(View v) {
                }

                @Override
                public void onSingleClick(View v) {
                    MenuItem item = menu.getItem(2);
                    if (!item.isChecked()) {
                        item.setChecked(true);
                        currentFragment = null;
                        updateCartBadge(item);
                        selectFragment(item.getItemId());
                    }
                }
            });

            menuItemCart.setOnClickListener(new DoubleClickListener() {
                @Override
                public void onDoubleClick(View v) {
                    // Unlike the other tabs, a double tap on cart reruns the selection even when
                    // cart is already checked; selectFragment then shows the existing cart
                    // fragment again rather than adding a new one.
                    MenuItem item = menu.getItem(3);
                    item.setChecked(true);
                    currentFragment = null;
                    updateCartBadge(item);
                    selectFragment(item.getItemId());
                }

                @Override
                public void onSingleClick(View v) {
                    MenuItem item = menu.getItem(3);
                    if (!item.isChecked()) {
                        item.setChecked(true);
                        currentFragment = null;
                        updateCartBadge(item);
                        selectFragment(item.getItemId());
                    }
                }
            });

            menuItemProfile.setOnClickListener(new DoubleClickListener() {
                @Override
                public void onDoubleClick(View v) {
                }

                @Override
                public void onSingleClick(View v) {
                    MenuItem item = menu.getItem(4);
                    if (!item.isChecked()) {
                        item.setChecked(true);
                        currentFragment = null;
                        updateCartBadge(item);
                        selectFragment(item.getItemId());
                    }
                    // onResume is called directly on every tap, including taps on the profile tab
                    // while it is already open.
                    Fragment frag = getSupportFragmentManager().findFragmentByTag(String.valueOf(menu.getItem(4).getItemId()));
                    if (frag != null)
                        frag.onResume();
                }
            });

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        initViews();
        // In anonymous mode both session checks are skipped, and the code goes straight to
        // location handling.
        if (!App.getInstance().isAnonymous) {
            if (!sessionManager.isLoggedIn()) {
                Intent intent = new Intent(MainActivity.this, LoginNewActivity.class);
                startActivity(intent);
                finish();
                return;
            } else if (sessionManager.getLastVersionCode() == 0) {
                sessionManager.logoutUser();
                return;
            }
        }
        CONST.simOperator = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimOperatorName();
        apiInterface = APIClient.getApiClient().create(APIInterface.class);
        firebaseAuth = FirebaseAuth.getInstance();
        // Needs apiInterface and the views to be ready, because it selects the first tab at once.
        setupBottomNavigation();

        locationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AddressActivity.class));

            }
        });
        Bundle extras = getIntent().getExtras();
        // With the TAG extra present, the stored address is broadcast 1500 ms later on the main
        // thread through the header view's handler. By then onCreate and the first tab transaction
        // have finished.
        if (extras != null && (extras.getString(TAG) != null)) {
            currentAddressText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveAndBroadcastAddress(Address.create(sessionManager.getLastAddress()));
                }
            }, 1500);

        } else {
            // A logged-in user with GPS on and permission granted gets saved addresses requested
            // with the next location fix (see onLocationReceived); otherwise saved addresses are
            // fetched without coordinates. A user who is not logged in relies on the device
            // location only.
            if (sessionManager.isLoggedIn()) {
                if (CommonFunctions.isGPSEnabled(MainActivity.this) && mLocationUpdate.isLocationPermissionEnabled()) {
                    pendingCurrentLocationAddress = true;
                    mLocationUpdate.checkLocationPermissions(TAG);
                } else {
                    loadSavedAddresses(null, null);
                }
            } else {
                mLocationUpdate.checkLocationPermissions(TAG);
            }
        }
        // Kept until takeRedirectRequestId hands it out.
        redirectRequestId = getIntent().getStringExtra(CONST.Params.request_id);
        // On Android 13 and later, notifications need a runtime permission. A rationale dialog
        // comes first when the system reports that one should be shown, and both paths use request
        // code 102.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    showAlertDialog(getString(R.string.label_notification_permissions), getString(R.string.message_notification_permissions), getString(R.string.label_allow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 102);
                        }
                    }, getString(R.string.label_no), null);
                } else {
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 102);
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a logged-in user has a user_id node to watch. The badge is refreshed for the
        // selected tab, since the cart table may have changed while this activity was in the
        // background.
        if (sessionManager.isLoggedIn())
            subscribeToUserRequests();
        if (bottomNavigation != null)
            updateCartBadge(bottomNavigation.getMenu().findItem(bottomNavigation.getSelectedItemId()));
    }

    @Override
    public void onDestroy() {
        // The database listeners are removed before super.onDestroy, so no further request events
        // are posted from this activity.
        detachUserListener();
        // Notification counts are saved and the image cache is cleared on every destroy, including
        // a recreation after a configuration change.
        NotifUtils.saveNotifCounts();
        ImageLoader.clearCache(this);
        super.onDestroy();
    }

    // Fetch saved addresses from the backend and restore the default one.
    public final void loadSavedAddresses(String latitude, String longitude) {
        // With no network it returns before pendingCurrentLocationAddress is cleared, so a later
        // location event tries the fetch again with coordinates.
        if (!CommonFunctions.isNetworkAvailable(MainActivity.this)) {
            CommonFunctions.shortToast(MainActivity.this, getString(R.string.message_no_internet_connection));
            return;
        }
        pendingCurrentLocationAddress = false;

        // latitude and longitude are null when onCreate calls this without a location, and are the
        // string coordinates of a CurrentLocationPojo when onLocationReceived calls it.
        Call<SavedAddressesResponse> call = apiInterface.getSavedAddresses(sessionManager.getHeader(), latitude, longitude);
        call.enqueue(new Callback<SavedAddressesResponse>() {
            @Override
            public void onResponse(@NotNull Call<SavedAddressesResponse> call, @NotNull Response<SavedAddressesResponse> response) {
                if (response.code() == 200) {
                    try {
                        SavedAddressesResponse baseResponse = response.body();
                        // Selection order: an empty list falls back to the stored last address or,
                        // if none is stored, to a location request. Otherwise the first address
                        // with isDefault 1 wins, else the first in the list; for example [A
                        // isDefault 0, B isDefault 1] broadcasts B, and [A 0, C 0] broadcasts A.
                        if (baseResponse.getStatus()) {
                            List<Address> addresses = baseResponse.getData();
                            if (addresses.isEmpty()) {
                                if (sessionManager.getLastAddress().isEmpty()) {
                                    mLocationUpdate.checkLocationPermissions(TAG);
                                } else {
                                    saveAndBroadcastAddress(Address.create(sessionManager.getLastAddress()));
                                }
                                return;
                            }
                            for (Address address : addresses) {
                                if (address.getIsDefault() == 1) {
                                    saveAndBroadcastAddress(address);
                                    return;
                                }
                            }
                            saveAndBroadcastAddress(addresses.get(0));
                        } else {
                            if (sessionManager.getLastAddress().isEmpty()) {
                                mLocationUpdate.checkLocationPermissions(TAG);
                            } else {
                                saveAndBroadcastAddress(Address.create(sessionManager.getLastAddress()));
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while reading the body, such as a null body, goes to
                        // onFailure, which only records it, so no address is broadcast in that
                        // case.
                        onFailure(call, e);
                    }
                } else if (response.code() == 401) {
                    // A 401 logs the user out instead of falling back to a stored address.
                    sessionManager.logoutUser();
                } else {
                    // Any other HTTP code falls back in the same way as a false status.
                    if (sessionManager.getLastAddress().isEmpty()) {
                        mLocationUpdate.checkLocationPermissions(TAG);
                    } else {
                        saveAndBroadcastAddress(Address.create(sessionManager.getLastAddress()));
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<SavedAddressesResponse> call, @NotNull Throwable t) {
                // A network failure leaves the header as it is; no fallback to the stored address
                // happens here.
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }


    public void selectFragment(int id) {
        // A new fragment is created on every call, but it is only used when no fragment with this
        // id's tag exists; otherwise the existing one is shown and the new instance is dropped.
        switch (id) {
            case R.id.action_cart:
                currentFragment = CartFragment.newInstance();
                break;
            case R.id.action_profile:
                currentFragment = ProfileFragment.newInstance();
                break;

            case R.id.action_restaurants:
                currentFragment = HomeFragment.newInstance(0);
                break;

            case R.id.action_stores:
                currentFragment = HomeFragment.newInstance(1);
                break;

            case R.id.action_search:
                currentFragment = SearchFragment.newInstance();
                break;

        }

        // The address header is shown only on the search tab.
        locationContainer.setVisibility(id == R.id.action_search ? View.VISIBLE : View.GONE);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(id));

        // Every fragment is hidden first, so only the selected one is visible after the commit.
        if (getSupportFragmentManager().getFragments().size() > 0) {
            for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                transaction.hide(getSupportFragmentManager().getFragments().get(i));
            }
        }
        if (fragment != null) {
            transaction.show(fragment);
        } else {
            // The item id becomes the tag. Later calls, the double-tap handlers, the profile
            // handler and onNetworkRefresh find the tab's fragment by it.
            transaction.add(R.id.frame_layout, currentFragment, String.valueOf(id));
            transaction.addToBackStack(String.valueOf(id));
        }
        // commitAllowingStateLoss lets the switch go ahead even after state has been saved, for
        // example when an event arrives while the activity is stopped. Such a switch can be lost
        // if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns the launch request id once: the first call gets it, and later calls get null, so a
     * redirect is not repeated.
     */
    public String takeRedirectRequestId() {
        String requestId = redirectRequestId;
        redirectRequestId = null;
        return requestId;
    }

    @Subscribe
    public void onGoogleAddressFetched(OnGoogleAddressResponse onGoogleAddressResponse) {
        Address address = new Address();
        address.setAddress(onGoogleAddressResponse.getAddress());
        address.setLat(onGoogleAddressResponse.getLatLng().latitude);
        address.setLng(onGoogleAddressResponse.getLatLng().longitude);
        sessionManager.setLastAddress(CommonFunctions.toJson(address));

        EventBus.getDefault().post(new OnSelectAddress(CommonFunctions.toJson(address)));
        mLocationUpdate.isLocationNeeded = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressSelected(OnSelectAddress addressSelectEvent) {
        // When Address.create returns null, the header shows a placeholder label and the location
        // is requested again.
        Address address = Address.create(addressSelectEvent.getData());
        if (address != null) {
            currentAddressText.setText(address.getFullAddress());
        } else {
            currentAddressText.setText(getString(R.string.label_address));
            mLocationUpdate.checkLocationPermissions(TAG);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationReceived(CurrentLocationPojo currentLocationPojo) {
        // The flag set in onCreate picks the route. A fix that arrives while it is set goes to the
        // saved-addresses request, which clears the flag once the network check passes. Fixes
        // after that are turned into an address from their coordinates.
        if (pendingCurrentLocationAddress) {
            loadSavedAddresses(currentLocationPojo.getLat(), currentLocationPojo.getLng());
        } else {
            mLocationUpdate.getAddressFromLatLng(this, new LatLng(Double.parseDouble(currentLocationPojo.getLat()), Double.parseDouble(currentLocationPojo.getLng())), false);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderPlaced(OnOrderPlaced orderPlaced) {
        // After an order the user is sent back to the restaurants tab; without a navigation bar
        // the activity is recreated instead.
        if (bottomNavigation != null) {
            bottomNavigation.setSelectedItemId(R.id.action_restaurants);
        } else {
            recreate();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkRefresh(NetworkRefreshModel event) {
        // Reselecting the current tab shows its existing fragment again; a new one is added only
        // when the tab's fragment is missing.
        selectFragment(bottomNavigation.getSelectedItemId());
    }

    public void showSearchFragment() {
        if (bottomNavigation != null) {
            try {
                // Goes through the tab's click listener, so the same checked-state guard applies
                // as for a user's tap.
                bottomNavigation.findViewById(R.id.action_search).performClick();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    public void showStoresShowcase() {
        // The showcase stays visible until it is tapped once; the flag in the default shared
        // preferences keeps it hidden after that.
        boolean showcaseSeen = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("STORES_SHOWCASE_SEEN", false);
        if (!showcaseSeen) {
            storesShowcaseLayout.setVisibility(View.VISIBLE);
            storesShowcaseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    storesShowcaseLayout.setVisibility(View.GONE);
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("STORES_SHOWCASE_SEEN", true).apply();
                }
            });
        }
    }

    public void logout() {
        if (!CommonFunctions.isNetworkAvailable(MainActivity.this)) {
            CommonFunctions.shortToast(MainActivity.this, getString(R.string.message_no_internet_connection));
            return;
        }
        showProgressDialog(getString(R.string.label_progress_wait), false);
        // Firebase sign-out happens before the backend call, so it takes effect even when the
        // backend request fails.
        if (firebaseAuth != null) {
            FirebaseAuth.getInstance().signOut();
        }
        Call<SuccessPojo> call = apiInterface.signOut(sessionManager.getHeader());
        call.enqueue(new Callback<SuccessPojo>() {
            @Override
            public void onResponse(@NotNull Call<SuccessPojo> call, @NotNull Response<SuccessPojo> response) {
                cancelProgressDialog();
                if (response.code() == 200) {
                    try {
                        SuccessPojo messageResponse = response.body();
                        // A false status leaves the session in place; only a true status or a 401
                        // logs the user out.
                        if (messageResponse.getStatus()) {
                            sessionManager.logoutUser();
                        }
                    } catch (Exception e) {
                        onFailure(call, e);
                    }
                } else if (response.code() == 401) {
                    sessionManager.logoutUser();
                }
            }

            @Override
            public void onFailure(@NotNull Call<SuccessPojo> call, @NotNull Throwable t) {
                // The progress dialog is dismissed on every outcome; after a failure the local
                // session stays logged in.
                cancelProgressDialog();
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }
}

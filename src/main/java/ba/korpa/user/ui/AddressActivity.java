/*
 * Shows a screen for choosing an address, listing the user's saved addresses from the backend and
 * swapping them for Google Places predictions once the search field holds more than three
 * characters. Picking a saved address stores its JSON as the session's last address and posts it
 * on EventBus as an OnSelectAddress event. Deleting one asks for confirmation, calls the backend
 * and, if the deleted address was the last address, moves that selection to the first remaining
 * address or clears it. Leaving after a pick, a tap on the back button or a newly added address
 * goes through the back dispatcher, whose callback in bindViews finishes with a slide animation. A
 * 401 reply to any of the three network calls logs the user out.
 */
package ba.korpa.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.Utils;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.Address;
import ba.korpa.user.Models.OnSelectAddress;
import ba.korpa.user.Models.PlacesPojo;
import ba.korpa.user.Models.SavedAddressesResponse;
import ba.korpa.user.Models.SuccessPojo;
import ba.korpa.user.R;
import ba.korpa.user.ui.adapter.GooglePlacesAdapter;
import ba.korpa.user.ui.adapter.SavedAddressAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressActivity extends BaseActivity implements SavedAddressAdapter.OnAddressClickListener, View.OnClickListener {

    public static final String TAG = "AddressActivity";

    public static final int SELECT_ADDRESS_REQUEST = 21;
    /**
     * Request code for the AddAddressActivity launched by the current-location button;
     * onActivityResult reacts only to an OK result carrying this code.
     */
    public static final int ADD_ADDRESS_REQUEST = 20;

    /**
     * Backend client for loading and deleting saved addresses; both clients are created in
     * onCreate before loadSavedAddresses, which builds its call at once and needs this field set.
     */
    public APIInterface apiInterface;
    public APIInterface googlePlacesApi;

    public GooglePlacesAdapter googlePlacesAdapter;
    /**
     * Assigned only in loadSavedAddresses, and only when the backend returns a non-empty list;
     * each successful load builds a new adapter.
     */
    public SavedAddressAdapter savedAddressAdapter;

    public AppCompatImageView backButton;
    public AppCompatEditText addressEdit;
    public AppCompatTextView currentLocationButton;
    public ProgressBar progressBar;
    public RecyclerView addressSearchRecycler, savedAddressesRecycler;
    public AppCompatTextView noSavedAddressesText;
    public LinearLayout savedAddressesLayout;

    /**
     * Both lists are refilled in place by the network callbacks with clear followed by addAll,
     * then the matching adapter is notified.
     */
    public ArrayList<Address> savedAddresses = new ArrayList<>();
    public ArrayList<PlacesPojo.Predictions> predictions = new ArrayList<>();

    private void bindViews() {
        backButton = findViewById(R.id.back_btn);
        addressEdit = findViewById(R.id.address_edit);
        currentLocationButton = findViewById(R.id.current_location_btn);
        progressBar = findViewById(R.id.progress_bar);
        addressSearchRecycler = findViewById(R.id.address_search_recycler);
        savedAddressesLayout = findViewById(R.id.saved_addresses_layout);
        savedAddressesRecycler = findViewById(R.id.saved_addresses_recycler);
        noSavedAddressesText = findViewById(R.id.no_saved_addresses_txt);

        backButton.setOnClickListener(this);
        currentLocationButton.setOnClickListener(this);

        // Every exit path in this screen calls the dispatcher's onBackPressed, so this enabled
        // callback is what actually finishes the activity and plays the slide-out animation.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fires when AddAddressActivity returns OK: the caller of this screen also receives
        // RESULT_OK, then this screen closes. A cancelled add or any other request code leaves the
        // screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == ADD_ADDRESS_REQUEST) {
            setResult(Activity.RESULT_OK);
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public void onAddressClicked(final Address selectedAddress) {
        // The same JSON string is both stored and posted, so the session and any EventBus
        // subscriber see an identical address.
        sessionManager.setLastAddress(CommonFunctions.toJson(selectedAddress));

        EventBus.getDefault().post(new OnSelectAddress(CommonFunctions.toJson(selectedAddress)));

        // No result code is set here; the pick reaches the caller only through the session and the
        // event.
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onAddressDelete(final Address address) {
        // The message is the warning text followed by the address in brackets and a question mark,
        // e.g. warning then "(Main Street 1) ?"; only the delete button acts, cancel just
        // dismisses.
        showAlertDialog(getString(R.string.label_delete_address), String.format("%s (%s) ?", getString(R.string.label_delete_address_warning), address.getFullAddress()), getString(R.string.label_delete), (dialog, which) -> deleteSavedAddress(address), getString(R.string.label_cancel), null);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.back_btn: {
                // The keyboard is closed before leaving so it does not stay open over the previous
                // screen.
                Utils.closeSoftKeyboard(this);

                getOnBackPressedDispatcher().onBackPressed();

                break;
            }
            case R.id.current_location_btn: {
                startActivityForResult(new Intent(this, AddAddressActivity.class), ADD_ADDRESS_REQUEST);

                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address);
        overridePendingTransition(R.anim.enter_screen, R.anim.exit_screen);

        bindViews();

        // create api interfaces
        googlePlacesApi = APIClient.getGoogleApiClient().create(APIInterface.class);
        // Must run before loadSavedAddresses below, which uses apiInterface immediately.
        apiInterface = APIClient.getApiClient().create(APIInterface.class);

        // Guests never load saved addresses; their section stays hidden for the whole visit.
        if (sessionManager.isLoggedIn()) {
            loadSavedAddresses();
        } else {
            savedAddressesLayout.setVisibility(View.GONE);
        }

        // Built before the text watcher is attached, so the first search reply always finds an
        // adapter to notify.
        googlePlacesAdapter = new GooglePlacesAdapter(AddressActivity.this, predictions);

        addressSearchRecycler.setLayoutManager(new LinearLayoutManager(AddressActivity.this));
        addressSearchRecycler.setAdapter(googlePlacesAdapter);

        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
                // The length is counted before trimming: "Mai" (3) shows the saved list again,
                // while "abc " (4) starts a search for "abc".
                if (charSequence.length() > 3) {
                    searchAddress(String.valueOf(charSequence).trim());

                    savedAddressesLayout.setVisibility(View.GONE);
                    addressSearchRecycler.setVisibility(View.VISIBLE);
                } else {
                    // Short text restores the same view state as onCreate: saved addresses for
                    // logged-in users, nothing for guests.
                    if (sessionManager.isLoggedIn()) {
                        savedAddressesLayout.setVisibility(View.VISIBLE);
                    } else {
                        savedAddressesLayout.setVisibility(View.GONE);
                    }
                    addressSearchRecycler.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {

            }
        });
    }

    public void searchAddress(final String address) {
        if (!CommonFunctions.isNetworkAvailable(AddressActivity.this)) {
            CommonFunctions.shortToast(AddressActivity.this, getString(R.string.message_no_internet_connection));

            return;
        }

        // The components filter limits predictions to the session's country; a code of ba is sent
        // as "country:ba".
        final Call<PlacesPojo> call = googlePlacesApi.searchPlaces("YOUR_GOOGLE_PLACES_API_KEY", String.format("country:%s", sessionManager.getCountryCode()), address);
        call.enqueue(new Callback<PlacesPojo>() {
            @Override
            public void onResponse(@NonNull final Call<PlacesPojo> call, @NonNull final Response<PlacesPojo> response) {
                // A reply for text that has since changed, or become too short, is dropped.
                if (addressEdit.length() <= 3 || !address.equals(String.valueOf(addressEdit.getText()).trim())) {
                    return;
                }
                try {
                    final PlacesPojo placesPojo = response.body();

                    // Only a 200 with a parsed body replaces the predictions; a 200 with no body
                    // falls through to the error branch.
                    if (response.code() == 200 && placesPojo != null) {
                        predictions.clear();
                        predictions.addAll(placesPojo.getPredictions());

                        savedAddressesLayout.setVisibility(View.GONE);
                        addressSearchRecycler.setVisibility(View.VISIBLE);

                        googlePlacesAdapter.notifyDataSetChanged();
                    } else if (response.code() == 401) {
                        // An expired or rejected session ends here without touching the views.
                        sessionManager.logoutUser();
                    } else {
                        // Any other code shows the error label followed by the code, e.g. "<error>
                        // 404 !", and returns to the saved-address view.
                        CommonFunctions.shortToast(AddressActivity.this, String.format("%s %s !", getString(R.string.label_error), response.code()));

                        if (sessionManager.isLoggedIn()) {
                            savedAddressesLayout.setVisibility(View.VISIBLE);
                        } else {
                            savedAddressesLayout.setVisibility(View.GONE);
                        }
                        addressSearchRecycler.setVisibility(View.GONE);
                    }
                } catch (final Exception e) {
                    // An exception raised while applying the reply is recorded through onFailure
                    // instead of crashing the screen.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(@NonNull final Call<PlacesPojo> call, @NonNull final Throwable t) {
                // A failed search only records the error; the list keeps its previous predictions
                // and visibility.
                FirebaseCrashlytics.getInstance().recordException(t);

                t.printStackTrace();
            }
        });
    }

    public final void deleteSavedAddress(final Address address) {
        address.getAddress();

        if (!CommonFunctions.isNetworkAvailable(AddressActivity.this)) {
            CommonFunctions.shortToast(AddressActivity.this, getString(R.string.message_no_internet_connection));

            return;
        }

        showProgressDialog(getString(R.string.label_progress_wait), false);

        final Call<SuccessPojo> call = apiInterface.removeAddress(sessionManager.getHeader(), address.getId());
        call.enqueue(new Callback<SuccessPojo>() {
            @Override
            public void onResponse(@NonNull final Call<SuccessPojo> call, @NonNull final Response<SuccessPojo> response) {
                // Dismissed before any branch so that every reply, including a 401 or an unhandled
                // code, clears the dialog.
                cancelProgressDialog();

                if (response.code() == 200) {
                    try {
                        final SuccessPojo successPojo = response.body();

                        // A reply with status false shows the server's message and leaves the list
                        // and the last address unchanged.
                        if (!successPojo.getStatus()) {
                            CommonFunctions.shortToast(AddressActivity.this, successPojo.getMessage());

                            return;
                        }

                        // Removal relies on Address.equals, and the adapter is notified so the row
                        // disappears.
                        savedAddresses.remove(address);
                        savedAddressAdapter.notifyDataChanged();

                        // With no addresses left the stored last address is cleared and
                        // subscribers are told so through an event carrying the same cleared
                        // value.
                        if (savedAddresses.isEmpty()) {
                            noSavedAddressesText.setVisibility(View.VISIBLE);

                            sessionManager.setLastAddress("");

                            EventBus.getDefault().post(new OnSelectAddress(""));
                        } else {
                            // The stored last address is parsed back and compared with the deleted
                            // one; if it cannot be parsed, nothing further changes.
                            final Address savedAddress = Address.create(sessionManager.getLastAddress());

                            if (savedAddress != null) {
                                if (savedAddress.equals(address)) {
                                    // Example: saved A, B, C with B as last address; deleting B
                                    // leaves A, C and makes A the new last address. Deleting C
                                    // instead leaves B selected.
                                    final String lastAddress = CommonFunctions.toJson(savedAddresses.get(0));

                                    sessionManager.setLastAddress(lastAddress);

                                    EventBus.getDefault().post(new OnSelectAddress(lastAddress));
                                }
                            }
                        }
                    } catch (final Exception e) {
                        // A missing body makes the status check throw; it lands here and is
                        // recorded, with the dialog dismissed again.
                        onFailure(call, e);
                    }
                } else if (response.code() == 401) {
                    sessionManager.logoutUser();
                }
            }

            @Override
            public void onFailure(@NonNull final Call<SuccessPojo> call, @NonNull final Throwable t) {
                // Network failure dismisses the dialog and records the error; the address stays in
                // the list.
                cancelProgressDialog();

                FirebaseCrashlytics.getInstance().recordException(t);

                t.printStackTrace();
            }
        });
    }

    public final void loadSavedAddresses() {
        if (!CommonFunctions.isNetworkAvailable(AddressActivity.this)) {
            CommonFunctions.shortToast(AddressActivity.this, getString(R.string.message_no_internet_connection));

            return;
        }

        // Shown while the list loads and hidden in every reply and failure path below.
        progressBar.setVisibility(View.VISIBLE);

        Call<SavedAddressesResponse> call = apiInterface.getSavedAddresses(sessionManager.getHeader(), null, null);
        call.enqueue(new Callback<SavedAddressesResponse>() {
            @Override
            public void onResponse(@NonNull Call<SavedAddressesResponse> call, @NonNull Response<SavedAddressesResponse> response) {
                progressBar.setVisibility(View.GONE);

                if (response.code() == 200) {
                    try {
                        SavedAddressesResponse addressesResponse = response.body();
                        // A missing body throws here and is recorded through onFailure, leaving
                        // the previous list on screen.
                        if (addressesResponse.getStatus()) {
                            savedAddresses.clear();
                            savedAddresses.addAll(addressesResponse.getData());

                            if (!savedAddresses.isEmpty()) {
                                // A fresh adapter and layout manager are attached on each load
                                // that returns addresses.
                                savedAddressAdapter = new SavedAddressAdapter(AddressActivity.this, savedAddresses, AddressActivity.this);

                                savedAddressesRecycler.setLayoutManager(new LinearLayoutManager(AddressActivity.this));
                                savedAddressesRecycler.setAdapter(savedAddressAdapter);

                                savedAddressesRecycler.setVisibility(View.VISIBLE);
                                noSavedAddressesText.setVisibility(View.GONE);
                            } else {
                                savedAddressesRecycler.setVisibility(View.GONE);
                                noSavedAddressesText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Status false is treated like an empty result and shows the
                            // no-addresses text.
                            savedAddressesRecycler.setVisibility(View.GONE);
                            noSavedAddressesText.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        onFailure(call, e);
                    }
                } else if (response.code() == 401) {
                    // Codes other than 200 and 401 only hide the progress bar.
                    sessionManager.logoutUser();
                }
            }

            @Override
            public void onFailure(@NonNull Call<SavedAddressesResponse> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);

                FirebaseCrashlytics.getInstance().recordException(t);

                t.printStackTrace();
            }
        });
    }
}

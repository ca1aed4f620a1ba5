/*
 * Shows a restaurant search screen with a text field, two result lists and a map of restaurant
 * markers. Typing is debounced by a timer before a search request goes out. Results come back as
 * EventBus events and are copied into shared lists that back both adapters and the map markers.
 * The map loads asynchronously, and its callback triggers the first nearby-restaurant load for the
 * address restored from the session. The bus is registered in onActivityCreated and unregistered
 * in onDestroyView, so event handlers run only while the views exist.
 */
package ba.korpa.user.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.Events;
import ba.korpa.user.Common.Repository;
import ba.korpa.user.Common.SessionManager;
import ba.korpa.user.Common.Utils;
import ba.korpa.user.Common.activities.BaseFragment;
import ba.korpa.user.Models.Address;
import ba.korpa.user.Models.OnSelectAddress;
import ba.korpa.user.Models.RelevanceHotelPojo;
import ba.korpa.user.Models.Restaurant;
import ba.korpa.user.Models.SearchResponse;
import ba.korpa.user.R;
import ba.korpa.user.ui.RestaurantMenuListActivity;
import ba.korpa.user.ui.adapter.RestaurantMapInfoWindowAdapter;
import ba.korpa.user.ui.adapter.SearchAdapter;
import ba.korpa.user.ui.adapter.SearchedRestaurantAdapter;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * Serves as its own map, marker, info-window, refresh and click listener, so all of these
 * callbacks share the fields below.
 */
public class SearchFragmentOld extends BaseFragment implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String TAG = "SearchFragmentOld";
    private AppCompatEditText searchEdit;
    private AppCompatImageView searchIcon;
    private AppCompatImageView closeIcon;
    private ProgressBar progressBar;
    /**
     * Last keyboard state the layout listener saw. Keeping it lets the listener act only when the
     * state changes.
     */
    private boolean keyboardOpen;

    private AppBarLayout appBarLayout;

    /**
     * Pending debounced search. It is replaced after every edit and cancelled before the next one,
     * so at most one task waits at a time.
     */
    private Timer searchTimer;

    private SessionManager sessionManager;
    /**
     * Final lists shared by reference with both adapters, which is why every update clears and
     * refills them instead of reassigning.
     */
    private final List<Restaurant> restaurants = new ArrayList<>();
    private final List<SearchResponse.Result> results = new ArrayList<>();
    /**
     * Filter values sent with the nearby-restaurant request. put overwrites the same two keys on
     * each refresh, so entries never pile up.
     */
    private final HashMap<String, String> searchParams = new HashMap<>();
    private SearchedRestaurantAdapter searchedRestaurantAdapter;
    private SearchAdapter searchAdapter;
    private RecyclerView relevanceRecycler;
    private RecyclerView searchRecycler;
    private GoogleMap googleMap;
    /**
     * Camera target. It keeps its last value when there is no selected address and its latitude is
     * non-zero.
     */
    private LatLng currentLocation;
    /**
     * Last area built from marker positions. zoomToBounds reads it and does nothing while it is
     * null.
     */
    private LatLngBounds bounds;
    /**
     * Address that requests are made for. While it is null, neither refresh nor search sends a
     * request.
     */
    private Address selectedAddress;

    public static SearchFragmentOld newInstance() {
        return new SearchFragmentOld();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search_old, container, false);
        sessionManager = new SessionManager(requireContext());
        bindViews(view);
        // Restores the last saved address so results can load before the user picks a new one.
        selectedAddress = Address.create(sessionManager.getLastAddress());

        setupSearchWatcher();

        searchedRestaurantAdapter = new SearchedRestaurantAdapter(requireActivity(), restaurants);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false);
        relevanceRecycler.setLayoutManager(linearLayoutManager);
        relevanceRecycler.setAdapter(searchedRestaurantAdapter);
        // Any scroll state change on either list hides the soft keyboard.
        relevanceRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Utils.closeSoftKeyboard(requireActivity());
            }
        });

        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false);
        searchRecycler.setLayoutManager(searchLayoutManager);
        searchRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Utils.closeSoftKeyboard(requireActivity());
            }
        });

        final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        final AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        // The app bar cannot be dragged by touching it. It collapses only through
        // collapseAppBar or scrolling.
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NotNull AppBarLayout appBarLayout) {
                return false;
            }
        });
        params.setBehavior(behavior);

        loadMapAsync();

        // Global layout fires often. The keyboard is inferred from how much of the screen the
        // visible window frame leaves uncovered.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();

                // For example, a 2000 px root view with a visible frame ending at 1200 gives 800
                // px. That exceeds the 300 px threshold (15 %), so the keyboard counts as open.
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) {
                    // Keyboard is opened
                    if (!keyboardOpen) {
                        keyboardOpen = true;
                        collapseAppBar(true);
                    }
                } else {
                    // Keyboard is closed
                    if (keyboardOpen) {
                        keyboardOpen = false;
                        collapseAppBar(false);
                    }
                }
            }
        });

        AnalyticsUtils.getInstance().sendScreenView("Pretraga");

        return view;
    }

    private void bindViews(View view) {
        appBarLayout = view.findViewById(R.id.appbarLayout);
        searchEdit = view.findViewById(R.id.edt_search);
        searchIcon = view.findViewById(R.id.img_search);
        closeIcon = view.findViewById(R.id.img_close);
        progressBar = view.findViewById(R.id.progressBar);
        relevanceRecycler = view.findViewById(R.id.relevance_recycler);
        searchRecycler = view.findViewById(R.id.search_recycler);
        searchIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    /**
     * Only true has an effect, collapsing the bar with animation; false leaves the bar as it is.
     */
    public void collapseAppBar(boolean collapse) {
        if (collapse) {
            appBarLayout.setExpanded(false, true);
        }
    }

    /**
     * The map fragment calls onMapReady later; once googleMap is set, calling this again requests
     * nothing.
     */
    private void loadMapAsync() {
        // Initializing map
        if (googleMap == null) {
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Cancelling the timer keeps a queued search from running after the view is gone.
        if (searchTimer != null) searchTimer.cancel();
    }

    /**
     * Registering only after the activity exists means bus events arrive once the views are bound.
     * The matching unregister is in onDestroyView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Setup, including the first data load, waits until a map instance exists, because the
        // result handlers draw on googleMap directly.
        if (googleMap != null) setupMap();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The tag was set to the Restaurant when the marker was added in the result methods. The
        // id is passed through the static field; the intent itself carries no extras.
        Restaurant selectedRestaurant = (Restaurant) marker.getTag();
        CONST.restaurant_id = String.valueOf(selectedRestaurant.getId());
        Intent intent = new Intent(requireActivity(), RestaurantMenuListActivity.class);
        requireActivity().startActivity(intent);
    }

    /**
     * Returning true consumes the click, so the map's default behaviour of centring on the marker
     * does not run.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Center the camera on a point offset from the marker so the info window fits
        int dx = getResources().getDimensionPixelSize(R.dimen.map_dx);
        int dy = getResources().getDimensionPixelSize(R.dimen.map_dy);

        Projection proj = googleMap.getProjection();
        Point markerPoint = proj.toScreenLocation(marker.getPosition());
        // Shifting the screen point by the dimension offsets, then converting back to a LatLng,
        // moves the camera centre away from the marker so the marker and its info window sit off
        // centre.
        Point mapPoint = new Point(markerPoint.x + dx, markerPoint.y + dy);
        LatLng newLatLng = proj.fromScreenLocation(mapPoint);

        googleMap.animateCamera(CameraUpdateFactory.newLatLng(newLatLng));
        marker.showInfoWindow();

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                clearSearchInput();
                break;
        }
    }

    private void setupSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Every edit cancels the previous task. When keystrokes come less than 600 ms
                // apart, only the task from the last one survives.
                if (searchTimer != null) searchTimer.cancel();
                // Emptying the field resets the screen to nearby restaurants; any other text swaps
                // the search icon for the close icon.
                if (s.length() == 0) {
                    clearSearchInput();
                } else {
                    showCloseIcon();
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The Editable is captured live, so the task reads the text as it is when the
                // timer fires, not when it was scheduled.
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // At least three characters are needed. Typing "piz" quickly schedules
                        // three tasks, the first two are cancelled, and 600 ms after "z" the
                        // length 3 passes the check.
                        if (s.toString().length() > 2) {
                            if (selectedAddress != null) {
                                if (CommonFunctions.isNetworkAvailable(requireContext())) {
                                    // Runs on the timer thread. The reply arrives on the main
                                    // thread through onSearchResult.
                                    Repository.getInstance(SearchFragmentOld.this)
                                            .search(s.toString(),
                                                    String.valueOf(selectedAddress.getLat()),
                                                    String.valueOf(selectedAddress.getLng()));
                                } else {
                                    // A toast needs the main thread; this task runs on the timer's.
                                    Context context = requireContext();
                                    requireActivity().runOnUiThread(() -> CommonFunctions.shortToast(context,
                                            context.getString(R.string.message_no_internet_connection)));
                                }
                            }
                        }
                    }
                }, 600);
            }
        });
    }

    /**
     * Also reached from the close icon. It ends with onRefresh, so clearing the query brings back
     * the nearby-restaurant list.
     */
    private void clearSearchInput() {
        searchEdit.getText().clear();
        searchIcon.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.GONE);
        onRefresh();
    }

    private void showCloseIcon() {
        searchIcon.setVisibility(View.GONE);
        closeIcon.setVisibility(View.VISIBLE);
    }

    private void setupMap() {
        try {
            // A missing style resource is recorded and the map keeps its default style.
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireActivity(), R.raw.style_json));
        } catch (Resources.NotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setBuildingsEnabled(true);

        // Positions the camera before any markers exist. A later zoomToBounds call can move it
        // again once results arrive.
        moveCameraToLocation();

        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnInfoWindowClickListener(this);

        //register the custom infoWindow towards the map instance
        googleMap.setInfoWindowAdapter(new RestaurantMapInfoWindowAdapter(requireActivity()));
        // First data load, made only after the map is ready and its listeners and info window
        // adapter are in place.
        onRefresh();
    }

    /**
     * Padding of 123 dp keeps markers away from the map edges. Without a map, the camera is not
     * moved and the Maps SDK is initialized instead.
     */
    private void zoomToBounds() {
        try {
            if (bounds != null) {
                if (googleMap != null)
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, CommonFunctions.dpToPx(123)));
                else MapsInitializer.initialize(requireActivity());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Priority: selected address first. Otherwise a fixed fallback coordinate with a toast, used
     * when no location is known or its latitude is 0. Otherwise the previous location is kept.
     */
    private void moveCameraToLocation() {
        if (selectedAddress != null) {
            currentLocation = new LatLng(selectedAddress.getLat(), selectedAddress.getLng());
        } else if (currentLocation == null || currentLocation.latitude == 0) {
            currentLocation = new LatLng(43.84864, 18.35644);
            CommonFunctions.longToast(requireContext(), requireContext().getString(R.string.label_location_not_found));
        }
        try {
            if (googleMap != null) {
                googleMap.moveCamera(CameraUpdateFactory
                        .newCameraPosition(
                                new CameraPosition.Builder()
                                        .target(currentLocation)
                                        .zoom(15f)
                                        .build()));
            } else MapsInitializer.initialize(requireActivity());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Empties both lists and tells both adapters before reloading, so stale rows never show while
     * the request is pending. Runs on close, on map ready and on address change.
     */
    @Override
    public void onRefresh() {
        putSearchParams();

        restaurants.clear();
        results.clear();
        if (searchedRestaurantAdapter != null) searchedRestaurantAdapter.notifyDataSetChanged();
        if (searchAdapter != null) searchAdapter.notifyDataSetChanged();

        if (selectedAddress != null)
            loadRelevanceRestaurants();
    }

    private void putSearchParams() {
        searchParams.put(CONST.Params.isPureVeg, CONST.pureVegStr);
        searchParams.put(CONST.Params.isOffer, CONST.offerStr);
    }

    /**
     * Delivered on the main thread, so the refresh can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressSelected(OnSelectAddress data) {
        //to change the selected address
        selectedAddress = Address.create(data.getData());
        //reload the restaurant list for the new address
        onRefresh();
    }

    /**
     * requireContext throws when the fragment is detached, hence the isAdded guard. The progress
     * bar shown here is hidden by either result method.
     */
    private void loadRelevanceRestaurants() {
        if (!isAdded()) return;

        if (CommonFunctions.isNetworkAvailable(requireContext())) {
            progressBar.setVisibility(View.VISIBLE);
            Repository.getInstance(this)
                    .fetchRelevanceRestaurants(searchParams,
                            null, null, 0,
                            String.valueOf(selectedAddress.getLat()), String.valueOf(selectedAddress.getLng()),
                            sessionManager.getHeader());
        } else {
            CommonFunctions.shortToast(requireContext(),
                    requireContext().getString(R.string.message_no_internet_connection));
        }
    }

    /**
     * Only events whose caller equals TAG are handled here. The response object is cast to
     * RelevanceHotelPojo to read its list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRelevanceRestaurantsFetch(Events.RelevanceRestaurantsResponse response) {
        if (response.getCaller().equals(TAG))
            showRelevanceResults(response.isSuccess(), ((RelevanceHotelPojo) response.getResponse()).getRestaurants(), true);
    }

    /**
     * Search replies do not zoom, so no markers are added for them and the map keeps what it
     * showed before.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchResult(SearchResponse response) {
        showSearchResults(response.getRestaurants(), response.getResults(), false);
    }

    /**
     * The parameters shadow the fields of the same names; this. selects the shared lists.
     */
    private void showSearchResults(List<Restaurant> restaurants, List<SearchResponse.Result> results, boolean zoomToBounds) {
        progressBar.setVisibility(View.GONE);

        this.restaurants.clear();
        this.results.clear();
        // The relevance adapter shares the restaurants list, so it must be told about the clear
        // before the list is refilled.
        searchedRestaurantAdapter.notifyDataSetChanged();

        this.restaurants.addAll(restaurants);
        this.results.addAll(results);
        // A new adapter is built for each reply over the same shared lists. The trimmed query is
        // passed so the adapter gets the current search text.
        searchAdapter = new SearchAdapter(requireActivity(), this.restaurants, this.results);
        searchAdapter.setQuery(searchEdit.getText().toString().trim());
        searchRecycler.setAdapter(searchAdapter);

        // Marker positions come from parsing string coordinates. Each marker carries its
        // Restaurant as a tag for onInfoWindowClick.
        if (zoomToBounds && this.restaurants.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Restaurant r : this.restaurants) {
                Marker m = googleMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(CommonFunctions.drawableToBitmap(requireContext(), r.isOpen() ? R.drawable.map_marker : R.drawable.map_marker_grey)))
                        .position(new LatLng(Double.parseDouble(r.getLatitude()), Double.parseDouble(r.getLongitude())))
                        .snippet(r.getAddress())
                        .title(r.getName()));
                m.setTag(r);
                builder.include(m.getPosition());
            }
            bounds = builder.build();
            zoomToBounds();
        }

        // Only one list is visible at a time. Search results replace the relevance list until the
        // next refresh.
        relevanceRecycler.setVisibility(View.GONE);
        searchRecycler.setVisibility(View.VISIBLE);
    }

    private void showRelevanceResults(boolean success, List<Restaurant> restaurants, boolean zoomToBounds) {
        progressBar.setVisibility(View.GONE);

        this.restaurants.clear();
        this.results.clear();
        if (searchAdapter != null) searchAdapter.notifyDataSetChanged();
        // Removes every marker from earlier results before new ones are drawn.
        googleMap.clear();
        // On failure both lists stay empty, and the adapter notify below shows the empty list.
        if (success) {
            this.restaurants.addAll(restaurants);
            if (zoomToBounds && this.restaurants.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                boolean hasMarkers = false;
                for (Restaurant r : this.restaurants) {
                    // Closed restaurants stay in the list but get no marker, and they do not count
                    // toward the zoom area.
                    if (!r.isOpen()) continue;
                    Marker m = googleMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(CommonFunctions.drawableToBitmap(requireContext(), r.isOpen() ? R.drawable.map_marker : R.drawable.map_marker_grey)))
                            .position(new LatLng(Double.parseDouble(r.getLatitude()), Double.parseDouble(r.getLongitude())))
                            .snippet(r.getAddress())
                            .title(r.getName())
                    );
                    m.setTag(r);
                    builder.include(m.getPosition());
                    hasMarkers = true;
                }
                // Building bounds without any included point throws
                if (hasMarkers) {
                    bounds = builder.build();
                    zoomToBounds();
                }
            }
        }
        // Notified after the list is refilled, whether or not the request succeeded.
        searchedRestaurantAdapter.notifyDataSetChanged();

        relevanceRecycler.setVisibility(View.VISIBLE);
        searchRecycler.setVisibility(View.GONE);
    }
}

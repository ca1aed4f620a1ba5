/*
 * Shows restaurants near the user's chosen address in two ways: a list ranked by relevance, and
 * free-text search results that replace that list while a query is active. When the host is
 * MainActivity, a map shows markers for the results. Otherwise the map is hidden and rows of brand
 * and category icons from the fragment arguments are shown instead. Requests go out through
 * Repository, and their answers come back as EventBus events on the main thread, which fill the
 * shared restaurants and results lists that both adapters read. Events arrive only between
 * onActivityCreated and onDestroyView, and in the map case the first relevance load waits until
 * onMapReady has set the map.
 */
package ba.korpa.user.ui.fragment;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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
import ba.korpa.user.Models.FilterPojo;
import ba.korpa.user.Models.OnSelectAddress;
import ba.korpa.user.Models.RelevanceHotelPojo;
import ba.korpa.user.Models.Restaurant;
import ba.korpa.user.Models.SearchResponse;
import ba.korpa.user.R;
import ba.korpa.user.ui.MainActivity;
import ba.korpa.user.ui.RestaurantMenuListActivity;
import ba.korpa.user.ui.adapter.CategoriesAdapter;
import ba.korpa.user.ui.adapter.RestaurantMapInfoWindowAdapter;
import ba.korpa.user.ui.adapter.SearchAdapter;
import ba.korpa.user.ui.adapter.SearchedRestaurantAdapter;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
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
 * Each listener interface it implements is served by the fragment itself, so map, refresh and
 * click callbacks all land on the methods below and share its fields.
 */
public class SearchFragment extends BaseFragment
        implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {
    /**
     * onRelevanceRestaurantsFetch compares a response's caller with this value and ignores
     * relevance responses from any other caller.
     */
    public static final String TAG = "SearchFragment";

    public AppBarLayout appBarLayout;
    public RelativeLayout mapLayout;
    public LinearLayout iconsLayout;
    public ProgressBar progressBar;
    public RecyclerView relevanceRecycler;
    public RecyclerView searchRecycler;
    public ShimmerRecyclerView categoriesRecycler;
    public ShimmerRecyclerView brandsRecycler;

    public Activity activity;
    public SessionManager sessionManager;
    public AppCompatEditText searchEditText;
    public AppCompatImageView searchImage;
    public AppCompatImageView closeImage;
    /**
     * A new timer is made for every edit, and the next edit or onDestroyView cancels it, so a
     * search only runs after typing pauses.
     */
    public Timer searchTimer;
    public GoogleMap map;
    /**
     * The camera target used by moveCameraToLocation; it is kept between calls so a known position
     * is reused when no address is set.
     */
    public LatLng location;
    /**
     * The box around the latest markers; moveCameraToBounds fits the camera to it and does nothing
     * while it is null.
     */
    public LatLngBounds bounds;
    /**
     * Read from the session in onCreateView and replaced by onAddressSelected; while it is null,
     * no relevance load or search request is sent.
     */
    public Address address;

    /**
     * Remembers the last keyboard state seen by the layout listener, so the app bar reacts only
     * when the state changes and not on every layout pass.
     */
    public boolean keyboardOpen;
    /**
     * Read from the arguments only when the host is not MainActivity; both this list and
     * categories must be non-null before setupCategoryAdapters runs.
     */
    public ArrayList<FilterPojo.Data> brands;
    public ArrayList<FilterPojo.Data> categories;

    public SearchedRestaurantAdapter restaurantAdapter;
    public SearchAdapter searchAdapter;
    /**
     * These two lists are final and are cleared and refilled in place, because the adapters keep
     * references to these same list objects.
     */
    public final List<Restaurant> restaurants = new ArrayList<>();
    public final List<SearchResponse.Result> results = new ArrayList<>();
    /**
     * Filter values sent with every relevance request; addFilterParams writes the same keys on
     * each refresh, so old values are overwritten and no duplicates build up.
     */
    public final HashMap<String, String> params = new HashMap<>();

    public SearchFragment() {
        // Required empty public constructor
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    /**
     * These arguments are only read in onCreateView when the host activity is not MainActivity.
     */
    public static SearchFragment newInstance(ArrayList<FilterPojo.Data> brands, ArrayList<FilterPojo.Data> categories) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("brands", brands);
        args.putParcelableArrayList("categories", categories);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callers check that address is non-null first. The isAdded guard is needed because
     * requireContext throws once the fragment is detached. The answer arrives later through
     * onRelevanceRestaurantsFetch, not as a return value.
     */
    private void loadRelevanceRestaurants() {

        if (!isAdded()) {
            return;
        }

        if (!CommonFunctions.isNetworkAvailable(requireContext())) {
            CommonFunctions.shortToast(requireContext(), requireContext().getString(R.string.message_no_internet_connection));
            return;
        }

        // Hidden again when the response reaches showRelevanceRestaurants.
        progressBar.setVisibility(View.VISIBLE);
        Repository.getInstance(this).fetchRelevanceRestaurants(params, null, null, 0,
                String.valueOf(address.getLat()),
                String.valueOf(address.getLng()),
                sessionManager.getHeader());
    }

    /**
     * Must run before any other setup in onCreateView, since every later step uses these views.
     * Both icons send clicks to onClick, which only acts on the close icon.
     */
    private void initViews(View v) {

        appBarLayout = v.findViewById(R.id.appbarLayout);
        mapLayout = v.findViewById(R.id.map_layout);
        iconsLayout = v.findViewById(R.id.icons_layout);
        searchEditText = v.findViewById(R.id.edt_search);
        searchImage = v.findViewById(R.id.img_search);
        closeImage = v.findViewById(R.id.img_close);
        progressBar = v.findViewById(R.id.progressBar);
        relevanceRecycler = v.findViewById(R.id.relevance_recycler);
        searchRecycler = v.findViewById(R.id.search_recycler);
        categoriesRecycler = v.findViewById(R.id.categories_recycler);
        brandsRecycler = v.findViewById(R.id.brands_recycler);

        searchImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        // Fades the map as the bar collapses; see onAppBarOffsetChanged.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) this::onAppBarOffsetChanged);
    }

    private void addFilterParams() {
        params.put(CONST.Params.isPureVeg, CONST.pureVegStr);
        params.put(CONST.Params.isOffer, CONST.offerStr);
    }

    /**
     * Debounces search. For each edit, onTextChanged runs before afterTextChanged, so it cancels
     * the pending timer before a new one is scheduled. For example, typing three letters quickly
     * creates three timers, and only the last one fires, 600 ms after the final key.
     */
    public final void addSearchTextWatcher() {
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(final Editable editable) {

                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // Runs on the timer's thread and reads the text at run time. Queries of
                        // two characters or fewer are dropped: "pi" sends nothing, while "piz"
                        // searches.
                        if (editable.toString().length() <= 2) {
                            return;
                        }

                        if (address == null) {
                            return;
                        }

                        if (!CommonFunctions.isNetworkAvailable(requireContext())) {
                            // A toast needs the main thread; this task runs on the timer's.
                            activity.runOnUiThread(() -> CommonFunctions.shortToast(activity, activity.getString(R.string.message_no_internet_connection)));
                            return;
                        }

                        // The result comes back through onSearchResult on the main thread.
                        Repository.getInstance(SearchFragment.this).search(editable.toString(),
                                String.valueOf(address.getLat()),
                                String.valueOf(address.getLng()));
                    }
                }, 600);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (searchTimer != null) {
                    searchTimer.cancel();
                }

                // Emptying the field by hand resets the screen the same way the close icon does.
                if (s.length() == 0) {
                    resetSearch();
                } else {
                    showClearIcon();
                }
            }
        });
    }

    /**
     * Fills the two horizontal icon rows. Categories go in a single row. Brands are split between
     * two rows only when there are more than eight of them.
     */
    public final void setupCategoryAdapters() {

        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(requireActivity());
        categoryLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoriesRecycler.setLayoutManager(categoryLayoutManager);

        categoriesRecycler.setAdapter(
                new CategoriesAdapter(requireActivity(), 1,
                        new ArrayList<>(categories),
                        null, "https://shop.example/uploads/"));
        // Swaps out the loading placeholder so the real adapter's items are shown.
        categoriesRecycler.hideShimmerAdapter();

        List<FilterPojo.Data> topBrands = new ArrayList<>();
        List<FilterPojo.Data> bottomBrands = null;

        // With ten brands, indices 0, 2, 4, 6 and 8 go to the top row and 1, 3, 5, 7 and 9 go to
        // the bottom row. With eight or fewer, all go to the top row and the bottom row stays
        // null.
        if (brands.size() > 8) { // split brands into two rows
            bottomBrands = new ArrayList<>();

            for (int i = 0; i < brands.size(); i++) {
                if (i % 2 == 0) {
                    topBrands.add(brands.get(i));
                } else {
                    bottomBrands.add(brands.get(i));
                }
            }
        } else {
            topBrands.addAll(brands);
        }

        LinearLayoutManager brandLayoutManager = new LinearLayoutManager(requireActivity());
        brandLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brandsRecycler.setLayoutManager(brandLayoutManager);

        brandsRecycler.setAdapter(
                new CategoriesAdapter(requireActivity(), 2,
                        topBrands, bottomBrands, "https://shop.example/uploads/"));
        brandsRecycler.hideShimmerAdapter();
    }

    /**
     * Called from onMapReady, so map is non-null here. It ends with onRefresh, which means in the
     * MainActivity case the first relevance load starts only once markers can be drawn.
     */
    public final void setupMapSettings() {

        // apply map style
        try {
            // If the style resource is missing, the exception is recorded and the map keeps its
            // default style.
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                    requireActivity(), R.raw.style_json));
        } catch (Resources.NotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setBuildingsEnabled(true);

        moveCameraToLocation();

        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        map.setInfoWindowAdapter(new RestaurantMapInfoWindowAdapter(requireActivity()));

        onRefresh();
    }

    /**
     * Does nothing once a map is held. Otherwise onMapReady receives the map later.
     */
    public final void loadMapAsync() {

        if (map == null) {
            // map not loaded, load it async
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Fits the camera to bounds with 123 dp of padding on each side. Without a map it only
     * initializes the Maps SDK and leaves the camera as it is. Any exception is recorded and
     * swallowed, so a failed move never stops the caller.
     */
    public final void moveCameraToBounds() {

        if (bounds == null) {
            return;
        }

        try {
            if (map != null) {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                        CommonFunctions.dpToPx(123)));
            } else {
                MapsInitializer.initialize(requireActivity());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Chooses the target in this order: the address if set, then the previous location if its
     * latitude is non-zero, and otherwise a fixed fallback coordinate with a "location not found"
     * toast. For example, with no address and a kept location at latitude 44.1, that location is
     * reused and no toast is shown.
     */
    public final void moveCameraToLocation() {

        if (address != null) {
            location = new LatLng(address.getLat(), address.getLng());
        } else if (location == null || location.latitude == 0) {
            location = new LatLng(43.84864, 18.35644);
            CommonFunctions.longToast(requireContext(), requireContext().getString(R.string.label_location_not_found));
        }

        try {
            if (map != null) {
                map.moveCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(location)
                                .zoom(15).build()));
            } else {
                MapsInitializer.initialize(requireActivity());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here is paired with unregistration in onDestroyView, so the @Subscribe
        // methods only run while the views they touch exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Stops a pending search from firing after the views are gone.
        if (searchTimer != null) searchTimer.cancel();
    }

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_search, container, false);
        activity = requireActivity();
        sessionManager = new SessionManager(requireContext());
        initViews(v);
        address = Address.create(sessionManager.getLastAddress());

        // Attached after initViews has found searchEditText, and before anything can change the
        // text.
        addSearchTextWatcher();

        restaurantAdapter = new SearchedRestaurantAdapter(requireActivity(), restaurants);

        LinearLayoutManager restaurantLayoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false);
        relevanceRecycler.setLayoutManager(restaurantLayoutManager);
        relevanceRecycler.setAdapter(restaurantAdapter);
        // Scrolling either list hides the soft keyboard.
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

        CoordinatorLayout.LayoutParams appBarLayoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior appBarLayoutBehaviour = new AppBarLayout.Behavior();

        // Returning false stops the user from dragging the app bar directly. It moves only with
        // the scrolling content or through setExpanded.
        appBarLayoutBehaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NotNull AppBarLayout appBarLayout) {
                return false;
            }
        });

        appBarLayoutParams.setBehavior(appBarLayoutBehaviour);

        // With MainActivity as host, the map is shown and loading waits for onMapReady. Any other
        // host gets no map, and the icon rows appear only when both argument lists are present.
        if (activity instanceof MainActivity) {
            mapLayout.setVisibility(View.VISIBLE);
            iconsLayout.setVisibility(View.GONE);
            loadMapAsync();
        } else {

            mapLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            if (getArguments() != null) {
                brands = getArguments().getParcelableArrayList("brands");
                categories = getArguments().getParcelableArrayList("categories");
                // Focuses the search field so typing can start at once.
                searchEditText.requestFocus();

                if (brands != null && categories != null) {
                    iconsLayout.setVisibility(View.VISIBLE);
                    setupCategoryAdapters();
                }
            }
        }

        // check if keyboard is open/closed for collapsing/expanding the app bar
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The keyboard height is taken as the root view height minus the bottom of the
                // visible frame. For example, a 2000 px root with a frame ending at 1200 gives 800
                // px, which is over 15% (300 px), so the keyboard counts as open.
                Rect r = new Rect();
                v.getWindowVisibleDisplayFrame(r);
                int screenHeight = v.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    if (!keyboardOpen) { // keyboard is opened
                        keyboardOpen = true;
                        collapseAppBar(true);
                    }
                } else if (keyboardOpen) { // keyboard is closed
                    keyboardOpen = false;
                    collapseAppBar(false);
                }
            }
        });

        // Reports a screen view to analytics each time the view is created.
        AnalyticsUtils.getInstance().sendScreenView("Pretraga");
        return v;
    }

    @Override
    public void onClick(View v) {
        // Only the close icon has a case, so clicks on the search icon do nothing.
        switch (v.getId()) {
            case R.id.img_close:
                resetSearch();
                break;
        }
    }

    /**
     * verticalOffset is 0 when the bar is fully expanded and -range when fully collapsed. For
     * example, range 400 and verticalOffset -100 give percentage 0.25 and map alpha 0.75. At full
     * collapse the map is hidden.
     * Visibility is changed only when it differs, since this runs on every scroll step.
     */
    public final void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        int range = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / range;
        float alpha = 1 - percentage;
        mapLayout.setAlpha(alpha);

        if (percentage >= 1.0F) {
            if (mapLayout.getVisibility() != View.GONE) {
                mapLayout.setVisibility(View.GONE);
            }
            return;
        }

        if (percentage < 1.0F) {
            if (mapLayout.getVisibility() != View.VISIBLE) {
                mapLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only a true argument acts, collapsing the bar with animation; false leaves the bar where it
     * is.
     */
    public void collapseAppBar(boolean collapse) {

        if (collapse) {
            appBarLayout.setExpanded(false, true);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The marker's tag is the Restaurant set in showRelevanceRestaurants. Its id is passed
        // through the static CONST.restaurant_id field, not as an Intent extra.
        CONST.restaurant_id = String.valueOf(((Restaurant) marker.getTag()).getId());
        Intent intent = new Intent(requireActivity(), RestaurantMenuListActivity.class);
        requireActivity().startActivity(intent);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        if (map != null) {
            setupMapSettings();
        }
    }

    /**
     * Centres the camera on a point shifted by map_dx and map_dy pixels from the marker, so the
     * marker ends up displaced from the centre by that amount in the opposite direction. Returning
     * true skips the map's default click handling, so the info window is opened here.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        int dx = getResources().getDimensionPixelSize(R.dimen.map_dx);
        int dy = getResources().getDimensionPixelSize(R.dimen.map_dy);
        Projection projection = map.getProjection();
        Point screenPosition = projection.toScreenLocation(marker.getPosition());
        screenPosition.offset(dx, dy);
        LatLng newLatLng = projection.fromScreenLocation(screenPosition);
        map.animateCamera(CameraUpdateFactory.newLatLng(newLatLng));
        marker.showInfoWindow();
        return true;
    }

    /**
     * Clears both lists and notifies the adapters before reloading, so stale rows are never shown
     * during the request. The progress bar, shown when the request is sent, is hidden by
     * showRelevanceRestaurants.
     */
    @Override
    public void onRefresh() {

        // The filter values are written again on every refresh.
        addFilterParams();

        restaurants.clear();
        results.clear();

        if (restaurantAdapter != null) {
            restaurantAdapter.notifyDataSetChanged();
        }

        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }

        // Without an address, the lists are left empty and no request is made.
        if (address != null) { // load relevance restaurants

            loadRelevanceRestaurants();
        }
    }

    /**
     * A newly chosen address replaces the current one and triggers a full reload. The camera then
     * moves to the new markers once the response arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressSelected(OnSelectAddress onSelectAddress) {

        address = Address.create(onSelectAddress.getData());
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRelevanceRestaurantsFetch(Events.RelevanceRestaurantsResponse response) {

        // Responses whose caller is not TAG are ignored, so a relevance load from another caller
        // does not change this screen.
        if (response.getCaller().equals(TAG)) {
            showRelevanceRestaurants(response.isSuccess(),
                    ((RelevanceHotelPojo) response.getResponse()).getRestaurants(),
                    true);
        }
    }

    /**
     * Not filtered by caller. It passes false for shouldMoveCamera, so search results never change
     * the map or its markers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchResult(SearchResponse response) {

        showSearchResults(response.getRestaurants(), response.getResults(), false);
    }

    /**
     * Replaces the contents of both lists with a relevance response and redraws the map. Only
     * restaurants that are open get markers, although every returned restaurant is listed. On
     * failure, the lists stay empty and the map stays cleared.
     */
    public final void showRelevanceRestaurants(boolean isSuccess, List<Restaurant> restaurants, boolean shouldMoveCamera) {

        progressBar.setVisibility(View.GONE);

        this.restaurants.clear();
        results.clear();

        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }

        if (map != null) {
            // Removes the previous markers before the new ones are added.
            map.clear();
        }

        boolean modified = false;

        if (isSuccess) {
            // Latitude and longitude strings are parsed with Double.parseDouble, so a non-numeric
            // value throws NumberFormatException.
            this.restaurants.addAll(restaurants);

            if (shouldMoveCamera && this.restaurants.size() > 0) {

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (Restaurant restaurant : this.restaurants) {
                    if (map != null && restaurant.isOpen()) {
                        Marker marker = map.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromBitmap(CommonFunctions
                                        .drawableToBitmap(requireContext(),
                                                restaurant.isOpen()
                                                        ? R.drawable.map_marker
                                                        : R.drawable.map_marker_grey)))
                                .position(new LatLng(Double.parseDouble(restaurant.getLatitude()),
                                        Double.parseDouble(restaurant.getLongitude())))
                                .snippet(restaurant.getAddress())
                                .title(restaurant.getName()));

                        marker.setTag(restaurant);
                        builder.include(marker.getPosition());
                        modified = true;
                    }
                }

                // The bounds builder is only built when at least one marker was added, because
                // building it with no points throws.
                if (map != null && modified) {
                    bounds = builder.build();
                    moveCameraToBounds();
                }
            }
        }

        // The search adapter was notified right after results was cleared. This adapter is
        // notified now that restaurants has been refilled.
        restaurantAdapter.notifyDataSetChanged();

        relevanceRecycler.setVisibility(View.VISIBLE);
        searchRecycler.setVisibility(View.GONE);
        iconsLayout.setVisibility(View.GONE);
    }

    /**
     * Shows search results in place of the relevance list. A new SearchAdapter is made on every
     * response, bound to the same two lists, with the trimmed query for highlighting. The camera
     * branch reads map without a null check, so it needs a loaded map; onSearchResult passes false
     * and never reaches it.
     */
    public final void showSearchResults(List<Restaurant> restaurants, List<SearchResponse.Result> results, boolean shouldMoveCamera) {

        progressBar.setVisibility(View.GONE);

        this.restaurants.clear();
        this.results.clear();
        // Notifies the relevance adapter right after clearing, before the shared restaurants list
        // is refilled with search rows.
        restaurantAdapter.notifyDataSetChanged();

        this.restaurants.addAll(restaurants);
        this.results.addAll(results);

        searchAdapter = new SearchAdapter(requireActivity(), this.restaurants, this.results);
        searchAdapter.setQuery(searchEditText.getText().toString().trim());
        searchRecycler.setAdapter(searchAdapter);

        if (shouldMoveCamera && this.restaurants.size() > 0) {

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (Restaurant restaurant : this.restaurants) {
                Marker marker = map.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(CommonFunctions
                                .drawableToBitmap(requireContext(), restaurant.isOpen()
                                        ? R.drawable.map_marker
                                        : R.drawable.map_marker_grey)))
                        .position(new LatLng(Double.parseDouble(restaurant.getLatitude()),
                                Double.parseDouble(restaurant.getLongitude())))
                        .snippet(restaurant.getAddress())
                        .title(restaurant.getName()));

                marker.setTag(restaurant);
                builder.include(marker.getPosition());
            }

            bounds = builder.build();
            moveCameraToBounds();
        }

        relevanceRecycler.setVisibility(View.GONE);
        searchRecycler.setVisibility(View.VISIBLE);
        iconsLayout.setVisibility(View.GONE);
    }

    public final void showClearIcon() {
        searchImage.setVisibility(View.GONE);
        closeImage.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the query and swaps the close icon back to the search icon. With MainActivity as host
     * it shows the map again and reloads relevance results. Otherwise it empties both lists and
     * returns to the icon rows.
     */
    public final void resetSearch() {
        searchEditText.getText().clear();
        searchImage.setVisibility(View.VISIBLE);
        closeImage.setVisibility(View.GONE);

        if (activity instanceof MainActivity) {

            mapLayout.setVisibility(View.VISIBLE);
            iconsLayout.setVisibility(View.GONE);
            onRefresh();
        } else {
            restaurants.clear();
            results.clear();

            if (restaurantAdapter != null) {
                restaurantAdapter.notifyDataSetChanged();
            }

            if (searchAdapter != null) {
                searchAdapter.notifyDataSetChanged();
            }

            mapLayout.setVisibility(View.GONE);
            iconsLayout.setVisibility(View.VISIBLE);
        }
    }
}

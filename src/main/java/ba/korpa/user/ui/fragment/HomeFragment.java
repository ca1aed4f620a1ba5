/*
 * Shows one home tab, either restaurants or stores depending on the homeType argument. It shows
 * the delivery address, a paged relevance list, a header loaded from the server, and a pager of
 * the user's current orders. reloadHome is the central entry point: it resets the adapter and
 * filters, then starts the header request and page 1 of the list. The list arrives later as an
 * EventBus event, and selecting an address also arrives as an event. The resumed, wasResumedOnce
 * and needsReload flags decide whether a reload runs at once or waits for onResume. Lifecycle
 * order matters: onCreateView binds the views, and onActivityCreated creates apiInterface,
 * sessionManager and the adapter that every later method uses.
 */
package ba.korpa.user.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.Events;
import ba.korpa.user.Common.LocaleUtils;
import ba.korpa.user.Common.NotifUtils;
import ba.korpa.user.Common.Repository;
import ba.korpa.user.Common.SessionManager;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Common.activities.BaseFragment;
import ba.korpa.user.Common.callBacks.OnUserInteractionListener;
import ba.korpa.user.Common.locationCheck.PermissionsDeniedEvent;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.Address;
import ba.korpa.user.Models.CurrentOrderPojo;
import ba.korpa.user.Models.FilterPojo;
import ba.korpa.user.Models.HomeHeaderResponseV2;
import ba.korpa.user.Models.OnRequestIdFetch;
import ba.korpa.user.Models.OnSelectAddress;
import ba.korpa.user.Models.PushNotification;
import ba.korpa.user.Models.RelevanceHotelPojo;
import ba.korpa.user.Models.Restaurant;
import ba.korpa.user.R;
import ba.korpa.user.ui.AddressActivity;
import ba.korpa.user.ui.LeaveFeedbackActivity;
import ba.korpa.user.ui.MainActivity;
import ba.korpa.user.ui.SearchActivity;
import ba.korpa.user.ui.TrackingActivity;
import ba.korpa.user.ui.adapter.CurrentOrdersAdapter;
import ba.korpa.user.ui.adapter.HomeFragmentAdapter;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.relex.circleindicator.CircleIndicator3;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment for one home tab that answers adapter callbacks through OnUserInteractionListener and
 * pull-to-refresh through OnRefreshListener. It registers on the default EventBus in
 * onActivityCreated and unregisters in onDestroy, so every event handler here can run whenever the
 * fragment instance exists, including while it is paused.
 */
public class HomeFragment extends BaseFragment
        implements OnUserInteractionListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Tab types passed to newInstance; the chosen value is also sent to the server as the category
     * parameter and appended to TAG to tag list responses.
     */
    public static final int RESTAURANTS = 0;
    public static final int STORES      = 1;

    private static final String TAG = "HomeFragment";
    /**
     * Argument key under which newInstance stores the tab type; onCreateView reads it back and
     * falls back to RESTAURANTS.
     */
    public static final String HOME_TYPE = "HOME_TYPE";

    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout       addressLayout;
    private LinearLayout       showcaseLayout;
    private LinearLayout       serviceUnavailableLayout;
    private LinearLayout       availableCitiesLayout;
    private AppCompatTextView  deliveryAddressText;
    private AppCompatTextView  distanceInfo;
    private AppCompatTextView  premiumBadge;
    private AppCompatEditText  searchEditText;
    private AppCompatImageView searchImage;

    private MaterialButton checkTuzlaButton;
    private MaterialButton checkMostarButton;
    private MaterialButton checkSarajevoButton;
    private MaterialButton checkMyLocationButton;
    private MaterialButton checkZenicaButton;
    private MaterialButton checkBanjaLukaButton;
    private MaterialButton checkSkopjeButton;

    private RelativeLayout currentOrdersLayout;
    private ViewPager2 currentOrdersPager;
    private CircleIndicator3 currentOrdersIndicator;

    /**
     * True only between onResume and onPause; it gates toasts, immediate reloads and screen
     * launches so nothing pops up for a tab that is not showing.
     */
    private boolean resumed;
    /**
     * Set at the end of the first onResume; until then the restaurants tab does not reload on
     * resume, and permission-denied events are ignored.
     */
    private boolean wasResumedOnce;
    /**
     * Starts true so the first eligible onResume loads data; reloadHome clears it, and an address
     * selected while paused sets it again.
     */
    private boolean needsReload = true;
    /**
     * Guards getCurrentOrdersStatus against overlapping requests; set before enqueueing and
     * cleared on response or failure.
     */
    private boolean ordersLoading;
    /**
     * Ensures the feedback screen is launched at most once until it returns RESULT_OK in
     * onActivityResult.
     */
    private boolean feedbackPending;

    /**
     * Last page requested; buildFilterParams resets it to 0 and loadRelevanceRestaurants
     * increments before each request, so a reload always asks for page 1.
     */
    private int page = 0;

    private int homeType;

    private ShimmerRecyclerView recyclerView;
    private APIInterface apiInterface;
    private SessionManager sessionManager;
    private Address selectedAddress;

    /**
     * Milliseconds to wait before the next automatic refresh after a host-resolution failure of
     * the header request.
     */
    private long retryDelay = 0;

    /**
     * The same list instance is handed to HomeFragmentAdapter, so adding to or clearing it here,
     * then notifying, is how rows reach the screen.
     */
    private final List<Restaurant> restaurants = new ArrayList<>();
    /**
     * Query parameters for the relevance list, rebuilt by buildFilterParams on every reload and
     * reused unchanged for later pages.
     */
    private final HashMap<String, String> filterParams = new HashMap<>();
    /**
     * Ids of categories marked selected in the adapter, collected by buildFilterParams and sent
     * with each list request.
     */
    private final ArrayList<String> selectedCategoryIds = new ArrayList<>();
    /**
     * Brands and categories from the last successful header response, passed as parcelable lists
     * to SearchActivity when the search field is tapped.
     */
    private final ArrayList<FilterPojo.Data> brands = new ArrayList<>();
    private final ArrayList<FilterPojo.Data> categories = new ArrayList<>();
    private final List<CurrentOrderPojo.OrderStatus> orderStatuses = new ArrayList<>();
    private HomeFragmentAdapter adapter;

    /**
     * Creates a tab with its type stored in the arguments, so the type survives the fragment being
     * recreated by the system.
     */
    public static HomeFragment newInstance(int homeType) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(HOME_TYPE, homeType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only inflates and binds views and reads the tab type; network objects and listeners are set
     * up later in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews(view);
        // Without arguments homeType keeps its default of 0, which equals RESTAURANTS.
        if (getArguments() != null) {
            homeType = getArguments().getInt(HOME_TYPE, RESTAURANTS);
        }
        return view;
    }

    /**
     * Looks up every view this fragment touches once, so the rest of the class can use the fields
     * directly.
     */
    private void bindViews(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        addressLayout = view.findViewById(R.id.address_layout);
        deliveryAddressText = view.findViewById(R.id.delivery_address_txt);
        searchImage = view.findViewById(R.id.search_img);
        premiumBadge = view.findViewById(R.id.premium_badge);
        searchEditText = view.findViewById(R.id.search_bar_edit_text);
        recyclerView = view.findViewById(R.id.recycler_view);
        distanceInfo = view.findViewById(R.id.distance_info);
        serviceUnavailableLayout = view.findViewById(R.id.delivery_service_not_available_layout);
        availableCitiesLayout = view.findViewById(R.id.delivery_service_available_cities_layout);
        checkSarajevoButton = view.findViewById(R.id.delivery_service_check_sarajevo);
        checkMostarButton = view.findViewById(R.id.delivery_service_check_mostar);
        checkTuzlaButton = view.findViewById(R.id.delivery_service_check_tuzla);
        checkZenicaButton = view.findViewById(R.id.delivery_service_check_zenica);
        checkBanjaLukaButton = view.findViewById(R.id.delivery_service_check_banjaluka);
        checkSkopjeButton = view.findViewById(R.id.delivery_service_check_skopje);
        checkMyLocationButton = view.findViewById(R.id.delivery_service_check_my_location);
        currentOrdersPager = view.findViewById(R.id.current_orders_view_pager);
        currentOrdersIndicator = view.findViewById(R.id.current_orders_page_indicator);
        currentOrdersLayout = view.findViewById(R.id.current_orders_layout);
        showcaseLayout = view.findViewById(R.id.showcase);
    }

    /**
     * Full reset of the tab for the current address: restores the address, shows the list, clears
     * adapter header data, then starts both the header and page-1 list requests. Callers include
     * onRefresh, onResume, and onAddressSelected when resumed.
     */
    private void reloadHome() {
        // If no saved address can be rebuilt, a blank address with coordinates 0, 0 is used, so
        // later requests never see a null selectedAddress.
        selectedAddress = Address.create(sessionManager.getLastAddress());
        if (selectedAddress == null) {
            selectedAddress = new Address();
            selectedAddress.setAddress("");
            selectedAddress.setLandmark("");
            selectedAddress.setLat(0);
            selectedAddress.setLng(0);
        }

        deliveryAddressText.setText(selectedAddress.getFullAddress());
        recyclerView.setVisibility(View.VISIBLE);
        serviceUnavailableLayout.setVisibility(View.GONE);

        // The adapter normally already exists from onActivityCreated; the branch that creates it
        // here keeps buildFilterParams from failing on a null adapter.
        if (adapter == null) {
            adapter = new HomeFragmentAdapter(requireActivity(), restaurants, this, homeType);
        } else {
            // Cleared before the new header arrives, so data for an old address is not shown while
            // the requests run.
            adapter.getHeaderData().clear();
            adapter.getCategories().clear();
            adapter.setNearMeSlider(null);
            adapter.notifyDataSetChanged();
        }

        // Cleared before the requests start, so an address event that arrives during the reload
        // can set it again for the next onResume.
        needsReload = false;

        // Must run before loadRelevanceRestaurants because it resets page to 0 and fills the
        // filters that request sends.
        buildFilterParams();
        getHomeHeaderData();
        loadRelevanceRestaurants();
    }

    /**
     * Resets paging and rebuilds the fixed filters plus the selected-category list from the
     * adapter's current categories; it needs a non-null adapter.
     */
    private void buildFilterParams() {
        page = 0;
        filterParams.clear();
        selectedCategoryIds.clear();

        filterParams.put(CONST.Params.isPureVeg, CONST.pureVegStr); // For Veg Selection
        filterParams.put(CONST.Params.isOffer, CONST.offerStr);
        filterParams.put(CONST.Params.category, String.valueOf(homeType));

        // Only categories whose getIsSelect is true are sent; their ids are converted to strings
        // for the request.
        for (int index = 0; index < adapter.getCategories().size(); index++) {
            if (adapter.getCategories().get(index).getIsSelect()) {
                selectedCategoryIds.add(String.valueOf(adapter.getCategories().get(index).getId()));
            }
        }
    }

    /**
     * Requests the next page of relevance restaurants through Repository; the result comes back as
     * a RelevanceRestaurantsResponse event handled in onRelevanceRestaurantsFetch. For example,
     * after a reload page goes from 0 to 1, and each onLoadMore then asks for 2, 3 and so on with
     * the same filters and coordinates.
     */
    private void loadRelevanceRestaurants() {
        if (!isAdded()) return;

        if (CommonFunctions.isNetworkAvailable(requireContext())) {
            // Incremented before the request, so if the network check fails no page number is used
            // up.
            page++;
            Repository repository = Repository.getInstance(this);
            // Both tabs receive every answer, so each tags its requests with its own type.
            Repository.currentClassName = TAG + homeType;
            repository.fetchRelevanceRestaurants(
                    filterParams,
                    selectedCategoryIds,
                    null,
                    page,
                    String.valueOf(selectedAddress.getLat()),
                    String.valueOf(selectedAddress.getLng()),
                    sessionManager.getHeader());
        } else if (resumed) {
            // Offline while paused, nothing happens and page is unchanged; only a visible tab
            // shows the toast.
            CommonFunctions.shortToast(
                    requireContext(), requireContext().getString(R.string.message_no_internet_connection));
        }
    }

    /**
     * Fetches the logged-in user's active orders and fills the orders pager. Depending on state,
     * it can also show a one-time showcase overlay, open the feedback screen, or open tracking for
     * a request id handed over by MainActivity.
     */
    public void getCurrentOrdersStatus() {
        if (!isAdded()) return;

        if (!CommonFunctions.isNetworkAvailable(requireContext())) {
            if (resumed) {
                CommonFunctions.shortToast(
                        requireContext(), requireContext().getString(R.string.message_no_internet_connection));
            }
            return;
        }

        // Skips the call when the activity is gone, when a request is already in flight, or when
        // no user is logged in, so guests never hit this endpoint.
        if (requireActivity().isDestroyed() || ordersLoading || !sessionManager.isLoggedIn()) return;

        // Set only after every early return, so a skipped call never leaves the flag stuck on.
        ordersLoading = true;
        apiInterface.getCurrentOrderStatus(sessionManager.getHeader())
                    .enqueue(new Callback<CurrentOrderPojo>() {
                        @Override
                        public void onResponse(Call<CurrentOrderPojo> call, Response<CurrentOrderPojo> response) {
                            // Skips all view updates once the fragment is detached from its
                            // activity.
                            if (isDetached()) return;

                            // Any exception while updating views is routed to onFailure, which
                            // hides the orders layout and records the exception.
                            try {
                                if (response.code() == 200) {
                                    CurrentOrderPojo responsePojo = response.body();

                                    // A response that is missing, has a false status, or has an
                                    // empty order list hides the orders layout instead.
                                    if (responsePojo != null
                                            && responsePojo.getStatus()
                                            && !responsePojo.getOrderStatus().isEmpty()) {
                                        orderStatuses.clear();
                                        orderStatuses.addAll(responsePojo.getOrderStatus());
                                        currentOrdersPager.setAdapter(
                                                new CurrentOrdersAdapter(requireContext(), orderStatuses));
                                        currentOrdersIndicator.setViewPager(currentOrdersPager);
                                        currentOrdersLayout.setVisibility(View.VISIBLE);

                                        // The first time orders are shown, the overlay appears and
                                        // no redirect or feedback launch happens; tapping it hides
                                        // it and stores the seen flag, so later calls take the
                                        // else branch.
                                        if (!PreferenceManager.getDefaultSharedPreferences(requireContext())
                                                              .getBoolean("ORDER_STATUS_SHOWCASE_SEEN", false)) {
                                            showcaseLayout.setVisibility(View.VISIBLE);
                                            // The stored preference is what stops this overlay
                                            // from appearing again.
                                            showcaseLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    showcaseLayout.setVisibility(View.GONE);
                                                    PreferenceManager.getDefaultSharedPreferences(requireContext())
                                                                     .edit()
                                                                     .putBoolean("ORDER_STATUS_SHOWCASE_SEEN", true)
                                                                     .apply();
                                                }
                                            });
                                        } else if (resumed) {
                                            // takeRedirectRequestId is read once per call, even if
                                            // no order matches it.
                                            String trackingRequestId =
                                                    ((MainActivity) requireActivity()).takeRedirectRequestId();
                                            // Stops at the first screen it launches, so one
                                            // response opens at most one activity. An order with
                                            // status 7 while feedbackPending is already true is
                                            // passed over, and the loop goes on to the next order.
                                            for (CurrentOrderPojo.OrderStatus orderStatus : orderStatuses) {
                                                if ("7".equals(String.valueOf(orderStatus.getStatus()))) {
                                                    // Launched with request code 11, which
                                                    // onActivityResult matches to clear feedbackPending
                                                    // and fetch the orders again.
                                                    if (!feedbackPending) {
                                                        feedbackPending = true;
                                                        startActivityForResult(
                                                                LeaveFeedbackActivity.getLaunchIntent(
                                                                        requireContext(),
                                                                        orderStatus.getRequestId()),
                                                                11);
                                                        break;
                                                    }
                                                } else if (!TextUtils.isEmpty(trackingRequestId)
                                                           && String.valueOf(orderStatus.getRequestId())
                                                                    .equals(trackingRequestId)) {
                                                    // Opens tracking only when the order's request id,
                                                    // as a string, equals the handed-over id, and passes
                                                    // that order's item list along.
                                                    Intent intent =
                                                            new Intent(requireContext(), TrackingActivity.class);
                                                    intent.putExtra(CONST.Params.request_id, trackingRequestId);
                                                    intent.putParcelableArrayListExtra("LIST",
                                                                                       orderStatus.getItem_list());
                                                    startActivity(intent);
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        currentOrdersLayout.setVisibility(View.GONE);
                                    }
                                } else if (response.code() == 401) {
                                    // A 401 logs the user out and leaves the orders layout as it
                                    // was.
                                    sessionManager.logoutUser();
                                } else {
                                    currentOrdersLayout.setVisibility(View.GONE);
                                }
                            } catch (Exception exception) {
                                // Calls the callback's own onFailure, so the view cleanup and flag
                                // reset there also apply to exceptions thrown while handling a
                                // response.
                                this.onFailure(call, exception);
                            }

                            // Reached after every non-exception path, including the 401 branch, so
                            // the next call is allowed again.
                            ordersLoading = false;
                        }

                        // Network failures and exceptions raised while handling a response end
                        // here: the pager is hidden and the error is sent to Crashlytics.
                        @Override
                        public void onFailure(Call<CurrentOrderPojo> call, Throwable throwable) {
                            ordersLoading = false;
                            currentOrdersLayout.setVisibility(View.GONE);
                            FirebaseCrashlytics.getInstance().recordException(throwable);
                            throwable.printStackTrace();
                        }
                    });
    }

    /**
     * Loads the header for the current address and tab type. The result can switch the app
     * language, update the global premium flags and search filters, and then show either the city
     * picker or the header rows with update and notification dialogs.
     */
    public void getHomeHeaderData() {
        if (!isAdded()) return;

        if (!CommonFunctions.isNetworkAvailable(requireContext())) {
            if (resumed) {
                CommonFunctions.shortToast(
                        requireContext(), requireContext().getString(R.string.message_no_internet_connection));
            }
            return;
        }

        // Coordinates come from selectedAddress, so this method must run after reloadHome has made
        // selectedAddress non-null.
        HashMap<String, String> params = new HashMap<>();
        params.put(CONST.Params.lat, String.valueOf(selectedAddress.getLat()));
        params.put(CONST.Params.lng, String.valueOf(selectedAddress.getLng()));
        params.put(CONST.Params.category, String.valueOf(homeType));

        apiInterface.getHomeHeaderDataV3(params, sessionManager.getHeader()).enqueue(new Callback<HomeHeaderResponseV2>() {
            @Override
            public void onResponse(Call<HomeHeaderResponseV2> call, Response<HomeHeaderResponseV2> response) {
                // Any HTTP answer, even an error code, ends a run of host-resolution failures, so
                // the retry delay starts again at 1 s next time.
                retryDelay = 0;
                if (response.code() == 200) {
                    try {
                        HomeHeaderResponseV2 responsePojo = response.body();
                        // A null body throws here, and the catch passes that to onFailure like any
                        // other exception.
                        if (responsePojo.isStatus()) {
                            String curLang = sessionManager.getLanguage();
                            String incomingLang = LocaleUtils.formatLang(responsePojo.getLang());
                            // When the server's language differs from the stored one, the new
                            // language is saved and the activity is recreated with a
                            // MainActivity.TAG extra on its intent. The early return skips the
                            // rest, since the recreated screen will load the header again.
                            if (!curLang.equals(incomingLang)) {
                                sessionManager.setLanguage(incomingLang);
                                requireActivity().getIntent().putExtra(MainActivity.TAG, MainActivity.TAG);
                                requireActivity().recreate();
                                return;
                            }

                            // Stored in static CONST fields, so every screen reading them sees the
                            // latest header's values, not just this tab.
                            CONST.showPremium = responsePojo.isShowPremium();
                            CONST.isPremium = responsePojo.isPremium();
                            premiumBadge.setVisibility(CONST.isPremium ? View.VISIBLE : View.GONE);

                            // Get the brands
                            if (responsePojo.getBrands() != null) {
                                brands.clear();
                                brands.addAll(responsePojo.getBrands());
                            }
                            // Get the filters
                            if (responsePojo.getCategories() != null) {
                                categories.clear();
                                categories.addAll(responsePojo.getCategories());
                            }

                            // When the server asks for the city list, the restaurant list is
                            // replaced by the city picker and the header rows are not set.
                            if (responsePojo.isShowCityList()) {
                                showAvailableCities(responsePojo.getCityList());
                            } else {
                                showUpdateDialog(responsePojo.getAppVersion());
                                showPendingNotification();
                                adapter.setHeaderData(responsePojo);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // A false status shows the unavailable layout with the built-in city
                            // buttons, because a null list is passed.
                            showAvailableCities(null);
                        }
                    } catch (Exception e) {
                        // Parsing or view errors go through onFailure, which retries only when the
                        // message mentions host resolution.
                        onFailure(call, e);
                    }
                } else if (response.code() == 401) {
                    // A 401 logs out; other non-200 codes are neither shown nor retried.
                    sessionManager.logoutUser();
                }
            }

            @Override
            public void onFailure(Call<HomeHeaderResponseV2> call, Throwable throwable) {
                // Each consecutive DNS failure waits 1000 ms longer than the last one (1 s, then 2
                // s, then 3 s) before refreshing again, posted so that the main thread is not
                // blocked. onResponse resets the delay to 0, so only an unbroken run of failures
                // grows it. Any other failure is only recorded and not retried.
                if (throwable.getMessage() != null
                    && throwable.getMessage().contains("Unable to resolve host")) {
                    retryDelay = retryDelay + 1000;
                    swipeRefreshLayout.postDelayed(HomeFragment.this::onRefresh, retryDelay);
                }
                FirebaseCrashlytics.getInstance().recordException(throwable);
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Shows a blocking update dialog when the server's appVersion exceeds 94. Both buttons finish
     * the activity, and the positive button first opens the store page in a viewer.
     */
    private void showUpdateDialog(int appVersion) {
        // Newer app version on the store than this build
        if (appVersion > 94) {
            ((BaseActivity) requireActivity()).showAlertDialog(requireContext().getString(R.string.label_update_app),
                    getString(R.string.message_update_app),
                    getString(R.string.label_update),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // startActivity is called before finish, so the store page opens while
                            // this activity closes.
                            requireActivity().startActivity(new Intent(Intent.ACTION_VIEW).setData(
                                    Uri.parse("https://play.google.com/store/apps/details?id=ba.korpa.user")));
                            requireActivity().finish();
                        }
                    },
                    getString(R.string.label_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancelling also finishes the activity, so the user cannot go on
                            // without updating.
                            requireActivity().finish();
                        }
                    });
        }
    }

    /**
     * Shows a notification saved earlier as JSON under "other_notification", once, then clears the
     * preference.
     */
    private void showPendingNotification() {
        // Empty string is the default, so with nothing stored the method does nothing.
        String json = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("other_notification", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                PushNotification pushNotification = CommonFunctions.fromJson(json, PushNotification.class);
                // A parsed notification with an empty title or message is neither shown nor
                // cleared, so it stays stored for the next header load.
                if (pushNotification != null
                        && !TextUtils.isEmpty(pushNotification.title)
                        && !TextUtils.isEmpty(pushNotification.message)) {
                    ((BaseActivity) requireActivity()).showAlertDialog(
                            pushNotification.title, pushNotification.message, getString(R.string.label_ok), null, null, null);

                    // Clearing after the dialog is shown keeps the same notification from
                    // appearing on every reload.
                    PreferenceManager
                            .getDefaultSharedPreferences(requireContext())
                            .edit()
                            .putString("other_notification", "")
                            .apply();
                }
            } catch (Exception exception) {
                // The raw JSON is logged next to the exception, which helps tell what could not be
                // parsed.
                FirebaseCrashlytics.getInstance().log(String.format("json [%s]", json));
                FirebaseCrashlytics.getInstance().recordException(exception);
                exception.printStackTrace();
            }
        }
    }

    /**
     * Sets up everything that needs the activity: event registration, the API client, the session,
     * click listeners, the adapter and the scroll listener. It does not load data; loading starts
     * from onResume, refresh or address events.
     */
    @Override @SuppressLint("NewApi")
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive while the fragment
        // is paused and are handled through the resumed and needsReload flags.
        EventBus.getDefault().register(this);
        // Both objects are used by nearly every method below, so they must exist before any reload
        // or orders request runs.
        apiInterface = APIClient.getApiClient().create(APIInterface.class);
        sessionManager = new SessionManager(requireContext());

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.main_color, R.color.grey_dark);

        // Both the address row and the my-location city button open AddressActivity; the chosen
        // address comes back as an OnSelectAddress event.
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(requireActivity(), AddressActivity.class));
            }
        });

        // The search icon asks MainActivity to show its search fragment; in any other host
        // activity the tap does nothing.
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (requireActivity() instanceof MainActivity) {
                    ((MainActivity) requireActivity()).showSearchFragment();
                }
            }
        });

        // The search field opens SearchActivity with the latest brands and categories; before any
        // header arrives these lists are empty.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireActivity(), SearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("brands", HomeFragment.this.brands);
                bundle.putParcelableArrayList("categories", HomeFragment.this.categories);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Created against the shared restaurants list and this fragment as listener; reloadHome
        // reuses this instance.
        adapter = new HomeFragmentAdapter(requireActivity(), restaurants, this, homeType);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setAdapter(adapter);
        // Updates the floating distance label from the first visible row on every scroll.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getChildCount() > 0) {
                    try {
                        // Assumes the list uses the LinearLayoutManager set just above; a cast
                        // failure or index error is caught and recorded.
                        int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        // Row 0 has no restaurant of its own, so the restaurant index is pos - 1
                        // and the label is hidden while row 0 is the top row.
                        if (pos > 0 && !restaurants.isEmpty()) {
                            distanceInfo.setVisibility(View.VISIBLE);
                            double distance = restaurants.get(pos - 1).getDistance();
                            // Examples: a distance of 0.4 shows "<1 km", 12.3 shows "10+ km", and
                            // 4.6 is rounded by Math.round to 5 and shows "5 km"; exactly 1 or 10
                            // falls through to the rounded form.
                            if (distance < 1) {
                                distanceInfo.setText("<1 km");
                                return;
                            } else if (distance > 10) {
                                distanceInfo.setText("10+ km");
                                return;
                            }

                            distanceInfo.setText(String.format("%s km", Math.round(distance)));
                        } else {
                            distanceInfo.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            }
        });

        // Sends one screen-view analytics event each time the activity is created.
        AnalyticsUtils.getInstance().sendScreenView("Početna");
    }

    /**
     * Handles the return from LeaveFeedbackActivity; a cancelled or failed result leaves
     * feedbackPending true, so no further feedback screen opens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            feedbackPending = false;
            getCurrentOrdersStatus();
        }
    }

    /**
     * Receives every address chosen in the app, including those posted by this class's city
     * buttons. It updates the label now and either reloads at once or defers the reload until the
     * tab is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressSelected(OnSelectAddress onSelectAddress) {
        // Data that cannot be rebuilt into an Address leaves selectedAddress null and the label
        // empty; reloadHome then falls back to the saved last address.
        selectedAddress = Address.create(onSelectAddress.getData());
        if (selectedAddress != null) {
            deliveryAddressText.setText(selectedAddress.getFullAddress());
        } else {
            deliveryAddressText.setText("");
        }

        // A paused tab only marks itself dirty, and onResume performs the reload once it becomes
        // visible.
        if (resumed) {
            reloadHome();
        } else {
            needsReload = true;
        }
    }

    /**
     * Unregistering here matches the registration in onActivityCreated, and the adapter's timers
     * are stopped so they do not outlive the fragment.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (adapter != null) adapter.cancelTimers();
    }

    /**
     * Adapter callback that asks for the next page; it recovers the address from the session if
     * needed and does nothing when none can be built.
     */
    @Override public void onLoadMore() {
        if (selectedAddress == null) {
            selectedAddress = Address.create(sessionManager.getLastAddress());
        }
        if (selectedAddress != null) {
            loadRelevanceRestaurants();
        }
    }

    /**
     * Priority 2 makes this subscriber run before lower-priority ones, which matters because it
     * may cancel further delivery of the event.
     */
    @Subscribe(priority = 2)
    public void onNewPushNotif(PushNotification pushNotification) {
        if ((pushNotification.type.equals("order_status") || pushNotification.type.equals("cancel_order"))
                && pushNotification.type.equals("order_status")) {
            EventBus.getDefault().cancelEventDelivery(pushNotification);
        }

        // A paused tab ignores the notification; onResume fetches order status anyway.
        if (resumed) {
            getCurrentOrdersStatus();
        }
    }

    /**
     * Clears resumed so background event handlers stop launching screens or toasts, and saves
     * notification counts.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        NotifUtils.saveNotifCounts();
    }

    /**
     * When location permission is refused after the first resume, the last saved address is posted
     * again as a selection, which reloads the tab for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionsDenied(PermissionsDeniedEvent permissionsDeniedEvent) {
        if (wasResumedOnce) {
            Address address = Address.create(sessionManager.getLastAddress());
            EventBus.getDefault().post(new OnSelectAddress(CommonFunctions.toJson(address)));
        }
    }

    /**
     * Pull-to-refresh and the DNS retry both land here: orders status and a full reload run
     * together.
     */
    @Override
    public void onRefresh() {
        getCurrentOrdersStatus();
        reloadHome();
    }

    /**
     * Receives relevance-list results from Repository for both tabs; the refresh spinner is
     * stopped for any response, but only responses whose caller matches this tab's TAG plus
     * homeType change the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRelevanceRestaurantsFetch(Events.RelevanceRestaurantsResponse relevanceRestaurantsResponse) {
        swipeRefreshLayout.setRefreshing(false);

        if (relevanceRestaurantsResponse.getCaller().equals(TAG + homeType)) {
            try {
                // Page 1 means a fresh reload, so old rows are dropped even when the request
                // failed and nothing is added.
                if (page == 1) {
                    restaurants.clear();
                }

                if (relevanceRestaurantsResponse.isSuccess()) {
                    RelevanceHotelPojo responsePojo = (RelevanceHotelPojo) relevanceRestaurantsResponse.getResponse();
                    restaurants.addAll(responsePojo.getRestaurants());
                }
                // A failed page turns off the load-more row, so paging stops until the next
                // reload.
                adapter.setMoreRestaurantsAvailable(relevanceRestaurantsResponse.isSuccess());
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Reacts to a request-id update: with no orders loaded and a status that is empty or "-1", the
     * orders layout is hidden without a network call; otherwise the orders are fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestIdFetch(OnRequestIdFetch onRequestIdFetch) {
        String status = onRequestIdFetch.getStatus();
        try {
            if (orderStatuses.size() == 0
                && (TextUtils.isEmpty(status) || "-1".equals(status))) {
                currentOrdersLayout.setVisibility(View.GONE);
                return;
            }

            getCurrentOrdersStatus();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
        }
    }

    /**
     * Marks the tab visible, hides a leftover showcase overlay, runs a pending reload when
     * allowed, and always refreshes orders status.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        showcaseLayout.setVisibility(View.GONE);

        // Reload only when a reload is pending and either the fragment
        // was resumed before or it is not the restaurants tab
        if ((wasResumedOnce || homeType != RESTAURANTS) && needsReload) {
            reloadHome();
        }

        // Runs before wasResumedOnce is set, so on the first resume orders load even though the
        // restaurants tab skips its reload.
        getCurrentOrdersStatus();
        wasResumedOnce = true;
    }

    /**
     * Hides the list and shows the unavailable layout with city buttons. A non-empty server list
     * builds one button per city; otherwise the built-in buttons get click handlers. Either kind
     * of button saves the city as the last address and posts it as a selection.
     */
    public void showAvailableCities(List<HomeHeaderResponseV2.City> cityList) {
        recyclerView.setVisibility(View.GONE);
        serviceUnavailableLayout.setVisibility(View.VISIBLE);

        // Old server-built buttons are removed first, so repeated header responses do not
        // duplicate them.
        if (cityList != null && !cityList.isEmpty()) {
            availableCitiesLayout.removeAllViews();

            for (final HomeHeaderResponseV2.City city : cityList) {
                // Cities without both coordinates get no button, since the click would have
                // nothing to locate.
                if (TextUtils.isEmpty(city.getLat()) || TextUtils.isEmpty(city.getLng())) continue;

                MaterialButton materialButton = (MaterialButton) LayoutInflater.from(requireContext()).inflate(
                        R.layout.available_city_layout, availableCitiesLayout, false);

                materialButton.setText(city.getCity());
                // The city is captured per iteration, so each button stores its own city's name
                // and coordinates.
                materialButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedAddress = new Address();
                        selectedAddress.setAddress(city.getCity());
                        selectedAddress.setLandmark("");
                        selectedAddress.setLat(Double.parseDouble(city.getLat()));
                        selectedAddress.setLng(Double.parseDouble(city.getLng()));

                        serviceUnavailableLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // Saving before posting means reloadHome, and the other tab's later
                        // reload, read the same address from the session.
                        sessionManager.setLastAddress(CommonFunctions.toJson(selectedAddress));
                        EventBus.getDefault().post(new OnSelectAddress(CommonFunctions.toJson(selectedAddress)));
                    }
                });

                availableCitiesLayout.addView(materialButton);
            }
        } else {
            // Each built-in button fills in a fixed name and coordinates and then follows the same
            // save-and-post steps as the server-built buttons.
            checkSarajevoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedAddress = new Address();
                    selectedAddress.setAddress("Sarajevo");
                    selectedAddress.setLandmark("Centar");
                    selectedAddress.setLat(43.84864);
                    selectedAddress.setLng(18.35644);

                    serviceUnavailableLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    sessionManager.setLastAddress(CommonFunctions.toJson(selectedAddress));
                    EventBus.getDefault().post(new OnSelectAddress(CommonFunctions.toJson(selectedAddress)));
                }
            });

            checkMostarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedAddress = new Address();
                    selectedAddress.setAddress("Mostar");
                    selectedAddress.setLandmark("");
                    selectedAddress.setLat(43.33733);
                    selectedAddress.setLng(17.81515);

                    serviceUnavailableLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    sessionManager.setLastAddress(CommonFunctions.toJson(selectedAddress));
                    EventBus.getDefault().post(new OnSelectAddress(CommonFunctions.toJson(selectedAddress)));
                }
            });

            checkTuzlaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedAddress = new Address();
                    selectedAddress.setAddress("Tuzla");
                    selectedAddress.setLandmark("");
                    selectedAddress.setLat(44.54219);
                    selectedAddress.setLng(18.60563);

                    serviceUnavailableLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    sessionManager.setLastAddress(CommonFunctions.toJson(selectedAddress));
                    EventBus.getDefault().post(new OnSelectAddress(CommonFunctions.toJson(selectedAddress)));
                }
            });

            checkZenicaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedAddress = new Address();
                    selectedAddress.setAddress("Zenica");
                    selectedAddress.setLandmark("");
                    selectedAddress.setLat(44.20331);
                    selectedAddress.setLng(17.90724);

                    serviceUnavailableLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    sessionManager.setLastAddress(CommonFunctions.toJson(selectedAddress));
                    EventBus.getDefault().post(new OnSelectAddress(CommonFunctions.toJson(selectedAddress)));
                }
            });

            checkBanjaLukaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedAddress = new Address();
                    selectedAddress.setAddress("Banja Luka");
                    selectedAddress.setLandmark("");
                    selectedAddress.setLat(44.77764);
                    selectedAddress.setLng(17.19302);

                    serviceUnavailableLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    sessionManager.setLastAddress(CommonFunctions.toJson(selectedAddress));
                    EventBus.getDefault().post(new OnSelectAddress(CommonFunctions.toJson(selectedAddress)));
                }
            });

            checkSkopjeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedAddress = new Address();
                    selectedAddress.setAddress("Скопје");
                    selectedAddress.setLandmark("");
                    selectedAddress.setLat(42.00143);
                    selectedAddress.setLng(21.41887);

                    serviceUnavailableLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    sessionManager.setLastAddress(CommonFunctions.toJson(selectedAddress));
                    EventBus.getDefault().post(new OnSelectAddress(CommonFunctions.toJson(selectedAddress)));
                }
            });
        }

        // Set in both branches, so the my-location option always leads to AddressActivity.
        checkMyLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(requireActivity(), AddressActivity.class));
            }
        });
    }
}

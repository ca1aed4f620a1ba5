/*
 * Lists the restaurants of one category near the last saved address and loads them page by page.
 * fetchRestaurants raises currentPage and asks the Repository for that page. The reply comes back
 * as an event, which onRelevanceRestaurantsFetch handles on the main thread. That handler resets
 * the list on page 1, appends the results and tells the adapter whether to ask for more. The
 * adapter calls onLoadMore through OnUserInteractionListener, which loops back into
 * fetchRestaurants. A missing address or category closes the screen before any fetch.
 */
package ba.korpa.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.Events;
import ba.korpa.user.Common.Repository;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Common.callBacks.OnUserInteractionListener;
import ba.korpa.user.Models.Address;
import ba.korpa.user.Models.RelevanceHotelPojo;
import ba.korpa.user.Models.Restaurant;
import ba.korpa.user.R;
import ba.korpa.user.ui.adapter.RestaurantListAdapter;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RestaurantsListActivity extends BaseActivity implements OnUserInteractionListener {

    public static final String LOG_TAG = RestaurantMenuListActivity.class.getSimpleName();
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_NAME = "category_name";

    public Toolbar toolbar;
    public ProgressBar progressBar;
    public ShimmerRecyclerView shimmerRecyclerView;

    public Address address;
    public RestaurantListAdapter restaurantListAdapter;

    /**
     * This list is shared with RestaurantListAdapter, so it is only changed in place and never
     * replaced.
     */
    public final List<Restaurant> restaurants = new ArrayList<>();
    /**
     * The value is 0 before any fetch; fetchRestaurants raises it before asking, so the first
     * request is for page 1.
     */
    public int currentPage = 0;
    public String categoryId = "";
    public String categoryName = "";

    // Filters
    public final HashMap<String, String> filters = new HashMap<>();
    /**
     * Holds only the category given in the intent; it is sent with every page request.
     */
    public final ArrayList<String> categoryIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_restaurants_list);
        overridePendingTransition(R.anim.enter_screen, R.anim.exit_screen);

        initViews();

        address = Address.create(sessionManager.getLastAddress());
        // The back dispatch here relies on the callback set in initViews, so initViews must run
        // before this check; return stops the setup after that.
        if (address == null) {
            getOnBackPressedDispatcher().onBackPressed();
            return;
        }

        if (getIntent().getExtras() != null) {
            // getString gives null for a missing key, and TextUtils.isEmpty below treats null as
            // empty.
            categoryId = getIntent().getExtras().getString(CATEGORY_ID);
            categoryName = getIntent().getExtras().getString(CATEGORY_NAME);
        }

        if (TextUtils.isEmpty(categoryId)) {
            getOnBackPressedDispatcher().onBackPressed();
            return;
        }

        toolbar.setTitle(categoryName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The same filter map is sent unchanged with every page.
        filters.put(CONST.Params.isPureVeg, CONST.pureVegStr);
        filters.put(CONST.Params.isOffer, CONST.offerStr);

        categoryIds.add(categoryId);

        restaurantListAdapter = new RestaurantListAdapter(this, restaurants, this);
        shimmerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        shimmerRecyclerView.setAdapter(restaurantListAdapter);

        fetchRestaurants();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress_bar);
        shimmerRecyclerView = findViewById(R.id.recycler_view);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                RestaurantsListActivity.this.finish();
                RestaurantsListActivity.this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onLoadMore() {
        fetchRestaurants();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRelevanceRestaurantsFetch(Events.RelevanceRestaurantsResponse event) {
        progressBar.setVisibility(View.GONE);

        // On the first page, for example when currentPage is 1 right after the first fetch, old
        // rows are dropped before the new ones are added.
        if (currentPage == 1) {
            restaurants.clear();
        }

        if (event.isSuccess()) {
            restaurants.addAll(((RelevanceHotelPojo) event.getResponse()).getRestaurants());
        }

        // A failed reply, or a successful one with no restaurants, turns off further loading.
        restaurantListAdapter.setMoreRestaurantsAvailable(event.isSuccess()
                && !((RelevanceHotelPojo) event.getResponse()).getRestaurants().isEmpty());
        // The whole list is refreshed, because rows may have been cleared as well as added.
        restaurantListAdapter.notifyDataSetChanged();
    }

    public final void fetchRestaurants() {
        // When offline, currentPage is not raised, so a later call asks for the same page again.
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
            return;
        }

        // For example, after pages 1 and 2 have loaded, onLoadMore raises this to 3 and asks for
        // page 3.
        currentPage++;
        Repository.getInstance(this)
                .fetchRelevanceRestaurants(filters, categoryIds, null, currentPage, String.valueOf(address.getLat()), String.valueOf(address.getLng()), sessionManager.getHeader());
    }

}

/*
 * Shows one partner's menu and lets the user fill the cart from it. onCreate takes the partner id
 * from a deep link or CONST.restaurant_id and calls getDetails. Its answer fills the header and
 * then starts loadFoodList, or first loadOrderAgainItems when the partner has category levels.
 * populateMenu turns the FoodList answer into FinalFoodList rows of numbered view types inside
 * adapterItems, a list shared with RestaurantMenuAdapter. Plus, minus and add-on callbacks write
 * the cart through DbStorage, with selectedPosition and cartAction carried from the tap to the
 * later callback, and refreshCartSummary re-reads the cart card from the local DAO.
 */
package ba.korpa.user.ui;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.R;
import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Common.Utils;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Common.app.App;
import ba.korpa.user.Common.callBacks.AdapterRefreshCallBack;
import ba.korpa.user.Common.callBacks.OnAddOnSelectComplete;
import ba.korpa.user.Common.callBacks.OnCartUpdateListener;
import ba.korpa.user.Common.callBacks.OnItemClickListener;
import ba.korpa.user.Common.callBacks.OnTotalAmountUpdate;
import ba.korpa.user.Common.localDb.CartDetailsDb;
import ba.korpa.user.Common.localDb.DbStorage;
import ba.korpa.user.Common.localDb.FoodItemDb;
import ba.korpa.user.Common.localDb.GroupDb;
import ba.korpa.user.Common.localDb.QuantityDb;
import ba.korpa.user.Common.networkListener.NetworkRefreshModel;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.AddOns;
import ba.korpa.user.Models.Address;
import ba.korpa.user.Models.FinalFoodList;
import ba.korpa.user.Models.FoodListResponse;
import ba.korpa.user.Models.FoodListResponse.FoodList;
import ba.korpa.user.Models.FoodListResponse.FoodList.Items;
import ba.korpa.user.Models.FoodQuantity;
import ba.korpa.user.Models.HotelDetailPojo;
import ba.korpa.user.Models.HotelDetailPojo.Restaurants;
import ba.korpa.user.Models.OrderAgainResponse;
import ba.korpa.user.Models.RestaurantData;
import ba.korpa.user.Models.SuccessPojo;
import ba.korpa.user.ui.adapter.RestaurantMenuAdapter;
import ba.korpa.user.ui.dialogs.AddOnBottomFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Implements the adapter, add-on sheet, cart and tab listener interfaces itself, so those
 * components call straight back into this activity. Everything runs on the main thread, because
 * Retrofit's enqueue delivers its callbacks there on Android and the EventBus subscriber asks for
 * ThreadMode.MAIN.
 */
public class RestaurantMenuListActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, OnTotalAmountUpdate, OnItemClickListener, OnAddOnSelectComplete, AdapterRefreshCallBack, OnCartUpdateListener, View.OnClickListener {

    public static final String TAG = "RestaurantMenuListActivity";
    public static final String STARTED_FROM = "started_from";
    public static final String SCROLL_TO_ITEM = "scroll_to_item";
    public static final String SEARCH_QUERY = "search_query";

    /**
     * Categories from the latest food-list answer. populateMenu refills it from allCategories when
     * it builds the overview, so it does not always match the last request.
     */
    private final List<FoodList> displayedCategories = new ArrayList<>();
    /**
     * Full menu kept from the answer to a request without a category id, for partners with
     * category levels. It feeds the order-again lookup and the overview that back press rebuilds
     * without a new request.
     */
    private final List<FoodList> allCategories = new ArrayList<>();
    /**
     * Food ids from the order-again request, in the order the server sent them; loadFoodList maps
     * them to items of allCategories.
     */
    private final List<String> orderAgainItemIds = new ArrayList<>();
    /**
     * Items of the horizontal slider row (view type 6); populateMenu adds that row only when both
     * these and topFoodListTitle are non-empty.
     */
    private final List<Items> topFoodItems = new ArrayList<>();
    /**
     * Order-again items found in the full menu. Back press copies them into topFoodItems again,
     * because loading a single category clears the slider.
     */
    private final List<Items> selectedItems = new ArrayList<>();
    /**
     * Backing list of the adapter, handed over by reference in onCreate; it must be changed in
     * place and followed by a notify call, never replaced by a new list.
     */
    private final ArrayList<FinalFoodList> adapterItems = new ArrayList<>();
    private final ArrayList<FinalFoodList> pendingItems = new ArrayList<>();
    /**
     * Categories from the details answer, in the same order as the type 7 rows; onCategoryClick
     * turns a tapped row into an index here.
     */
    private final ArrayList<Restaurants.Category> categories = new ArrayList<>();

    /**
     * True only while onScrolled runs. A tab selected from there reaches onTabSelected
     * synchronously, which then skips scrollToCategory so the list is not moved against the user's
     * own scroll.
     */
    public boolean isScrolling;
    /**
     * Set from a categories level above zero in the details answer; it switches between the
     * overview-plus-category layout and the single categorized list.
     */
    private boolean hasCategories;
    /**
     * When set, onPlusClickCallBack refuses to raise a quantity past the item's stock.
     */
    private boolean stockCheckEnabled;
    private boolean fromDeepLink;
    /**
     * True only while one category of a partner with category levels is shown; back press then
     * returns to the overview instead of leaving. loadFoodList and populateMenu both set it:
     * hasCategories with a category id gives true, without a category id it gives false.
     */
    private boolean fullMenuMode = true;

    private RestaurantMenuAdapter menuAdapter;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Sheet opened by showAddOnDialog; onAddOnComplete dismisses it, so it must be assigned before
     * that callback arrives.
     */
    public AddOnBottomFragment addOnFragment;
    /**
     * Prefix from the food-list answer that populateMenu puts in front of each item's image name.
     */
    private String imageBaseUrl = "";
    /**
     * Cuisine names joined with a bullet in getDetails and passed to the details screen.
     */
    private String cuisinesText = "";
    private String startedFrom;
    /**
     * Row name to scroll to once after the menu is built. Item rows store their food id as
     * category name, so a food id passed here finds that item's row.
     */
    private String scrollToItem;
    private String topFoodListTitle = "";
    private String orderAgainTitle = "";
    private String searchQuery;
    /**
     * Adapter position of the last plus, add or minus tap. onAddOnComplete, onUpdateCart and
     * onDbUpdateAdapterRefresh read it later, so it must be set before the dialog or DbStorage
     * call that leads to them.
     */
    private int selectedPosition;
    /**
     * Either add_data or reduce_data, handed to DbStorage with the item; onAddOnComplete reuses
     * the value left by the tap that opened the sheet.
     */
    private String cartAction;
    /**
     * Partner id of the first cart row, or empty for an empty cart; onAddClickCallBack compares it
     * with CONST.restaurant_id to keep the cart to one partner.
     */
    private String cartRestaurantId;

    public List<CartDetailsDb> cartItems;
    /**
     * Partner data from the food-list answer, handed to DbStorage with every cart change; it stays
     * null until the first food list has arrived.
     */
    public RestaurantData restaurantData;

    private String restaurantName;
    private String phone;
    private String actionText;

    /**
     * Text of the delivery warning row, built in getDetails; an empty value means no warning row.
     */
    private String deliveryWarning;
    private String deliveryTimeText;
    private String openingHoursText;

    private DbStorage dbStorage;
    /**
     * Partner coordinates from the details answer, passed on to the details screen.
     */
    private double latitude, longitude;
    /**
     * Last address from the session; its coordinates go with every request whenever it is not
     * null.
     */
    public Address userAddress;
    private APIInterface apiInterface;
    private Toolbar toolbar;
    private LikeButton likeButton;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppCompatTextView discountText, cartAmountText, cartTotalText;
    private MaterialButton ratingButton, addressButton, closedButton, timeButton;
    private MaterialCardView likeCard, shareCard;
    private ProgressBar progressBar;
    private AppCompatImageView backdropImage;
    private View backdropGradient;
    private RecyclerView recyclerView;
    private ShapeableImageView logoImage;
    private CardView awardsCard, cartCard;
    private TabLayout tabLayout;
    private LinearLayout awardsContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_restaurant_menu_list);
        // Must run first: it sets startedFrom, which the next line reads, and a deep link may
        // replace CONST.restaurant_id before it is checked below.
        handleIntent(getIntent());
        // Coming back from the cart uses the reverse slide; every other start uses the enter
        // animation.
        if (ViewCartActivity.TAG.equals(startedFrom)) {
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        } else {
            overridePendingTransition(R.anim.enter_screen, R.anim.exit_screen);
        }
        // Views are bound before setupActionBar, which needs the toolbar, and before anything
        // below touches them.
        bindViews();
        setupActionBar();
        dbStorage = new DbStorage();
        // Reads the cart once, so the very first add tap can already detect a cart from another
        // partner.
        loadCartRestaurantId();
        apiInterface = APIClient.getApiClient().create(APIInterface.class);
        userAddress = Address.create(sessionManager.getLastAddress());
        // With no partner id, empty or "0", nothing is loaded and the request goes to the back
        // dispatcher, so the callback registered in bindViews decides what happens.
        if (TextUtils.isEmpty(CONST.restaurant_id) || CONST.restaurant_id.equals("0")) {
            getOnBackPressedDispatcher().onBackPressed();
        } else {
            // Hidden until the banner loads; onResourceReady in getDetails shows it again.
            backdropGradient.setVisibility(GONE);
            // Guests get no like listener; the like card shows them a login prompt instead. Liking
            // and unliking both call like(), which sends only the partner id.
            if (sessionManager.isLoggedIn()) {
                likeButton.setOnLikeListener(new OnLikeListener() {
                    @Override
                    public void liked(LikeButton likeButton) {
                        like();
                    }

                    @Override
                    public void unLiked(LikeButton likeButton) {
                        like();
                    }
                });
            }
            layoutManager = new LinearLayoutManager(this);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // The adapter receives adapterItems itself, so later rebuilds only have to refill that
            // list.
            menuAdapter = new RestaurantMenuAdapter(this, adapterItems, this);
            recyclerView.setAdapter(menuAdapter);
            // Details request: veg filter, partner id and, when an address is known, the user's
            // coordinates as strings.
            HashMap<String, String> map = new HashMap<>();
            map.put(CONST.Params.veg_only, CONST.pureVegStr);
            map.put(CONST.Params.restaurant_id, CONST.restaurant_id);
            if (userAddress != null) {
                map.put(CONST.Params.lat, String.valueOf(userAddress.getLat()));
                map.put(CONST.Params.lng, String.valueOf(userAddress.getLng()));
            }
            getDetails(map);
            // Reported only on the loading path, not when the activity gives up for lack of an id.
            AnalyticsUtils.getInstance().sendScreenView("Restoran/Shop");
        }
    }

    /**
     * Uses the toolbar bound in bindViews as the action bar and shows the up arrow, which
     * onOptionsItemSelected routes to the back dispatcher.
     */
    private void setupActionBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Looks up every view field and makes this activity the click listener of the cart card, logo,
     * time, closed, address, like and share views, all handled in onClick.
     */
    private void bindViews() {
        appBarLayout = findViewById(R.id.appbarLayout);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        toolbar = findViewById(R.id.toolbar);
        backdropImage = findViewById(R.id.main_backdrop);
        backdropGradient = findViewById(R.id.main_backdrop_gradient);
        ratingButton = findViewById(R.id.hotel_detail_rating_txt);
        logoImage = findViewById(R.id.logoImg);
        discountText = findViewById(R.id.hotel_detail_hotel_discount_txt);
        addressButton = findViewById(R.id.hotel_detail_hotel_address_txt);
        awardsCard = findViewById(R.id.hotel_detail_awards_card_view);
        awardsContainer = findViewById(R.id.hotel_detail_awards_container);
        closedButton = findViewById(R.id.hotel_detail_closed_txt);
        timeButton = findViewById(R.id.hotel_detail_time_txt);
        likeCard = findViewById(R.id.like_card);
        likeButton = findViewById(R.id.hotel_like_img);
        shareCard = findViewById(R.id.share_card);
        cartAmountText = findViewById(R.id.hotel_detail_cart_amt_txt);
        cartTotalText = findViewById(R.id.hotel_detail_cart_total_txt);
        cartCard = findViewById(R.id.cart_card);
        tabLayout = findViewById(R.id.tabs);
        recyclerView = findViewById(R.id.recycler_food_items);
        progressBar = findViewById(R.id.menu_progress_bar);
        cartCard.setOnClickListener(this);
        logoImage.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        closedButton.setOnClickListener(this);
        addressButton.setOnClickListener(this);
        likeCard.setOnClickListener(this);
        shareCard.setOnClickListener(this);
        // Registered enabled for the whole life of the activity, so it replaces the default back
        // behaviour everywhere, including the dispatcher calls made from dialogs and the up arrow.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // While one category is shown, back rebuilds the overview from allCategories
                // without a request: scroll to top, close the search and expand the header.
                if (fullMenuMode) {
                    recyclerView.scrollToPosition(0);
                    searchMenuItem.collapseActionView();
                    appBarLayout.setExpanded(true, true);
                    // Loading the category emptied the slider, so the order-again items are put
                    // back first; populateMenu(false) then shows them again.
                    if (!TextUtils.isEmpty(orderAgainTitle) && !selectedItems.isEmpty()) {
                        topFoodListTitle = orderAgainTitle;
                        topFoodItems.clear();
                        topFoodItems.addAll(selectedItems);
                    }
                    populateMenu(false);
                } else {
                    // A deep link may have opened this screen on its own, so back starts the main
                    // screen and finishes the whole task; a guest is marked anonymous first.
                    if (fromDeepLink) {
                        if (!sessionManager.isLoggedIn()) App.getInstance().isAnonymous = true;
                        startActivity(new Intent(RestaurantMenuListActivity.this, MainActivity.class));
                        finishAffinity();
                    } else {
                        finish();
                    }
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                }
            }
        });
    }

    /**
     * Reads the deep link and the extras; nothing is reloaded here, so the caller decides when the
     * new values take effect.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            // A VIEW intent carries the partner id as the second path segment: for a path
            // /partner/42 the segments are partner and 42, so the id becomes 42.
            if (intent.getAction() != null && Objects.equals(intent.getAction(), Intent.ACTION_VIEW)) {
                try {
                    CONST.restaurant_id = intent.getData().getPathSegments().get(1);
                    fromDeepLink = true;
                } catch (IndexOutOfBoundsException e) {
                    CommonFunctions.shortToast(this, getString(R.string.label_wrong_url));
                    FirebaseCrashlytics.getInstance().log(String.format("data [%s]", intent.getData()));
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
            // A missing key gives null, which every later use handles through TextUtils.isEmpty or
            // an equals call on a constant.
            if (intent.getExtras() != null) {
                startedFrom = intent.getExtras().getString(STARTED_FROM);
                scrollToItem = intent.getExtras().getString(SCROLL_TO_ITEM);
                searchQuery = intent.getExtras().getString(SEARCH_QUERY);
            }
        }
    }

    /**
     * Stores the new intent and re-reads its values; the partner id and extras change for the next
     * load, but the shown menu is not rebuilt here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Loads the cart only while cartItems is still null, so after refreshCartSummary it reuses
     * that fresh list. The first row's partner id stands for the whole cart, or empty when there
     * are no rows.
     */
    private void loadCartRestaurantId() {
        if (cartItems == null) {
            cartItems = App.getInstance().getmDaoSession().getCartDetailsDbDao().loadAll();
        }
        if (cartItems.size() > 0) {
            cartRestaurantId = cartItems.get(0).getRestaurant_id();
        } else {
            cartRestaurantId = "";
        }
    }

    /**
     * Redraws only the row at selectedPosition and then the cart card, so a change made for any
     * other row would not show until a full refresh.
     */
    @Override
    public void onDbUpdateAdapterRefresh() {
        menuAdapter.notifyItemChanged(selectedPosition);
        refreshCartSummary();
    }

    /**
     * Plus on a row. With the stock check on, a quantity that has reached the stock is refused:
     * stock "3" and quantity 3 give the toast and no change.
     */
    @Override
    public void onPlusClickCallBack(int position, int quantity) {
        FinalFoodList item = menuAdapter.getItemAtPosition(position);
        if (stockCheckEnabled) {
            try {
                int stock = Integer.parseInt(item.getStock());
                if (quantity >= stock) {
                    CommonFunctions.shortToast(this, getString(R.string.message_no_more_items_available));
                    return;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        // Remembered for onAddOnComplete and the refresh callbacks that follow the cart change.
        selectedPosition = position;
        cartAction = "add_data";
        // Items with add-ons or quantity variants go through the sheet so the user picks the
        // variant; plain items are written straight to the cart and reported to analytics.
        if (item.getAdd_ons().size() > 0 || item.getFood_quantity().size() > 0) {
            List<?> addOnData = dbStorage.isHavingAddOnsInDbQuery(item);
            if (addOnData.size() > 0) {
                showAddOnDialog(position);
            } else {
                showAddOnDialog(position);
            }
        } else {
            dbStorage.setAddOnData(null, null, restaurantData, item, cartAction, this, null);
            sendAddToCartEvent(item, "");
        }
    }

    /**
     * First add of an item: null rows are ignored, then confirmation, partner clash and variant
     * choice are handled in that order before the cart is written.
     */
    @Override
    public void onAddClickCallBack(int position) {
        FinalFoodList item = menuAdapter.getItemAtPosition(position);
        if (item == null) return;
        // Items with both a confirmation text and a button ask first. The flag lives on App, so
        // after one confirmation later items skip the question while it stays set; confirming sets
        // it and calls this method again, which now passes.
        if (!TextUtils.isEmpty(item.getConfirmation()) && !TextUtils.isEmpty(item.getConfirmationButton()) && !App.getInstance().isConfirmed) {
            showAlertDialog(item.getConfirmation(), null, item.getConfirmationButton(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    App.getInstance().isConfirmed = true;
                    onAddClickCallBack(position);
                }
            }, getString(R.string.label_cancel), null);
            return;
        }
        selectedPosition = position;
        cartAction = "add_data";
        // A non-empty cart from another partner stops the add and offers to clear it;
        // alertDialogue repeats this call after clearing.
        if (!TextUtils.isEmpty(cartRestaurantId) && !CONST.restaurant_id.equals(cartRestaurantId)) {
            alertDialogue(getString(R.string.label_warning_different_partners_clear_cart), position, "different_restaurant");
        } else if (item.getAdd_ons().isEmpty() && item.getFood_quantity().isEmpty()) {
            dbStorage.setAddOnData(null, null, restaurantData, item, cartAction, this, null);
            sendAddToCartEvent(item, "");
        } else {
            showAddOnDialog(position);
        }
    }

    /**
     * Opens the add-on sheet with the row's add-ons and quantity variants. The casts require both
     * lists to be ArrayList instances at runtime, otherwise a ClassCastException is thrown here.
     */
    private void showAddOnDialog(int position) {
        FinalFoodList item = menuAdapter.getItemAtPosition(position);
        List<AddOns> addOns = item.getAdd_ons();
        List<FoodQuantity> quantities = item.getFood_quantity();
        addOnFragment = new AddOnBottomFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(AddOnBottomFragment.ARG_ADD_ONS, (ArrayList<? extends Parcelable>) addOns);
        bundle.putParcelableArrayList(AddOnBottomFragment.ARG_QUANTITIES, (ArrayList<? extends Parcelable>) quantities);
        addOnFragment.setArguments(bundle);
        // The choice comes back through onAddOnComplete, which reads selectedPosition and
        // cartAction as the tap left them.
        addOnFragment.show(getSupportFragmentManager(), AddOnBottomFragment.TAG);
    }

    /**
     * Minus on a row; the number of stored add-on rows for the item decides how the removal is
     * done.
     */
    @Override
    public void onMinusClickCallBack(int position) {
        FinalFoodList item = menuAdapter.getItemAtPosition(position);
        selectedPosition = position;
        cartAction = "reduce_data";
        List<?> addOnData = dbStorage.isHavingAddOnsInDbQuery(item);
        // Two or more stored variants of the item: there is no way to tell here which one to
        // reduce, so the user is pointed to the cart instead.
        if (addOnData.size() >= 2) {
            alertDialogue(getString(R.string.message_warning_different_addons), position, "different_addon");
        } else if (addOnData.size() == 1) {
            List<GroupDb> groupData = dbStorage.getSingleGroupDbQuery(item.getFood_id());
            List<FoodItemDb> foodItemData = dbStorage.getAddedFoodDetailsQuery(groupData.get(0).getFood_id());
            List<QuantityDb> quantityDbData = dbStorage.getAddedQuantityDetailsQuery(groupData.get(0).getQuantity_id(), groupData.get(0).getFood_id());
            dbStorage.setAddOnCartData(groupData.get(0), foodItemData, quantityDbData, cartAction, this);
            sendRemoveFromCartEvent(item, "");
        } else {
            dbStorage.setAddOnData(null, null, restaurantData, item, cartAction, this, null);
            sendRemoveFromCartEvent(item, "");
        }
    }

    /**
     * Redraws every row, since the cart screen may have changed any of them, and then the cart
     * card.
     */
    public void onViewCartDataChanged() {
        menuAdapter.notifyDataChanged();
        refreshCartSummary();
    }

    /**
     * Re-reads the cart from the DAO and takes the totals from the first row, where this code
     * reads them: totalAmount "12.5" and totalCount "3" show getFormattedPrice of 12.5 with the
     * currency, and 3. A non-numeric total throws NumberFormatException to the caller.
     */
    private void refreshCartSummary() {
        cartItems = App.getInstance().getmDaoSession().getCartDetailsDbDao().loadAll();
        if (!cartItems.isEmpty()) {
            CartDetailsDb cartDetails = App.getInstance().getmDaoSession().getCartDetailsDbDao().loadAll().get(0);
            cartRestaurantId = cartDetails.getRestaurant_id();
            cartValue(Double.parseDouble(cartDetails.getTotalAmount()), Integer.parseInt(cartDetails.getTotalCount()));
        } else {
            // Empty cart: the partner lock is released and the card is hidden.
            cartRestaurantId = "";
            cartValue(0, 0);
        }
    }

    /**
     * A tap on a row's image opens a quick add dialog, unless the item is already in the cart with
     * a positive quantity, in which case nothing happens.
     */
    @Override
    public void onFoodImageClicked(int position) {
        final FinalFoodList item = menuAdapter.getItemAtPosition(position);
        try {
            List<GroupDb> groupData = dbStorage.getSingleGroupDbQuery(item.getFood_id());
            if (!groupData.isEmpty()) {
                List<FoodItemDb> foodItemDbs = dbStorage.getAddedFoodDetailsQuery(groupData.get(0).getFood_id());
                List<QuantityDb> quantityDbs = dbStorage.getAddedQuantityDetailsQuery(groupData.get(0).getQuantity_id(), groupData.get(0).getFood_id());
                if (!foodItemDbs.isEmpty() && foodItemDbs.get(0).getFood_qty() > 0) {
                    return;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        final View layout = getLayoutInflater().inflate(R.layout.dialog_add_to_cart, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(layout);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        final AppCompatTextView item_add_txt = layout.findViewById(R.id.item_add_txt);
        final ImageView item_add_img = layout.findViewById(R.id.item_add_img);
        final ImageView item_qty_plus_img = layout.findViewById(R.id.item_qty_plus_img);
        final AppCompatTextView item_qty_txt_linear = layout.findViewById(R.id.item_qty_txt_linear);
        final ImageView item_qty_minus_img = layout.findViewById(R.id.item_qty_minus_img);
        final LinearLayout item_qty_linear = layout.findViewById(R.id.item_qty_linear);
        final LinearLayout add_linear = layout.findViewById(R.id.add_linear);
        final AppCompatTextView item_name_txt = layout.findViewById(R.id.item_name_txt);
        final AppCompatTextView item_amt_txt = layout.findViewById(R.id.item_amt_txt);
        final AppCompatTextView item_old_price_txt = layout.findViewById(R.id.item_old_price_txt);
        final AppCompatTextView item_desc = layout.findViewById(R.id.item_desc_txt);
        final ImageView rest_img = layout.findViewById(R.id.rest_img);
        final ImageView item_veg = layout.findViewById(R.id.item_veg);
        final ImageView item_gluten_free = layout.findViewById(R.id.item_gluten_free);
        final ImageView item_on_sale = layout.findViewById(R.id.item_on_sale);
        // The flags are ints; zero hides the badge, any other value shows it.
        item_veg.setVisibility(item.getIs_veg() == 0 ? GONE : VISIBLE);
        item_gluten_free.setVisibility(item.getIs_gluten_free() == 0 ? GONE : VISIBLE);
        item_on_sale.setVisibility(item.getIs_on_sale() == 0 ? GONE : VISIBLE);
        // On-sale items show the old price with the currency, struck through, beside the current
        // one.
        if (item.getIs_on_sale() == 0) {
            item_old_price_txt.setVisibility(GONE);
        } else {
            item_old_price_txt.setVisibility(VISIBLE);
            item_old_price_txt.setText(String.format("%s %s", item.getOld_price(), CONST.currency));
            item_old_price_txt.setPaintFlags(item_old_price_txt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        item_name_txt.setText(item.getName());
        item_amt_txt.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(item.getPrice()), CONST.currency));
        item_desc.setText(item.getDescription());
        // The dialog's add button runs the same path as the row's add button, confirmation and
        // partner checks included, then closes the dialog.
        item_add_img.setOnClickListener(v -> {
            onAddClickCallBack(position);
            dialog.dismiss();
        });
        ImageLoader.load(rest_img, item.getImage());
        // The dialog's image opens the full-screen gallery for the item.
        rest_img.setOnClickListener(v -> this.showFoodImage(item, v));
    }

    /**
     * Opens GalleryActivity with the item's full image URL and its name.
     */
    private void showFoodImage(final FinalFoodList item, View view) {
        GalleryActivity.showGallery(this, item.getImage(), item.getName());
    }

    /**
     * Finishes the add started by a tap: the item is taken from selectedPosition, the chosen
     * add-ons and quantity are written with the stored cartAction, and the sheet is closed.
     */
    @Override
    public void onAddOnComplete(List<AddOns> addOnData, FoodQuantity quantity) {
        FinalFoodList item = menuAdapter.getItemAtPosition(selectedPosition);
        dbStorage.setAddOnData(addOnData, quantity, restaurantData, item, cartAction, this, null);
        addOnFragment.dismiss();
        // The analytics variant joins the quantity name and the add-on list's toString with one
        // space; without a quantity name it is the list alone, and with neither it is empty.
        StringBuilder extraInfo = new StringBuilder();
        if (quantity != null && !TextUtils.isEmpty(quantity.getName())) {
            extraInfo.append(quantity.getName());
        }
        if (addOnData != null && !addOnData.isEmpty()) {
            if (extraInfo.length() > 0) extraInfo.append(" ");
            extraInfo.append(addOnData.toString());
        }
        sendAddToCartEvent(item, extraInfo.toString());
    }

    /**
     * Same refresh as onDbUpdateAdapterRefresh, reached through the OnCartUpdateListener
     * interface.
     */
    @Override
    public void onUpdateCart() {
        menuAdapter.notifyItemChanged(selectedPosition);
        refreshCartSummary();
    }

    /**
     * Any tab choice collapses the header; the list is moved only when the user picked the tab,
     * not when the scroll listener did.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab text is the category name, matched case-insensitively against header rows in
        // scrollToCategory.
        String category = tab.getText().toString();
        try {
            appBarLayout.setExpanded(false, true);
            if (!isScrolling) {
                scrollToCategory(category);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onCategoryClick(int position) {
        // position is the tapped row's adapter position. Other rows (the slider) can come before
        // the category rows, which follow the order of categories, so the category rows up to it
        // give its index. The response shows that one category in the categorized layout.
        int index = -1;
        for (FinalFoodList row : RestaurantMenuAdapter.getVisibleItems(menuAdapter).subList(0, position + 1)) {
            // Rows at 0 warning (4), 1 slider (6), 2 category A, 3 category B: a tap at position 3
            // meets two type 7 rows in positions 0 to 3, so index is 1 and category B is loaded.
            if (row.getViewType() == 7) index++;
        }
        // The chosen category's id goes to loadFoodList as a string, which sets fullMenuMode and
        // replaces the overview.
        loadFoodList(String.valueOf(categories.get(index).getId()));
    }

    /**
     * Dispatches the header clicks registered in bindViews.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.cart_card) {
            // Request code 100 makes onActivityResult refresh the rows when the cart screen ends
            // with RESULT_OK.
            startActivityForResult(new Intent(this, ViewCartActivity.class), 100);
        } else if (id == R.id.logoImg || id == R.id.hotel_detail_time_txt || id == R.id.hotel_detail_closed_txt || id == R.id.hotel_detail_hotel_address_txt) {
            // Logo, time, closed and address all open the details screen with the texts built in
            // getDetails and the address as it is currently shown.
            startActivity(RestaurantDetailsActivity.getLaunchIntent(this, restaurantName, phone, cuisinesText, addressButton.getText().toString(),
                    openingHoursText, deliveryTimeText, latitude, longitude));
        } else if (id == R.id.like_card) {
            if (sessionManager.isLoggedIn()) {
                // The heart is flipped on screen first and the request follows.
                likeButton.setLiked(!likeButton.isLiked());
                like();
            } else {
                showLoginAlertDialog(getString(R.string.message_favourite_restaurants_warning));
            }
        } else if (id == R.id.share_card) {
            // Shares a plain-text message with the partner name and a partner link built from
            // CONST.restaurant_id, through the system chooser.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, restaurantName);
            sharingIntent.putExtra(Intent.EXTRA_TITLE, restaurantName);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s/partner/%s",
                    restaurantName, "https://shop.example", CONST.restaurant_id));
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.label_share)));
        }
    }

    /**
     * Shows one of two warnings depending on reason; any other reason shows nothing.
     */
    public void alertDialogue(final String message, final int position, String reason) {
        if (reason.equals("different_restaurant")) {
            showAlertDialog(getString(R.string.label_replace_cart_item), message, getString(R.string.label_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Yes empties the local cart, refreshes the card and the partner id,
                            // which are now empty, and repeats the add, which then passes the
                            // partner check.
                            App.getInstance().clearDB();
                            refreshCartSummary();
                            loadCartRestaurantId();
                            onAddClickCallBack(position);
                            dialog.cancel();
                        }
                    }, getString(R.string.label_no), null);
        } else if (reason.equals("different_addon")) {
            // A variant cannot be removed from the menu, so the positive button opens the cart
            // with request code 100.
            showAlertDialog(getString(R.string.message_unable_to_remove), message, getString(R.string.label_view_cart),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startActivityForResult(new Intent(RestaurantMenuListActivity.this, ViewCartActivity.class), 100);
                        }
                    }, getString(R.string.label_cancel), null);
        }
    }

    /**
     * Only the cart card is refreshed; the rows are left as they are.
     */
    @Override
    public void onAmountUpdate() {
        refreshCartSummary();
    }

    /**
     * With at least one item the card shows the formatted amount and the count; zero or less hides
     * it and leaves its old texts in place.
     */
    public void cartValue(double amount, int itemCount) {
        if (itemCount > 0) {
            cartCard.setVisibility(VISIBLE);
            cartAmountText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(amount), CONST.currency));
            cartTotalText.setText(String.valueOf(itemCount));
        } else {
            cartCard.setVisibility(GONE);
        }
    }

    /**
     * Fetches the partner header and settings; without a network only a toast is shown and nothing
     * is retried.
     */
    public void getDetails(HashMap<String, String> map) {
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
        } else {
            apiInterface.getRestaurantDetails(sessionManager.getHeader(), map).enqueue(new Callback<HotelDetailPojo>() {
                @Override
                public void onResponse(@NonNull Call<HotelDetailPojo> call, @NonNull Response<HotelDetailPojo> response) {
                    // Only 200 is processed; 401 logs the user out, and every other code is
                    // dropped without notice.
                    if (response.code() == 200) {
                        try {
                            // Any exception while reading the body, such as a null body or an
                            // empty restaurant list, is passed to onFailure, which only logs it.
                            HotelDetailPojo hotelDetails = response.body();
                            if (hotelDetails.getStatus()) {
                                Restaurants restaurant;
                                // Only the first partner of the answer is used.
                                restaurant = hotelDetails.getRestaurants().get(0);
                                restaurantName = restaurant.getName();
                                phone = restaurant.getPhone();
                                actionText = restaurant.getActionText();
                                stockCheckEnabled = restaurant.shouldCheckStock();
                                // A categories level above zero switches the adapter to the market
                                // style and the later loading to the overview path.
                                hasCategories = restaurant.getCategoriesLevel() > 0;
                                menuAdapter.setIsMarket(hasCategories);
                                // Parental control: yes has no listener and only closes the
                                // dialog; no goes back through the dispatcher.
                                if (restaurant.isParentalControl()) {
                                    showAlertDialog(getString(R.string.label_parental_control),
                                            getString(R.string.label_18_plus),
                                            getString(R.string.label_yes), null,
                                            getString(R.string.label_no),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    getOnBackPressedDispatcher().onBackPressed();
                                                }
                                            });
                                }
                                // Partner terms must be accepted first: the dialog cannot be
                                // cancelled, OK works only while the box is ticked, and Cancel
                                // goes back.
                                if (!TextUtils.isEmpty(restaurant.getTerms())) {
                                    View dialogView = getLayoutInflater().inflate(R.layout.terms_dialog_layout, null);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(RestaurantMenuListActivity.this)
                                            .setView(dialogView);
                                    builder.setCancelable(false);
                                    AlertDialog termsDialog = builder.create();
                                    termsDialog.show();
                                    AppCompatTextView terms = dialogView.findViewById(R.id.terms);
                                    CheckBox checkBox = dialogView.findViewById(R.id.terms_check_box);
                                    CardView cancel = dialogView.findViewById(R.id.terms_cancel);
                                    CardView ok = dialogView.findViewById(R.id.terms_ok);
                                    AppCompatTextView okText = dialogView.findViewById(R.id.terms_ok_text);
                                    terms.setText(restaurant.getTerms());
                                    checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                                        okText.setBackgroundColor(ContextCompat.getColor(RestaurantMenuListActivity.this,
                                                b ? R.color.main_color : R.color.grey_dark));
                                        ok.setEnabled(b);
                                    });
                                    // The box starts unticked, so this call changes nothing and
                                    // the listener does not fire; the grey OK colour and the
                                    // disabled state are therefore set directly below.
                                    checkBox.setChecked(false);
                                    cancel.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
                                    okText.setBackgroundColor(ContextCompat.getColor(RestaurantMenuListActivity.this, R.color.grey_dark));
                                    ok.setEnabled(false);
                                    ok.setOnClickListener(v -> termsDialog.dismiss());
                                }
                                collapsingToolbar.setTitle(restaurantName);
                                // Each award gets a small image in the awards strip and, on tap, a
                                // dialog with its image, name and description; with no awards the
                                // card is hidden.
                                if (restaurant.getAwards() != null && !restaurant.getAwards().isEmpty()) {
                                    for (Restaurants.Award award : restaurant.getAwards()) {
                                        View awardView = getLayoutInflater().inflate(R.layout.award_layout, awardsContainer, false);
                                        AppCompatImageView awardImageView = awardView.findViewById(R.id.award_image);
                                        ImageLoader.load(awardImageView, String.format("%s%s", "https://shop.example/restaurant_uploads/", award.getImage()));
                                        awardView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                View dialogView = getLayoutInflater().inflate(R.layout.award_dialog_layout, null);
                                                AlertDialog.Builder builder = new AlertDialog.Builder(RestaurantMenuListActivity.this)
                                                        .setView(dialogView);
                                                builder.setCancelable(false);
                                                AlertDialog dialog = builder.create();
                                                dialog.show();
                                                AppCompatImageView image = dialogView.findViewById(R.id.award_image);
                                                LottieAnimationView lottieView = dialogView.findViewById(R.id.award_animation_view);
                                                AppCompatTextView title = dialogView.findViewById(R.id.award_title);
                                                AppCompatTextView description = dialogView.findViewById(R.id.award_description);
                                                CardView close = dialogView.findViewById(R.id.award_close);
                                                ImageLoader.load(image, String.format("%s%s", "https://shop.example/restaurant_uploads/", award.getImage()));
                                                title.setText(award.getName());
                                                description.setText(award.getDescription());
                                                // Special awards are shown as an animation instead of the image
                                                if (award.getImage().contains("73s8vMaYQazp28ye13U0JRnAjeaKXrt2") || award.getName().toLowerCase().contains("bonus za narud\u017eb")) {
                                                    image.setVisibility(GONE);
                                                    lottieView.setVisibility(VISIBLE);
                                                } else {
                                                    image.setVisibility(VISIBLE);
                                                    lottieView.setVisibility(GONE);
                                                }
                                                close.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                            }
                                        });
                                        awardsContainer.addView(awardView);
                                    }
                                    awardsCard.setVisibility(VISIBLE);
                                } else {
                                    awardsCard.setVisibility(GONE);
                                }
                                // Header texts come straight from the answer; the logo is hidden
                                // whatever the answer holds.
                                ratingButton.setText(String.valueOf(restaurant.getRating()));
                                addressButton.setText(restaurant.getAddress());
                                logoImage.setVisibility(GONE);
                                // The search action appears once the banner attempt ends either
                                // way; only a loaded banner shows the gradient and, after 250 ms,
                                // scales the awards card to full size when awards exist.
                                ImageLoader.load(backdropImage, restaurant.getBanner(), new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        if (searchMenuItem != null) searchMenuItem.setVisible(true);
                                        // Returning false lets the image loader set the image or
                                        // the error state as usual.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        if (searchMenuItem != null) searchMenuItem.setVisible(true);
                                        backdropGradient.setVisibility(VISIBLE);
                                        if (awardsContainer.getChildCount() > 0) {
                                            awardsCard.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ViewCompat.animate(awardsCard)
                                                            .scaleX(1f)
                                                            .scaleY(1f)
                                                            .setInterpolator(new LinearOutSlowInInterpolator())
                                                            .setDuration(99)
                                                            .start();
                                                }
                                            }, 250);
                                        }
                                        return false;
                                    }
                                });
                                // Extra minutes above zero give the late warning: "15" gives the
                                // late message, 15, the minutes label and a full stop, plus a
                                // reason line when a message is set. Otherwise rush mode 1 gives
                                // the rush text, and anything else no warning.
                                if (Utils.isNumber(restaurant.getAdditionalTime()) && Double.parseDouble(restaurant.getAdditionalTime()) > 0) {
                                    deliveryWarning = String.format("%s %s %s.",
                                            getString(R.string.message_delivery_will_be_late),
                                            restaurant.getAdditionalTime(),
                                            getString(R.string.label_minutes));
                                    if (!TextUtils.isEmpty(restaurant.getAdditionalTimeMessage())) {
                                        deliveryWarning = String.format("%s\n%s: %s",
                                                deliveryWarning,
                                                getString(R.string.label_reason).toUpperCase(),
                                                restaurant.getAdditionalTimeMessage());
                                    }
                                } else if (restaurant.getRushMode() == 1) {
                                    deliveryWarning = getString(R.string.message_rush_warning);
                                } else {
                                    deliveryWarning = "";
                                }
                                // Joins the cuisine names with a bullet, so Pizza and Grill give
                                // Pizza • Grill, appended to whatever cuisinesText already holds.
                                for (int i = 0; i < restaurant.getCuisines().size(); i++) {
                                    if (i != restaurant.getCuisines().size() - 1) {
                                        cuisinesText += restaurant.getCuisines().get(i).getName() + " \u2022 ";
                                    } else {
                                        cuisinesText += restaurant.getCuisines().get(i).getName();
                                    }
                                }
                                // A discount other than "0" shows as a percentage, "10" giving
                                // 10%; otherwise the view keeps the visibility it has from the
                                // layout.
                                if (!"0".equals(restaurant.getDiscount())) {
                                    discountText.setVisibility(VISIBLE);
                                    discountText.setText(String.format("%s%%", restaurant.getDiscount()));
                                }
                                timeButton.setText(restaurant.getTravelTime());
                                deliveryTimeText = String.format("%s: %s", getString(R.string.label_delivery_time), restaurant.getTravelTime());
                                // Weekday hours, then Saturday and Sunday, where 00:00 to 00:00 on
                                // a day shows the not-working label instead of hours.
                                openingHoursText = String.format("%s: %s-%s\n%s: %s\n%s: %s",
                                        getString(R.string.label_working_days),
                                        restaurant.getOpeningTime(),
                                        restaurant.getClosingTime(),
                                        getString(R.string.label_on_saturday),
                                        "00:00".equals(restaurant.getOpeningTimeWeekend()) && "00:00".equals(restaurant.getClosingTimeWeekend()) ?
                                                getString(R.string.label_not_working) :
                                                String.format("%s-%s", restaurant.getOpeningTimeWeekend(), restaurant.getClosingTimeWeekend()),
                                        getString(R.string.label_on_sunday),
                                        "00:00".equals(restaurant.getOpeningTimeSunday()) && "00:00".equals(restaurant.getClosingTimeSunday()) ?
                                                getString(R.string.label_not_working) :
                                                String.format("%s-%s", restaurant.getOpeningTimeSunday(), restaurant.getClosingTimeSunday()));
                                // Closed partners lose the delivery time and get the unavailable
                                // label, which populateMenu compares against to leave out the
                                // warning and action rows.
                                if (restaurant.getIsOpen() == 0) {
                                    timeButton.setVisibility(GONE);
                                    closedButton.setText(getString(R.string.label_currently_unavailable).toUpperCase());
                                } else {
                                    timeButton.setVisibility(VISIBLE);
                                }
                                likeButton.setLiked(restaurant.getIsFavourite() == 1);
                                latitude = restaurant.getLatitude();
                                longitude = restaurant.getLongitude();
                                // The adapter learns whether ordering is open before any rows
                                // exist.
                                menuAdapter.setIsOpen(restaurant.getIsOpen() != 0);
                                // Partners with categories fetch order-again ids first, and that
                                // call starts the food list; the others load the full list right
                                // away.
                                if (hasCategories) {
                                    categories.addAll(restaurant.getCategories());
                                    loadOrderAgainItems();
                                } else {
                                    loadFoodList(null);
                                }
                                // The cart card is refreshed only for open partners.
                                if (restaurant.getIsOpen() != 0) {
                                    refreshCartSummary();
                                }
                                // Reports the menu view to analytics once the answer has been
                                // applied.
                                AnalyticsUtils.Event.withType(AnalyticsUtils.Event.Type.VIEW_ITEM)
                                        .setName(restaurantName)
                                        .setId(restaurant.getId())
                                        .setCategory("Restaurant")
                                        .setCountry(CONST.countryCode)
                                        .sendEvent();
                            } else {
                                // Status false: the server's message as a toast, and no list is
                                // loaded.
                                CommonFunctions.shortToast(getApplicationContext(), hotelDetails.getMessage());
                            }
                        } catch (Exception e) {
                            onFailure(call, e);
                        }
                    } else if (response.code() == 401) {
                        sessionManager.logoutUser();
                    }
                }

                @Override
                public void onFailure(Call<HotelDetailPojo> call, Throwable t) {
                    FirebaseCrashlytics.getInstance().recordException(t);
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Sends the partner id to the like endpoint; the same request serves liking and unliking. Only
     * a false status shows a message, and the button itself is not changed here.
     */
    public void like() {
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put(CONST.Params.restaurant_id, CONST.restaurant_id);
            apiInterface.likeRestaurant(sessionManager.getHeader(), map).enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (response.code() == 200) {
                        try {
                            SuccessPojo pojo = response.body();
                            if (!pojo.getStatus()) {
                                CommonFunctions.shortToast(getApplicationContext(), pojo.getMessage());
                            }
                        } catch (Exception e) {
                            onFailure(call, e);
                        }
                    } else if (response.code() == 401) {
                        sessionManager.logoutUser();
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    FirebaseCrashlytics.getInstance().recordException(t);
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Only the cart screen's OK result is handled; with no adapter, which happens when onCreate
     * skipped loading, the activity is recreated instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (menuAdapter != null) {
                onViewCartDataChanged();
            } else {
                recreate();
            }
        }
    }

    /**
     * Builds the search action, hidden until the banner load ends in getDetails.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.restaurant_menu, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setVisible(false);
        searchMenuItem.setActionView(R.layout.search_view);
        // Expanding search hides the tabs. Collapsing clears the query, which also clears the
        // filter through onQueryTextChange, and shows the tabs again only when there are two or
        // more.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(@NonNull MenuItem item) {
                tabLayout.setVisibility(GONE);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(@NonNull MenuItem item) {
                if (searchView != null) {
                    searchView.setQuery("", false);
                }
                if (tabLayout.getTabCount() > 1) {
                    tabLayout.setVisibility(VISIBLE);
                } else {
                    tabLayout.setVisibility(GONE);
                }
                return true;
            }
        });
        searchView = (SearchView) searchMenuItem.getActionView();
        if (searchView != null) {
            EditText searchEditText = searchView.findViewById(R.id.search_src_text);
            searchEditText.setTextColor(ContextCompat.getColor(this, R.color.white));
            SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                // Every keystroke filters at once by calling the submit handler.
                public boolean onQueryTextChange(String newText) {
                    onQueryTextSubmit(newText);
                    return false;
                }

                public boolean onQueryTextSubmit(String query) {
                    // Filters by the trimmed query, then goes to the top and the first tab, and
                    // hides the tabs while results are shown.
                    menuAdapter.getFilter().filter(query.trim());
                    recyclerView.scrollToPosition(0);
                    tabLayout.selectTab(tabLayout.getTabAt(0));
                    tabLayout.setVisibility(GONE);
                    return false;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves exactly like the back button.
        if (id == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        } else if (id == R.id.action_search) {
            // Opening search collapses the header and sets a white hint through an HTML font tag.
            appBarLayout.setExpanded(false);
            searchView.setQueryHint(Html.fromHtml(String.format("<font color = #ffffff>%s...</font>", getString(R.string.label_search_menu))));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Delivered on the main thread when a NetworkRefreshModel event is posted; recreating the
     * activity repeats every request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkRefresh(NetworkRefreshModel model) {
        recreate();
    }

    /**
     * Scrolls so that a row whose category name matches, ignoring case, lands near the top. Every
     * matching row runs the scroll again, so the last match decides. Header rows carry category
     * names and item rows carry food ids.
     */
    private void scrollToCategory(String category) {
        if (menuAdapter != null) {
            for (int i = 0; i < menuAdapter.getItemCount(); i++) {
                if (category.equalsIgnoreCase(menuAdapter.getItemAtPosition(i).getCategoryName())) {
                    try {
                        int index = i;
                        int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                        int lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                        // scrollToPosition only brings a row just into view, at the bottom when it
                        // lies below, so the target is pushed one screen further: first 2, last 6
                        // and target 10 give 14, which leaves row 10 near the top.
                        if (i > firstVisiblePosition) {
                            index = i - firstVisiblePosition + lastVisiblePosition;
                        }
                        // A target past the end is brought down to the last row: 14 with 12 rows
                        // gives 11.
                        if (index >= layoutManager.getItemCount()) {
                            while (index >= layoutManager.getItemCount()) {
                                index--;
                            }
                        }
                        recyclerView.scrollToPosition(index);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Loads the menu, either one category or, with a null id, everything; the list stays hidden
     * behind the progress bar until populateMenu or onFailure shows it.
     */
    private void loadFoodList(String categoryId) {
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
            return;
        }
        recyclerView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        // null while the toolbar's menu is not created yet (an answer can come before it)
        if (searchMenuItem != null) searchMenuItem.collapseActionView();
        // Set before the answer arrives: only a category request for a partner with categories
        // counts as the single-category view.
        fullMenuMode = hasCategories && categoryId != null;
        // Cleared before the request, so the list holds only what this answer brings.
        displayedCategories.clear();
        HashMap<String, String> map = new HashMap<>();
        map.put(CONST.Params.restaurant_id, CONST.restaurant_id);
        map.put(CONST.Params.is_veg, CONST.pureVegStr);
        // Without a category id no category parameter is sent, which asks for the full menu.
        if (!TextUtils.isEmpty(categoryId)) {
            map.put(CONST.Params.category_id, categoryId);
        }
        if (userAddress != null) {
            map.put(CONST.Params.lat, String.valueOf(userAddress.getLat()));
            map.put(CONST.Params.lng, String.valueOf(userAddress.getLng()));
        }
        apiInterface.getRestaurantFoodList(sessionManager.getHeader(), map).enqueue(new Callback<FoodListResponse>() {
            @Override
            public void onResponse(Call<FoodListResponse> call, Response<FoodListResponse> response) {
                if (response.code() == 200) {
                    try {
                        FoodListResponse foodListResponse = response.body();
                        if (foodListResponse != null && foodListResponse.getStatus()) {
                            // Each new answer replaces the slider: its title and items are
                            // cleared, then refilled from one of the two sources below.
                            imageBaseUrl = foodListResponse.getBase_url();
                            displayedCategories.addAll(foodListResponse.getFood_list());
                            topFoodListTitle = "";
                            topFoodItems.clear();
                            // Full menu of a partner with categories: it is kept in allCategories,
                            // and the order-again ids are resolved to items in the server's order,
                            // skipping ids no longer on the menu, so ids 5 and 9 with 9 missing
                            // give only item 5. A food id found in several categories keeps the
                            // last one seen.
                            if (hasCategories && TextUtils.isEmpty(categoryId)) {
                                allCategories.clear();
                                allCategories.addAll(displayedCategories);
                                Map<String, Items> itemMap = new HashMap<>();
                                for (FoodList category : allCategories) {
                                    for (Items item : category.getItems()) {
                                        itemMap.put(item.getFood_id(), item);
                                    }
                                }
                                for (String itemId : orderAgainItemIds) {
                                    if (itemMap.containsKey(itemId)) {
                                        selectedItems.add(itemMap.get(itemId));
                                    }
                                }
                                if (!TextUtils.isEmpty(orderAgainTitle) && !selectedItems.isEmpty()) {
                                    topFoodListTitle = orderAgainTitle;
                                    topFoodItems.addAll(selectedItems);
                                }
                            } else {
                                // Otherwise the slider takes the top list the answer itself
                                // provides, if any.
                                if (foodListResponse.getTop_food_list() != null && !foodListResponse.getTop_food_list().isEmpty()) {
                                    topFoodListTitle = foodListResponse.getTop_food_list_title();
                                    topFoodItems.addAll(foodListResponse.getTop_food_list());
                                }
                            }
                            // Categorized layout for partners without categories and for a single
                            // category; the overview for the full menu of a partner with
                            // categories.
                            populateMenu(!hasCategories || !TextUtils.isEmpty(categoryId));
                            // Every cart change after this uses the partner data from the latest
                            // answer.
                            restaurantData = foodListResponse.getRestaurant_detail();
                        } else {
                            // Status false shows the server's message, if any, and hides the
                            // progress bar.
                            if (!TextUtils.isEmpty(foodListResponse.getMessage())) {
                                CommonFunctions.shortToast(getApplicationContext(), foodListResponse.getMessage());
                            }
                            progressBar.setVisibility(GONE);
                        }
                    } catch (Exception e) {
                        onFailure(call, e);
                    }
                } else if (response.code() == 401) {
                    sessionManager.logoutUser();
                } else {
                    // Other codes are treated as failures, so the list comes back from behind the
                    // progress bar.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<FoodListResponse> call, Throwable t) {
                // The list comes back from behind the progress bar.
                progressBar.setVisibility(GONE);
                recyclerView.setVisibility(VISIBLE);
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    /**
     * Fetches the ids of items the user ordered before from this partner, then starts the full
     * food list.
     */
    private void loadOrderAgainItems() {
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put(CONST.Params.restaurant_id, CONST.restaurant_id);
        map.put(CONST.Params.order_again_take, "0");
        map.put(CONST.Params.limit, "50");
        if (userAddress != null) {
            map.put(CONST.Params.lat, String.valueOf(userAddress.getLat()));
            map.put(CONST.Params.lng, String.valueOf(userAddress.getLng()));
        }
        apiInterface.getOrderAgainItems(sessionManager.getHeader(), map).enqueue(new Callback<OrderAgainResponse>() {
            @Override
            public void onResponse(Call<OrderAgainResponse> call, Response<OrderAgainResponse> response) {
                if (response.code() == 200) {
                    OrderAgainResponse orderAgainResponse = response.body();
                    // A false status leaves the title and ids as they were; the food list is
                    // loaded all the same.
                    if (orderAgainResponse != null && orderAgainResponse.isStatus()) {
                        orderAgainTitle = orderAgainResponse.getTitle();
                        orderAgainItemIds.addAll(orderAgainResponse.getItemIds());
                    }
                    // Only a 200 answer starts the food list; 401 logs out, and other codes or a
                    // failed call load nothing.
                    loadFoodList(null);
                } else if (response.code() == 401) {
                    sessionManager.logoutUser();
                }
            }

            @Override
            public void onFailure(Call<OrderAgainResponse> call, Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    /**
     * Rebuilds adapterItems from the fields the requests filled, in a fixed order: language row
     * (3) when no menu language is set, delivery warning (4), slider (6), action row (5), the
     * menu, then an end row (2). Categorized mode lists a header (0) and items (1) per category
     * with tabs; otherwise the partner's category rows (7) come first, then the items of the full
     * menu.
     */
    private void populateMenu(boolean categorizedMode) {
        if (!adapterItems.isEmpty()) {
            adapterItems.clear();
        }
        // Kept in step with the layout built here, so back press knows whether a single category
        // is shown.
        fullMenuMode = hasCategories && categorizedMode;
        if (TextUtils.isEmpty(CONST.menuLanguage)) {
            FinalFoodList languageItem = new FinalFoodList();
            languageItem.setViewType(3);
            adapterItems.add(languageItem);
        }
        // The warning and action rows are left out while the closed label shows the unavailable
        // text set in getDetails.
        if (!TextUtils.isEmpty(deliveryWarning) && !closedButton.getText().toString()
                .equalsIgnoreCase(getString(R.string.label_currently_unavailable))) {
            FinalFoodList warningItem = new FinalFoodList();
            warningItem.setDescription(deliveryWarning);
            warningItem.setViewType(4);
            adapterItems.add(warningItem);
        }
        if (!TextUtils.isEmpty(topFoodListTitle) && !topFoodItems.isEmpty()) {
            FinalFoodList horizontalItem = new FinalFoodList();
            horizontalItem.setDescription(topFoodListTitle);
            horizontalItem.setHorizontalItems(topFoodItems);
            horizontalItem.setViewType(6);
            adapterItems.add(horizontalItem);
            // The adapter is told that the slider items changed, apart from the full notify at the
            // end.
            menuAdapter.refreshHorizontalItems();
        }
        if (!TextUtils.isEmpty(actionText) && !closedButton.getText().toString()
                .equalsIgnoreCase(getString(R.string.label_currently_unavailable))) {
            FinalFoodList actionItem = new FinalFoodList();
            actionItem.setDescription(actionText);
            actionItem.setViewType(5);
            adapterItems.add(actionItem);
        }
        // The overview shows the full menu again, since displayedCategories may still hold the
        // last single category.
        if (!categorizedMode && !allCategories.isEmpty()) {
            displayedCategories.clear();
            displayedCategories.addAll(allCategories);
        }
        if (categorizedMode) {
            menuAdapter.setCategoryView(false);
            List<String> categoryNames = new ArrayList<>();
            for (int i = 0; i < displayedCategories.size(); i++) {
                FinalFoodList headerItem = new FinalFoodList();
                // Header rows carry the category name, which the tabs and scrollToCategory match
                // on.
                headerItem.setCategoryName(displayedCategories.get(i).getCategory_name());
                headerItem.setCategory_id(displayedCategories.get(i).getCategory_id());
                headerItem.setViewType(0);
                adapterItems.add(headerItem);
                categoryNames.add(headerItem.getCategoryName());
                for (Items item : displayedCategories.get(i).getItems()) {
                    FinalFoodList foodModel = new FinalFoodList();
                    // Item rows put the food id in the category name field and the category name
                    // in the parent name; the scroll listener picks the tab by parent name, and
                    // scrollToCategory can find a single item by its id.
                    foodModel.setCategoryName(item.getFood_id());
                    foodModel.setParentName(headerItem.getCategoryName());
                    foodModel.setCategory_id(item.getCategory_id());
                    foodModel.setFood_id(item.getFood_id());
                    foodModel.setDescription(item.getDescription());
                    foodModel.setDescriptionEn(item.getDescriptionEng());
                    foodModel.setName(item.getName());
                    foodModel.setNameEn(item.getNameEng());
                    // Images arrive as names and are joined to imageBaseUrl; an empty name leaves
                    // the row's image unset.
                    if (!TextUtils.isEmpty(item.getImage())) {
                        foodModel.setImage(String.format("%s%s", imageBaseUrl, item.getImage()));
                    }
                    foodModel.setIs_veg(item.getIs_veg());
                    foodModel.setIs_gluten_free(item.getIs_gluten_free());
                    foodModel.setIs_on_sale(item.getIs_on_sale());
                    foodModel.setPrice(item.getPrice());
                    foodModel.setOld_price(item.getOld_price());
                    foodModel.setItem_count(item.getItem_count());
                    foodModel.setViewType(1);
                    foodModel.setItem_tax(item.getItem_tax());
                    foodModel.setAdd_ons(item.getAdd_ons());
                    foodModel.setFood_quantity(item.getFood_quantity());
                    foodModel.setStatus(item.getStatus());
                    foodModel.setKnownFor(item.getKnownFor());
                    foodModel.setConfirmation(item.getConfirmation());
                    foodModel.setConfirmationButton(item.getConfirmationButton());
                    foodModel.setStock(item.getStock());
                    adapterItems.add(foodModel);
                }
            }
            // Tabs are rebuilt from the category names; with one tab or none the strip is hidden
            // and no listener is added.
            tabLayout.removeAllTabs();
            for (int i = 0; i < categoryNames.size(); i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(categoryNames.get(i));
                tab.setTag(categoryNames.get(i));
                tabLayout.addTab(tab);
            }
            if (tabLayout.getTabCount() > 1) {
                tabLayout.addOnTabSelectedListener(this);
                tabLayout.setVisibility(VISIBLE);
            } else {
                tabLayout.setVisibility(GONE);
            }
        } else {
            // Overview: no tabs, one row per category from the details answer, then every item
            // without headers.
            menuAdapter.setCategoryView(true);
            tabLayout.setVisibility(GONE);
            for (Restaurants.Category category : categories) {
                FinalFoodList model = new FinalFoodList();
                model.setViewType(7);
                model.setCategoryName(category.getCategoryName());
                adapterItems.add(model);
            }
            for (int i = 0; i < displayedCategories.size(); i++) {
                for (Items item : displayedCategories.get(i).getItems()) {
                    FinalFoodList foodModel = new FinalFoodList();
                    foodModel.setViewType(1);
                    foodModel.setCategoryName(item.getFood_id());
                    foodModel.setParentName(displayedCategories.get(i).getCategory_name());
                    foodModel.setCategory_id(item.getCategory_id());
                    foodModel.setFood_id(item.getFood_id());
                    foodModel.setDescription(item.getDescription());
                    foodModel.setDescriptionEn(item.getDescriptionEng());
                    foodModel.setName(item.getName());
                    foodModel.setNameEn(item.getNameEng());
                    if (!TextUtils.isEmpty(item.getImage())) {
                        foodModel.setImage(String.format("%s%s", imageBaseUrl, item.getImage()));
                    }
                    foodModel.setIs_veg(item.getIs_veg());
                    foodModel.setIs_gluten_free(item.getIs_gluten_free());
                    foodModel.setIs_on_sale(item.getIs_on_sale());
                    foodModel.setPrice(item.getPrice());
                    foodModel.setOld_price(item.getOld_price());
                    foodModel.setItem_count(item.getItem_count());
                    foodModel.setItem_tax(item.getItem_tax());
                    foodModel.setAdd_ons(item.getAdd_ons());
                    foodModel.setFood_quantity(item.getFood_quantity());
                    foodModel.setStatus(item.getStatus());
                    foodModel.setKnownFor(item.getKnownFor());
                    foodModel.setConfirmation(item.getConfirmation());
                    foodModel.setConfirmationButton(item.getConfirmationButton());
                    foodModel.setStock(item.getStock());
                    adapterItems.add(foodModel);
                }
            }
        }
        // The end row closes the list in every case, also when no categories came back.
        FinalFoodList end = new FinalFoodList();
        end.setViewType(2);
        adapterItems.add(end);
        menuAdapter.notifyDataChanged();
        // The listener of an earlier rebuild is replaced, not added to.
        recyclerView.clearOnScrollListeners();
        // Keeps the selected tab on the category of the first fully visible row by matching its
        // parent name against the tab texts; isScrolling stays true during selectTab, so
        // onTabSelected does not scroll back.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isScrolling = true;
                // Horizontal-only moves are ignored. Rows without a parent name, such as the
                // slider, match no tab, so the selection stays as it is.
                if (dy != 0) {
                    try {
                        if (recyclerView.getChildCount() > 0) {
                            int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                            if (firstVisibleItemPosition >= 0) {
                                String parentName = menuAdapter.getItemAtPosition(firstVisibleItemPosition).getParentName();
                                TabLayout.Tab currentTab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
                                if (currentTab != null && !String.valueOf(currentTab.getText()).equalsIgnoreCase(parentName)) {
                                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                                        if (tab != null && String.valueOf(tab.getText()).equalsIgnoreCase(parentName)) {
                                            tabLayout.selectTab(tab);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
                isScrolling = false;
            }
        });
        // Posted so it runs after the layout pass, when the rows exist; the target is then emptied
        // so later rebuilds do not jump again.
        if (!TextUtils.isEmpty(scrollToItem)) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    appBarLayout.setExpanded(false, true);
                    tabLayout.setVisibility(GONE);
                    scrollToCategory(scrollToItem);
                    scrollToItem = "";
                }
            });
        }
        // The search query from the intent is applied once, then cleared. The toolbar's menu may
        // not exist yet when the answer comes first; the list is filtered all the same.
        if (!TextUtils.isEmpty(searchQuery)) {
            appBarLayout.setExpanded(false);
            if (searchMenuItem != null) {
                searchMenuItem.expandActionView();
                // Submitting the query runs the filter through the listener as well; the direct
                // filter call below covers the case without a menu.
                searchView.setQuery(searchQuery, true);
                searchView.clearFocus();
            }
            menuAdapter.getFilter().filter(searchQuery);
            recyclerView.scrollToPosition(0);
            tabLayout.setVisibility(GONE);
            searchQuery = "";
        }
        // The header is expanded unless a single category is shown: a partner without categories
        // gives true, a category of a partner with categories gives false.
        appBarLayout.setExpanded(!categorizedMode || !hasCategories, true);
        recyclerView.scrollToPosition(0);
        recyclerView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    /**
     * Reports one unit added with the item's name, parsed id and price, the partner name and the
     * category. Any failure, such as a food id that is not a number, is only logged, so the cart
     * change stands.
     */
    private void sendAddToCartEvent(FinalFoodList item, String extraInfo) {
        try {
            AnalyticsUtils.Event.withType(AnalyticsUtils.Event.Type.ADD_TO_CART)
                    .setName(item.getName())
                    .setId(Long.parseLong(item.getFood_id()))
                    .setBrand(restaurantName)
                    .setCategory(item.getParentName())
                    .setVariant(extraInfo)
                    .setQuantity(1)
                    .setPrice(Double.parseDouble(item.getPrice()))
                    .setCountry(CONST.countryCode)
                    .sendEvent();
        } catch (Throwable throwable) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
            throwable.printStackTrace();
        }
    }

    /**
     * Counterpart of sendAddToCartEvent for one unit removed; minus taps always pass an empty
     * variant.
     */
    private void sendRemoveFromCartEvent(FinalFoodList foodItem, String extraInfo) {
        try {
            AnalyticsUtils.Event.withType(AnalyticsUtils.Event.Type.REMOVE_FROM_CART)
                    .setName(foodItem.getName())
                    .setId(Long.parseLong(foodItem.getFood_id()))
                    .setBrand(restaurantName)
                    .setCategory(foodItem.getParentName())
                    .setVariant(extraInfo)
                    .setQuantity(1)
                    .setPrice(Double.parseDouble(foodItem.getPrice()))
                    .setCountry(CONST.countryCode)
                    .sendEvent();
        } catch (Throwable throwable) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
            throwable.printStackTrace();
        }
    }
}

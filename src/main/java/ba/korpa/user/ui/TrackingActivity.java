/*
 * Loads one order by its request id and shows the restaurant name and image, the courier or pickup
 * line, a status label, the items passed in the starting intent and, when the order has one, a
 * lucky-wheel entry. getOrderStatus fetches the order and showOrder paints it. This runs on start,
 * after a cancel, after a push about the order and when the wheel's result dialog closes.
 * Cancelling goes through showCancelReasons, CancelReasonCallback and the reason listeners to
 * cancelOrder, with the chosen reason carried in cancelId and cancelReason. A 401 from any call
 * logs the user out.
 */
package ba.korpa.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Common.customViews.RoundedImageView;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.ItemList;
import ba.korpa.user.Models.PushNotification;
import ba.korpa.user.Models.SimpleSuccessPojo;
import ba.korpa.user.Models.SuccessPojo;
import ba.korpa.user.Models.TrackingDetailPojo;
import ba.korpa.user.R;
import ba.korpa.user.ui.adapter.OrderItemsAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telnorix.apps.luckywheel.LuckyWheelView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tracking screen of one order: the restaurant, delivery and status of the order, its items, the
 * cancel flow (CancelReasonCallback and the listeners after it) and the lucky wheel
 * (SpinnerSetupClickListener and the listeners after it). Those listener classes use the public
 * fields and the static accessors below.
 */
public class TrackingActivity extends BaseActivity {
    public static final String TAG = "TrackingActivity";
    /** Form keys of order_cancel for the chosen reason. */
    public static final String PARAM_REASON_ID = "reason_id";
    public static final String PARAM_REASON = "reason";

    /**
     * Created in onCreate before the first load; every request method uses it, so none of them may
     * run before that.
     */
    public APIInterface apiInterface;
    public Toolbar toolbar;
    public ProgressBar progressBar;
    public RoundedImageView restaurantImage;
    public AppCompatTextView restaurantNameText;
    public AppCompatTextView deliveryText;
    public AppCompatTextView statusText;
    public AppCompatTextView itemsTitleText;
    public RecyclerView itemsRecycler;
    public MaterialButton cancelButton;

    // Used by the lucky wheel listeners.
    public LinearLayout progressLayout;
    /**
     * Shown only while the loaded order has a wheel; showOrder hides it otherwise.
     */
    public LottieAnimationView animationView2;
    public View luckyWheelLayout;
    public AppCompatImageView luckyWheelImage;
    public MaterialButton luckyWheelButton;
    public LuckyWheelView luckyWheelView;

    /**
     * The request id arrives as a String from the home screen and may arrive as another type from
     * the orders list, so it is read as an object and turned into text.
     */
    public String requestId;
    /**
     * Filled once from the intent and never reloaded; server reloads change only the order block,
     * not the items.
     */
    public ArrayList<ItemList> itemList;

    // The cancel reason chosen in the dialog; CancelReasonCheckListener and VerifyClickListener
    // read and write them through the static accessors.
    public String cancelId = "";
    public String cancelReason = "";

    public static String getTag() {
        return TAG;
    }

    /**
     * Static helpers let the separate listener classes read and write the cancel choice of a given
     * activity; they touch the same fields that cancelOrder sends.
     */
    public static void setCancelId(TrackingActivity activity, String cancelId) {
        activity.cancelId = cancelId;
    }

    public static String getCancelId(TrackingActivity activity) {
        return activity.cancelId;
    }

    public static void setCancelReason(TrackingActivity activity, String cancelReason) {
        activity.cancelReason = cancelReason;
    }

    public static String getCancelReason(TrackingActivity activity) {
        return activity.cancelReason;
    }

    /**
     * Reports where the lucky wheel stopped. The answer changes nothing on the screen; the order
     * is reloaded when the user closes the result dialog.
     */
    public static void sendSpinnerInfoOf(TrackingActivity activity, int spinTo) {
        // The response body is ignored and only a 401 matters, which logs the user out. Failures
        // are only reported to Crashlytics and printed, with no message to the user.
        activity.apiInterface.sendSpinnerInfo(activity.sessionManager.getHeader(), activity.requestId, spinTo)
                .enqueue(new Callback<SuccessPojo>() {
                    @Override
                    public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                        if (response.code() == 401)
                            activity.sessionManager.logoutUser();
                    }

                    @Override
                    public void onFailure(Call<SuccessPojo> call, Throwable t) {
                        FirebaseCrashlytics.getInstance().recordException(t);
                        t.printStackTrace();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking);
        overridePendingTransition(R.anim.enter_screen, R.anim.exit_screen);

        initViews();

        Bundle extras = getIntent().getExtras();
        // A missing extras bundle leaves requestId empty. Example: with request id 482 the title
        // reads the order label followed by #482.
        requestId = extras != null ? String.valueOf(extras.get(CONST.Params.request_id)) : "";
        // May be null when the caller passed no LIST extra; the check below covers that.
        itemList = getIntent().getParcelableArrayListExtra("LIST");

        // Set before setSupportActionBar, which keeps a title the toolbar already has.
        toolbar.setTitle(String.format("%s #%s", getString(R.string.label_order), requestId));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The item list is optional; without it the items block is hidden.
        if (itemList != null && !itemList.isEmpty()) {
            itemsRecycler.setLayoutManager(new LinearLayoutManager(this));
            itemsRecycler.setAdapter(new OrderItemsAdapter(this, itemList));
        } else {
            itemsTitleText.setVisibility(View.GONE);
            itemsRecycler.setVisibility(View.GONE);
        }

        // Only the click is wired here; apiInterface, created a few lines later, is first read
        // when the user taps, after onCreate has returned.
        cancelButton.setOnClickListener(v -> showCancelReasons());

        apiInterface = APIClient.getApiClient().create(APIInterface.class);
        // First load; until it answers, the screen shows only the items from the intent.
        getOrderStatus();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress_bar);
        progressLayout = findViewById(R.id.progress_layout);
        restaurantImage = findViewById(R.id.restaurant_image);
        restaurantNameText = findViewById(R.id.restaurant_name_txt);
        deliveryText = findViewById(R.id.delivery_txt);
        statusText = findViewById(R.id.status_txt);
        animationView2 = findViewById(R.id.animation_view_2);
        itemsTitleText = findViewById(R.id.items_title_txt);
        itemsRecycler = findViewById(R.id.items_recycler);
        cancelButton = findViewById(R.id.cancel_order_btn);

        luckyWheelLayout = findViewById(R.id.lucky_wheel_layout);
        luckyWheelImage = findViewById(R.id.lucky_wheel_image);
        luckyWheelView = findViewById(R.id.lucky_wheel_view);
        luckyWheelButton = findViewById(R.id.lucky_wheel_button);

        // Back closes the screen and plays the reverse slide; the up arrow is routed here too.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A push about this order (its status changed, a courier accepted it, it was cancelled) reloads
     * it. Priority 3 gets it before the home screen, which cancels order_status pushes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 3)
    public void onOrderPush(PushNotification notification) {
        // Pushes whose id, turned into text, differs from requestId are ignored, as are
        // chat-message pushes even for this order; any other push for it triggers a fresh load.
        if (requestId.equals(String.valueOf(notification.id)) && !PushNotification.TYPE_NEW_MESSAGE.equals(notification.type))
            getOrderStatus();
    }

    /**
     * Loads the order (track_order_detail) and shows it. Also called after the lucky wheel's
     * result dialog closes, after a cancellation and on a push about the order.
     */
    public void getOrderStatus() {
        // Offline, the user gets a toast and the screen keeps what it already shows; no retry is
        // scheduled.
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> map = new HashMap<>();
        map.put(CONST.Params.request_id, requestId);

        apiInterface.getTrackingDetails(sessionManager.getHeader(), map).enqueue(new Callback<TrackingDetailPojo>() {
            @Override
            public void onResponse(Call<TrackingDetailPojo> call, Response<TrackingDetailPojo> response) {
                // Hidden first so that every response code, including 401 and other errors, clears
                // the spinner; codes other than 200 and 401 do nothing else.
                progressBar.setVisibility(View.GONE);

                if (response.code() == 200) {
                    try {
                        TrackingDetailPojo apiResponse = response.body();
                        // On a false status or an empty list the server message is shown and
                        // the screen keeps what it had.
                        if (apiResponse.getStatus() && apiResponse.getOrderStatus() != null
                                && !apiResponse.getOrderStatus().isEmpty()) {
                            // Only the first entry is shown; any further entries in the list are
                            // ignored.
                            showOrder(apiResponse.getOrderStatus().get(0));
                        } else if (!TextUtils.isEmpty(apiResponse.getMessage())) {
                            CommonFunctions.shortToast(getApplicationContext(), apiResponse.getMessage());
                        }
                    } catch (Exception e) {
                        // A null body, or any error while painting, lands here and is handled as a
                        // network failure: the bar is hidden again and the exception is reported.
                        onFailure(call, e);
                    }
                } else if (response.code() == 401) {
                    // A 401 means the session is no longer accepted; logoutUser is called and
                    // nothing on screen changes here.
                    sessionManager.logoutUser();
                }
            }

            @Override
            public void onFailure(Call<TrackingDetailPojo> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    /**
     * Paints one order entry. It is called again on every reload, so every branch sets both the
     * text and the visibility it needs rather than relying on the layout's first state.
     */
    public final void showOrder(TrackingDetailPojo.OrderStatus orderStatus) {
        restaurantNameText.setText(orderStatus.getRestaurantName());
        ImageLoader.load(restaurantImage, orderStatus.getRestaurantImage(), R.drawable.ic_pin_hotel);

        // Delivery type 1 is delivered by a courier, whose name shows once one is assigned; any
        // other type is picked up at the restaurant.
        if (orderStatus.getDeliveryType() == 1) {
            // Example: type 1 with an empty name hides the line; type 1 with a name shows the
            // courier label, a colon and the name; type 2 shows the pickup label.
            if (TextUtils.isEmpty(orderStatus.getDeliveryBoyName())) {
                deliveryText.setVisibility(View.GONE);
            } else {
                deliveryText.setText(String.format("%s: %s", getString(R.string.label_delivery_boy), orderStatus.getDeliveryBoyName()));
                deliveryText.setVisibility(View.VISIBLE);
            }
        } else {
            deliveryText.setText(getString(R.string.label_pickup));
            deliveryText.setVisibility(View.VISIBLE);
        }

        // Example: status 1 (partner accepted) shows the cancel button and status 2 (preparing)
        // hides it. The visibility is set on every load, so a reload after the status moves on
        // takes the button away.
        statusText.setText(getString(statusLabel(orderStatus.getStatus())));
        // Only an order the restaurant has not started preparing can be cancelled.
        cancelButton.setVisibility(orderStatus.getStatus() <= 1 ? View.VISIBLE : View.GONE);

        // An order with a lucky wheel: tapping the order block opens the wheel.
        TrackingDetailPojo.Spinner spinner = orderStatus.getSpinner();
        if (spinner != null) {
            // A wheel shown before (the same order reloaded) starts again from its first state.
            luckyWheelLayout.setAlpha(1f);
            luckyWheelButton.setVisibility(View.VISIBLE);
            animationView2.setVisibility(View.VISIBLE);
            // A new listener is made on each load, so the wheel always uses the spinner of the
            // latest response.
            progressLayout.setOnClickListener(new SpinnerSetupClickListener(this, spinner));
        } else {
            animationView2.setVisibility(View.GONE);
            // Clearing the listener makes taps on the order block do nothing for an order without
            // a wheel.
            progressLayout.setOnClickListener(null);
        }
    }

    /** The status texts of the home screen's current-order card, plus delivered and cancelled. */
    private static int statusLabel(int status) {
        // Codes 5, 6, 8 and any code above 10 fall to default and read as collected and on the
        // way.
        switch (status) {
            case 0:
                return R.string.label_order_created;
            case 1:
                return R.string.label_partner_accepted;
            case 2:
                return R.string.label_preparing_order;
            case 3:
                return R.string.label_delivery_request_accepted;
            case 4:
                return R.string.label_partner_reached;
            case 7:
                return R.string.label_item_history_list_delivered;
            case 9:
            case 10:
                return R.string.label_item_history_list_canceled;
            default:
                return R.string.label_order_collected_on_way;
        }
    }

    /**
     * Asks for the cancellation reasons; CancelReasonCallback closes the progress dialog and shows
     * them. The choice of an earlier dialog is cleared first.
     */
    public final void showCancelReasons() {
        // Checked before the choice is cleared, so an offline tap keeps the earlier choice.
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
            return;
        }
        cancelId = "";
        cancelReason = "";
        showProgressDialog(getString(R.string.label_progress_wait), false);
        apiInterface.getCancellationReasons(sessionManager.getHeader()).enqueue(new CancelReasonCallback(this));
    }

    /**
     * Sends the chosen reason (VerifyClickListener checked it) with order_cancel, then shows the
     * server's message and reloads the order.
     */
    public void cancelOrder() {
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
            return;
        }

        // Both callbacks close this dialog before anything else, so it never outlives the request.
        showProgressDialog(getString(R.string.label_progress_wait), false);

        HashMap<String, String> map = new HashMap<>();
        map.put(CONST.Params.request_id, requestId);
        map.put(PARAM_REASON_ID, cancelId);
        map.put(PARAM_REASON, cancelReason);

        apiInterface.cancelOrder(sessionManager.getHeader(), map).enqueue(new Callback<SimpleSuccessPojo>() {
            @Override
            public void onResponse(Call<SimpleSuccessPojo> call, Response<SimpleSuccessPojo> response) {
                cancelProgressDialog();

                if (response.code() == 200) {
                    SimpleSuccessPojo apiResponse = response.body();
                    // A 200 with no body or no message still counts as done: there is no toast,
                    // but the button goes and the order reloads.
                    if (apiResponse != null && !TextUtils.isEmpty(apiResponse.getMessage()))
                        CommonFunctions.longToast(TrackingActivity.this, apiResponse.getMessage());
                    // Hidden at once so it cannot be tapped twice while the reload runs; showOrder
                    // then sets it again from the new status.
                    cancelButton.setVisibility(View.GONE);
                    getOrderStatus();
                } else if (response.code() == 401) {
                    sessionManager.logoutUser();
                } else {
                    // Any other code, such as 500, gets a generic error toast and leaves the
                    // button, so the user can try again.
                    CommonFunctions.longToast(TrackingActivity.this, getString(R.string.label_error));
                }
            }

            @Override
            public void onFailure(Call<SimpleSuccessPojo> call, Throwable t) {
                cancelProgressDialog();
                CommonFunctions.longToast(TrackingActivity.this, getString(R.string.label_error));
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }
}

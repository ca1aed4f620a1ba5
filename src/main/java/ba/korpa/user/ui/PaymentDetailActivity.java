/*
 * Lets the user choose how to pay for the cart (cash or pay on pickup, online card, or wallet
 * credit) and submits the order. onCreate reads the PaymentRequest and delivery settings from the
 * intent extras, copies the bill fields into paymentParams and flattens the local cart groups into
 * five parallel lists. loadWalletBalance then picks which payment options are visible and works
 * out amountDue. The pay button calls jsonPayment with a paid type; the server's reply either ends
 * in alertSuccess or hands off to an online provider, whose outcome returns through
 * onActivityResult or the @Subscribe methods. orderInProgress and paymentSucceeded are shared by
 * the back handler, jsonPayment and alertSuccess, and keep the user from leaving or submitting
 * twice while an order is open.
 */
package ba.korpa.user.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import ba.korpa.user.R;
import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.Repository;
import ba.korpa.user.Common.SliderTimer;
import ba.korpa.user.Common.Utils;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Common.app.App;
import ba.korpa.user.Common.localDb.AddOnDb;
import ba.korpa.user.Common.localDb.DbStorage;
import ba.korpa.user.Common.localDb.GroupDb;
import ba.korpa.user.Common.localDb.QuantityDb;
import ba.korpa.user.Common.networkListener.NetworkRefreshModel;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.Address;
import ba.korpa.user.Models.BalancePojo;
import ba.korpa.user.Models.MonriPaymentConfirmationResponse;
import ba.korpa.user.Models.MonriTransactionResponse;
import ba.korpa.user.Models.OnBankartSuccess;
import ba.korpa.user.Models.OnOrderPlaced;
import ba.korpa.user.Models.OnSelectAddress;
import ba.korpa.user.Models.PaymentRequest;
import ba.korpa.user.Models.PromoBannerPojo;
import ba.korpa.user.Models.SendOrderPojo;
import ba.korpa.user.ui.adapter.BannersSlideAdapter;
import ba.korpa.user.ui.fragment.MonriCreditCardPaymentFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import me.relex.circleindicator.CircleIndicator3;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity to handle the payment selection and creation
 * @implNote Emits {@link AnalyticsUtils.Event.Type#PURCHASE} event on successful payment
 * @implNote Emits {@link AnalyticsUtils.Event.Type#SPEND_VIRTUAL_CURRENCY} event on successful payment using wallet amount
 */
public class PaymentDetailActivity extends BaseActivity {

    private static final String TAG = PaymentDetailActivity.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    /**
     * Used only when onNetworkRefresh relaunches this activity for a result; it is below 10000, so
     * onActivityResult sends it to its switch, where it reaches the default branch and nothing
     * happens.
     */
    private static final int REQUEST_PAYMENT_DETAIL = 101;
    /**
     * Request code for BankartActivity. Because it is below 10000, onActivityResult handles it in
     * its own switch and does not forward it to the card fragment.
     */
    public static final int REQUEST_BANKART_PAYMENT = 1245;

    private Toolbar toolbar;
    private LinearLayout addressDeliveryLayout;
    private AppCompatTextView addressDeliveryTitle;
    private AppCompatTextView cartAddressText, cartAddressTypeText, deliveryFloor, deliveryLift, deliveryToDoor,
            cartAddressChangeText, balanceText, paymentMethodTxt;
    private RadioGroup paymentOptionsRadioGroup;
    private MaterialRadioButton cashOnDeliveryRadio, monriRadio, korpaCreditRadio;
    private AppCompatButton paymentButton;

    /**
     * Set to true just before jsonPayment enqueues the order and reset by every response. A
     * failure whose message mentions a timeout leaves it true, because that path navigates to
     * MainActivity.
     */
    private boolean orderInProgress;
    private APIInterface apiInterface;
    /**
     * Bill breakdown taken from the "payment_request" extra; its fields fill paymentParams, the
     * pay button label and the analytics events.
     */
    private PaymentRequest paymentRequest;
    /**
     * deliveryType 2 hides the address and relabels cash as pay on pickup, and only deliveryType 1
     * makes jsonPayment require a saved address. paymentMethod limits the options when the wallet
     * is short: 1 shows cash only, 2 shows online only, and any other value shows both.
     */
    private int deliveryType, paymentMethod;
    private String paymentMethodMsg;
    private Address selectedAddress;
    /**
     * Form fields for the order request. jsonPayment adds paid_type and the cash dialog adds
     * cache_amount. Entries with null values are deleted from this map before each send, so they
     * stay gone for later attempts.
     */
    private HashMap<String, String> paymentParams = new HashMap<>();

    private ArrayList<String> foodIds = new ArrayList<>();
    private ArrayList<String> groupCounts = new ArrayList<>();
    private ArrayList<String> quantityIds = new ArrayList<>();
    private ArrayList<String> groupPrices = new ArrayList<>();
    private ArrayList<String> groupData = new ArrayList<>();

    private AlertDialog successDialog;
    /**
     * Set by alertSuccess and never cleared in this class. From then on the back handler refuses
     * to close the screen.
     */
    private boolean paymentSucceeded;

    /**
     * amountDue stays 0 until loadWalletBalance reaches the branch where the wallet is smaller
     * than the bill. The cash dialog and launchProviderPayment both charge this value, not the
     * full bill.
     */
    private double walletAmount = 0, amountDue = 0;

    private RelativeLayout bannersLayout;
    private ViewPager2 bannersViewPager;
    private CircleIndicator3 bannersPageIndicator;
    /**
     * Replaced every time a new banner list arrives, and cancelled in onDestroy.
     */
    private Timer sliderTimer;

    private CardView balanceCard;

    /**
     * The last transaction response with an "approved" status, stored by onTransactionCreated
     * before the card fragment opens.
     */
    public MonriTransactionResponse monriTransactionResponse;

    /**
     * Must run after setContentView, as onCreate does, because each findViewById looks in the
     * inflated layout.
     */
    private void initViews() {
        paymentOptionsRadioGroup = findViewById(R.id.payment_options_radio_group);
        paymentMethodTxt = findViewById(R.id.payment_method_txt);
        cashOnDeliveryRadio = findViewById(R.id.cash_on_delivery_radio);
        monriRadio = findViewById(R.id.monri_radio);
        korpaCreditRadio = findViewById(R.id.korpa_credit);
        paymentButton = findViewById(R.id.payment_btn);
        toolbar = findViewById(R.id.toolbar_payment);
        balanceCard = findViewById(R.id.balance_card);
        balanceText = findViewById(R.id.balanceTxt);

        bannersLayout = findViewById(R.id.banners_layout);
        bannersViewPager = findViewById(R.id.banners_view_pager);
        bannersPageIndicator = findViewById(R.id.banners_page_indicator);

        addressDeliveryLayout = findViewById(R.id.address_delivery_layout);
        addressDeliveryTitle = findViewById(R.id.address_delivery_title);
        cartAddressText = findViewById(R.id.cart_address_txt);
        cartAddressTypeText = findViewById(R.id.cart_address_type_txt);
        deliveryFloor = findViewById(R.id.delivery_floor);
        deliveryLift = findViewById(R.id.delivery_lift);
        deliveryToDoor = findViewById(R.id.delivery_to_door);
        cartAddressChangeText = findViewById(R.id.cart_address_change_txt);

        // Registered with this activity as its lifecycle owner, so the dispatcher drops the
        // callback when the activity is destroyed. The system back button, the toolbar home button
        // and onCreate's missing-extras path all come through here.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back is refused with a toast while the order request is pending or after
                // success. In that state the success dialog's animation is what leaves the screen.
                if (orderInProgress || paymentSucceeded) {
                    CommonFunctions.shortToast(PaymentDetailActivity.this, getString(R.string.label_please_wait_for_paymant_confirmation));
                } else {
                    finish();
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                }
            }
        });
    }

    /**
     * Starts the payment with the given provider (Bankart or Monri)
     *
     * @param providerId      code of provider
     * @param internalOrderId internal order id
     * @param finalPaymentValue amount charged
     */
    private void launchProviderPayment(String providerId, long internalOrderId, String finalPaymentValue) {
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
            return;
        }

        // The progress dialog stays up across the hand-off. onActivityResult closes it for a
        // failed Bankart result, and onTransactionCreated, onPaymentCompleted or
        // onBankartCompleted close it in the other cases.
        showProgressDialog(getString(R.string.label_progress_checking), getString(R.string.label_progress_wait), false);

        // Provider "2" opens the BankartActivity web flow. Any other value, null included, takes
        // the else branch, which only starts the transaction request; onTransactionCreated
        // subscribes to the MonriTransactionResponse that follows.
        if ("2".equals(providerId)) { //Bankart process
            // The URL carries the server order id, the amount to charge and the session's
            // authToken header. It falls back to the literal "not_found" when the header map has
            // no such key.
            startActivityForResult(new Intent(this, BankartActivity.class)
                    .putExtra("URL", String.format("%s/bankart?order_id=%s&amount=%s&token=%s", "https://shop.example", internalOrderId, finalPaymentValue, sessionManager.getHeader().getOrDefault("authToken", "not_found")))
                    .putExtra("TITLE", getString(R.string.label_payment)), REQUEST_BANKART_PAYMENT);
        } else {
            Repository.getInstance(this).createMonriTransaction(String.valueOf(internalOrderId), finalPaymentValue, sessionManager.getHeader());
        }
    }

    /**
     * Method to load wallet balance of user
     *
     * @param showProgress true = show progress dialog
     */
    private void loadWalletBalance(final boolean showProgress) {
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
            return;
        }

        // onCreate passes true; the refresh that runs after each order response passes false.
        if (showProgress)
            showProgressDialog(getResources().getString(R.string.label_progress_wait), false);

        apiInterface.getBalance(sessionManager.getHeader()).enqueue(new Callback<BalancePojo>() {
            @Override
            public void onResponse(Call<BalancePojo> call, Response<BalancePojo> response) {
                // Closed before the status code is checked, so every reply, including 401 and
                // other errors, removes the dialog.
                if (showProgress) cancelProgressDialog();
                // Status codes other than 200 and 401 are ignored without a message, and the
                // balance card keeps the session's cached amount.
                if (response.code() == 200) {
                    try {
                        // A null body or null data throws inside this try. The catch sends it to
                        // onFailure, which only logs it.
                        BalancePojo data = response.body();
                        if (data.getStatus()) {
                            walletAmount = data.getData().getWalletAmount();
                            sessionManager.setWalletAmount(CommonFunctions.decimalFormat(walletAmount));
                            balanceText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(walletAmount), CONST.currency));

                            if (paymentRequest != null) {
                                // For example, with a bill of 20 and a wallet of 25 only the
                                // wallet option is shown and checked, and the button reads pay 20.
                                // amountDue is left unchanged in this branch.
                                if (walletAmount >= paymentRequest.getBill_amount()) {
                                    korpaCreditRadio.setVisibility(View.VISIBLE);
                                    monriRadio.setVisibility(View.GONE);
                                    cashOnDeliveryRadio.setVisibility(View.GONE);

                                    paymentOptionsRadioGroup.check(R.id.korpa_credit);

                                    paymentButton.setText(String.format("%s %s %s", getString(R.string.label_pay), CommonFunctions.getFormattedPrice(paymentRequest.getBill_amount()), CONST.currency));
                                } else {
                                    korpaCreditRadio.setVisibility(View.GONE);
                                    if (TextUtils.isEmpty(paymentMethodMsg)) {
                                        paymentMethodTxt.setVisibility(View.GONE);
                                    } else {
                                        paymentMethodTxt.setText(paymentMethodMsg);
                                        paymentMethodTxt.setVisibility(View.VISIBLE);
                                    }
                                    // paymentMethod is compared as text, so the int 1 matches "1".
                                    // Online is checked by default whenever it is visible.
                                    switch (String.valueOf(paymentMethod)) {
                                        case "1":
                                            monriRadio.setVisibility(View.GONE);
                                            cashOnDeliveryRadio.setVisibility(View.VISIBLE);
                                            paymentOptionsRadioGroup.check(R.id.cash_on_delivery_radio);
                                            break;
                                        case "2":
                                            monriRadio.setVisibility(View.VISIBLE);
                                            cashOnDeliveryRadio.setVisibility(View.GONE);
                                            paymentOptionsRadioGroup.check(R.id.monri_radio);
                                            break;
                                        default:
                                            monriRadio.setVisibility(View.VISIBLE);
                                            cashOnDeliveryRadio.setVisibility(View.VISIBLE);
                                            paymentOptionsRadioGroup.check(R.id.monri_radio);
                                            break;
                                    }

                                    // The difference goes through CommonFunctions.decimalFormat
                                    // and back to a double, so amountDue keeps only the precision
                                    // that formatter outputs. For example, 20 - 7.5 gives 12.5.
                                    amountDue = Double.parseDouble(CommonFunctions.decimalFormat(paymentRequest.getBill_amount() - walletAmount));
                                    paymentButton.setText(String.format("%s %s %s",
                                            walletAmount > 0 ?
                                                    getString(R.string.label_pay_extra) : getString(R.string.label_pay),
                                            CommonFunctions.getFormattedPrice(amountDue),
                                            CONST.currency));
                                }
                            }

                            // Writes a global flag read elsewhere. It is refreshed on each
                            // successful balance load.
                            CONST.showChat = data.isShow_chat_button();

                            // Banners are requested only after a successful balance load, for the
                            // selected address's city. onPromoBannersFetched subscribes to the
                            // resulting list. A null selectedAddress throws here and ends in the
                            // catch.
                            Repository.getInstance(PaymentDetailActivity.this).getPromoBanners(sessionManager.getHeader(), PromoBannerPojo.PAYMENT, String.valueOf(selectedAddress.getCityId()));
                        }
                    } catch (Exception e) {
                        onFailure(call, e);
                    }
                } else if (response.code() == 401) {
                    // An expired or refused session logs the user out instead of showing the
                    // balance.
                    sessionManager.logoutUser();
                }

            }

            @Override
            public void onFailure(Call<BalancePojo> call, Throwable t) {
                if (showProgress) cancelProgressDialog();
                // Failures are only recorded to Crashlytics and printed. The user sees no message
                // and the options stay as the layout or an earlier load left them.
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    /**
     * Animation callback for payment success animation
     *
     * @param animationView Lottie animation view
     * @param animation     animation
     */
    private void handleSuccessAnimation(LottieAnimationView animationView, ValueAnimator
            animation) {
        // Lottie reports progress as a Float between 0 and 1. A null animator or value only
        // removes the listeners, without navigating.
        if (animation != null && animation.getAnimatedValue() != null) {
            float animatedFraction = (float) animation.getAnimatedValue();

            // The 0.99 threshold fires on the frame that reaches the end. The listeners are
            // removed in the same pass, so navigation and the OnOrderPlaced post happen once per
            // success dialog.
            if (animatedFraction > 0.99f) {
                // The dialog is only cancelled while this activity is alive and the dialog is
                // still on screen.
                if (!isDestroyed() && successDialog.isShowing())
                    successDialog.cancel();
                Intent intent = new Intent(this, MainActivity.class);
                // If MainActivity is already in the task, CLEAR_TOP with SINGLE_TOP finishes
                // everything above it, this activity included, and reuses that instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                //Dealloc AnimatorListener
                animationView.removeAllUpdateListeners();

                // Posted after the navigation starts, so subscribers such as the cart or order
                // screens can react to the new order.
                EventBus.getDefault().post(new OnOrderPlaced());
            }
        } else {
            //Dealloc AnimatorListener
            animationView.removeAllUpdateListeners();
        }
    }

    private void onPaymentOptionChanged(RadioGroup radioGroup, int checkedId) {
        // Any change of selection shows the pay button again, since starting an online or wallet
        // payment hides it.
        paymentButton.setVisibility(View.VISIBLE);
    }

    private void openCreditLog(View view) {
        startActivity(new Intent(this, CreditLogActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_detail);

        // Applies the entry transition. The back handler plays the matching exit animation when it
        // finishes.
        overridePendingTransition(R.anim.enter_screen, R.anim.exit_screen);

        initViews();

        toolbar.setTitle(getString(R.string.label_select_payment_type));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        // Without extras there is no PaymentRequest to pay. The back dispatcher reaches the
        // initViews handler, which finishes, because both guard flags are still false. The return
        // skips everything that reads paymentRequest.
        if (bundle == null) {
            CommonFunctions.shortToast(this, getString(R.string.label_order_create_error));
            getOnBackPressedDispatcher().onBackPressed();
            return;
        }

        DbStorage dbStorage = new DbStorage();
        apiInterface = APIClient.getApiClient().create(APIInterface.class);

        paymentRequest = bundle.getParcelable("payment_request");
        deliveryType = bundle.getInt("delivery_type");
        paymentMethod = bundle.getInt("payment_method");
        paymentMethodMsg = bundle.getString("payment_method_msg");
        //Get last selected address
        selectedAddress = Address.create(sessionManager.getLastAddress());

        if (deliveryType == 2) {
            cashOnDeliveryRadio.setText(getString(R.string.label_pay_on_pickup));
            addressDeliveryLayout.setVisibility(View.GONE);
            addressDeliveryTitle.setVisibility(View.GONE);
        } else if (selectedAddress != null) {
            showSelectedAddress();
        } else {
            startActivity(new Intent(this, AddressActivity.class));
            finish();
        }

        // String getters are stored as they are and may be null. Numeric getters go through
        // String.valueOf, so a double discount of 2.0 is sent as "2.0".
        paymentParams.put(CONST.Params.restaurant_id, paymentRequest.getRestaurant_id());
        paymentParams.put(CONST.Params.coupon_code, paymentRequest.getCoupon_code());
        paymentParams.put(CONST.Params.item_total, paymentRequest.getItem_total());
        paymentParams.put(CONST.Params.offer_discount, String.valueOf(paymentRequest.getOffer_discount()));
        paymentParams.put(CONST.Params.restaurant_packaging_charge, String.valueOf(paymentRequest.getRestaurant_packaging_charge()));
        paymentParams.put(CONST.Params.cutlery, String.valueOf(paymentRequest.getCutlery()));
        paymentParams.put(CONST.Params.gst, String.valueOf(paymentRequest.getGst()));
        paymentParams.put(CONST.Params.delivery_charge, String.valueOf(paymentRequest.getDelivery_charge()));
        paymentParams.put(CONST.Params.service_fee, String.valueOf(paymentRequest.getService_fee()));
        paymentParams.put(CONST.Params.bill_amount, String.valueOf(paymentRequest.getBill_amount()));
        paymentParams.put(CONST.Params.delivery_type, String.valueOf(paymentRequest.getDelivery_type()));
        paymentParams.put(CONST.Params.additional_info_restaurant, String.valueOf(paymentRequest.getAdditional_info_restaurant()));
        paymentParams.put(CONST.Params.credit_balance, String.valueOf(paymentRequest.getCredit_balance()));
        // Referral discount is always sent as "0" from this screen.
        paymentParams.put("referral_discount", String.valueOf(0));
        paymentParams.put(CONST.Params.priority, String.valueOf(paymentRequest.getPriority()));
        paymentParams.put(CONST.Params.promotion_code, paymentRequest.getPromotion_code());
        paymentParams.put(CONST.Params.check_order, paymentRequest.getCheck_order());

        // Shows the full bill first. loadWalletBalance relabels the button once the balance is
        // known.
        paymentButton.setText(String.format("%s %s %s", getString(R.string.label_pay), CommonFunctions.getFormattedPrice(paymentRequest.getBill_amount()), CONST.currency));
        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cash opens the change dialog and keeps the button visible. Online and wallet
                // hide it at once, and jsonPayment shows it again on every early exit. The codes
                // "2" and "3" are the paid types the server's reply is also switched on.
                if (paymentOptionsRadioGroup.getCheckedRadioButtonId() == R.id.cash_on_delivery_radio) {
                    //Cash on delivery payment
                    showCashPaymentDialog();
                } else if (paymentOptionsRadioGroup.getCheckedRadioButtonId() == R.id.monri_radio) {
                    //Monri online payment
                    paymentButton.setVisibility(View.GONE);
                    jsonPayment("2");
                } else if (paymentOptionsRadioGroup.getCheckedRadioButtonId() == R.id.korpa_credit) {
                    //Pay with wallet credit
                    paymentButton.setVisibility(View.GONE);
                    jsonPayment("3");
                }
            }
        });

        // These five lists are parallel: index i in each one describes the same cart group. That
        // is why every branch below adds exactly one entry to each list. foodIds receives
        // each group's food id.
        foodIds.clear();
        groupCounts.clear();
        quantityIds.clear();
        groupPrices.clear();
        groupData.clear();
        // Every GroupDb row in the local store is one cart group. The loop adds exactly one entry
        // to each list per row.
        for (GroupDb group : App.getInstance().getmDaoSession().getGroupDbDao().loadAll()) {
            foodIds.add(group.getFood_id());
            groupCounts.add(String.valueOf(group.getGroupCount()));
            List<QuantityDb> quantityDetailsQuery = dbStorage
                    .getAddedQuantityDetailsQuery(group.getQuantity_id(), group.getFood_id());
            // The group price is the first matching quantity row's price plus every add-on's
            // price. For example, 8.50 with add-ons 1.00 and 0.50 gives "10.0", as String.valueOf
            // prints a double.
            if (quantityDetailsQuery.size() > 0) {
                quantityIds.add(quantityDetailsQuery.get(0).getQuantity_id());
                // "No Addons" is the group-data marker for a group with no add-ons. Its quantity
                // price string is passed on unchanged.
                if (group.getGroupData().equals("No Addons")) {
                    groupPrices.add(quantityDetailsQuery.get(0).getPrice());
                } else {
                    double groupPrice = Double.parseDouble(quantityDetailsQuery.get(0).getPrice());
                    for (AddOnDb addOn : dbStorage.getAddedAddOnDetailsQuery(group.getGroupData(), group.getFood_id()))
                        groupPrice += Double.parseDouble(addOn.getPrice());
                    groupPrices.add(String.valueOf(groupPrice));
                }
            } else {
                // With no quantity row, "0" is still added to both lists so all five lists keep
                // the same length.
                quantityIds.add("0");
                groupPrices.add("0");
            }
            // The server receives "0" for a group without add-ons and the raw group data string
            // otherwise.
            if (group.getGroupData().equals("No Addons")) {
                groupData.add("0");
            } else {
                groupData.add(group.getGroupData());
            }
        }

        // Set after the defaults are in place. Later checks made by loadWalletBalance also fire it
        // and show the button.
        paymentOptionsRadioGroup.setOnCheckedChangeListener(this::onPaymentOptionChanged);

        // Only logged-in users see the balance card and trigger the balance load. The cached
        // amount is shown right away, then replaced when the server replies. Without login,
        // loadWalletBalance is not called and amountDue stays 0.
        if (sessionManager.isLoggedIn()) {
            balanceCard.setVisibility(View.VISIBLE);
            balanceText.setText(sessionManager.getWalletAmount());
            loadWalletBalance(true);
            balanceCard.setOnClickListener(this::openCreditLog);
        }

        // Reports this screen to analytics under a fixed screen name.
        AnalyticsUtils.getInstance().sendScreenView("Pla\u0107anje");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress dialog is cancelled so that it does not outlive the activity window, and the
        // banner timer is stopped.
        cancelProgressDialog();
        if (sliderTimer != null) sliderTimer.cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // getting item information
        switch (item.getItemId()) {
            // The toolbar up arrow goes through the same back handler, so it is also blocked while
            // an order is pending or after success.
            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                break;
            default:
                break;
        }
        // Returns true for every item, including ones not handled here.
        return true;
    }

    @SuppressLint("DefaultLocale")
    protected void showCashPaymentDialog() {
        // Inflated with no parent because the AlertDialog supplies the window that holds the view.
        View alertView = getLayoutInflater().inflate(R.layout.dialog_cash_payment, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this).setView(alertView);

        // Cancelable, so back or an outside tap closes the dialog without placing the order.
        alert.setCancelable(true);
        AlertDialog dialog = alert.create();
        dialog.show();

        AppCompatImageView closeBtn = alertView.findViewById(R.id.close_btn);
        AppCompatTextView billAmountTxt = alertView.findViewById(R.id.bill_amount_txt);
        AppCompatTextView orderBtn = alertView.findViewById(R.id.order_btn);

        RadioButton exactAmountRbBtn = alertView.findViewById(R.id.rb_1);
        RadioButton anotherAmountRbBtn = alertView.findViewById(R.id.rb_2);
        RadioButton noChangeRbBtn = alertView.findViewById(R.id.rb_3);
        AppCompatEditText anotherAmountEditTxt = alertView.findViewById(R.id.rb_2_edit_txt);

        // %.2f follows the default locale, as the lint suppression allows. An amountDue of 12.5
        // prints as 12.50, or 12,50 in locales that use a comma.
        billAmountTxt.setText(String.format("%s %.2f %s",
                getString(R.string.label_order_total_price),
                amountDue,
                CONST.currency));

        exactAmountRbBtn.setText(String.format("%s %.2f %s",
                getString(R.string.label_exact_amount),
                amountDue,
                CONST.currency));

        // Exact amount is the preselected choice, so pressing order at once sends amountDue as the
        // cash amount.
        exactAmountRbBtn.setChecked(true);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The three choices are tied together only by these listeners. Each one unchecks the other
        // two when it becomes checked, so at most one stays selected.
        exactAmountRbBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    anotherAmountRbBtn.setChecked(false);
                    noChangeRbBtn.setChecked(false);
                }
            }
        });

        anotherAmountRbBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    exactAmountRbBtn.setChecked(false);
                    noChangeRbBtn.setChecked(false);
                    anotherAmountEditTxt.requestFocus();
                } else {
                    anotherAmountEditTxt.clearFocus();
                }
            }
        });

        noChangeRbBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    exactAmountRbBtn.setChecked(false);
                    anotherAmountRbBtn.setChecked(false);
                }
            }
        });

        // Tapping into the amount field selects "another amount", so typing a value is enough to
        // choose it.
        anotherAmountEditTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    exactAmountRbBtn.setChecked(false);
                    anotherAmountRbBtn.setChecked(true);
                    noChangeRbBtn.setChecked(false);
                }
            }
        });

        orderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with amountDue 12.5, an entered "20" is sent as given and "10" is
                // refused with a warning. Text that is not a number gets an error toast. Both
                // refusals return with the dialog still open. "No change needed" sends "0".
                if (exactAmountRbBtn.isChecked()) {
                    paymentParams.put(CONST.Params.cache_amount, String.valueOf(amountDue));
                } else if (anotherAmountRbBtn.isChecked()) {
                    if (Utils.isNumber(anotherAmountEditTxt.getText().toString())) {
                        if (Double.parseDouble(anotherAmountEditTxt.getText().toString()) >= amountDue) {
                            paymentParams.put(CONST.Params.cache_amount, anotherAmountEditTxt.getText().toString());
                        } else {
                            CommonFunctions.shortToast(getApplicationContext(), getString(R.string.message_cash_amount_warning));
                            return;
                        }
                    } else {
                        CommonFunctions.shortToast(getApplicationContext(), String.format("%s - %s", getString(R.string.label_error), getString(R.string.message_check_entered_amount)));
                        return;
                    }
                } else {
                    paymentParams.put(CONST.Params.cache_amount, "0");
                }
                // The dialog is closed before the request starts. paid type "1" marks the order as
                // cash.
                dialog.dismiss();
                jsonPayment("1");
            }
        });
    }

    private void showSelectedAddress() {
        // Only the delivery case reaches here with an address. The cash option is relabelled as
        // pay on delivery, undoing the pickup label.
        if (selectedAddress != null) {
            cashOnDeliveryRadio.setText(getString(R.string.label_pay_on_delivery));

            addressDeliveryLayout.setVisibility(View.VISIBLE);
            addressDeliveryTitle.setVisibility(View.VISIBLE);
            cartAddressText.setText(selectedAddress.getFullAddress());
            // Types 1, 2 and 3 map to home, work and other. Any other type leaves the previous
            // label text in place.
            switch (selectedAddress.getType()) {
                case 1 : cartAddressTypeText.setText(getString(R.string.label_type_home).toUpperCase());
                    break;
                case 2 : cartAddressTypeText.setText(getString(R.string.label_type_work).toUpperCase());
                    break;
                case 3 : cartAddressTypeText.setText(getString(R.string.label_type_other).toUpperCase());
                    break;
            }

            deliveryFloor.setText(String.format("%s %s", getString(R.string.label_floor_ring_bell), selectedAddress.getFlatNumber()));
            // The lift text is filled in but the view is always hidden.
            deliveryLift.setText(String.format("%s: %s", getString(R.string.label_elevator), getString(selectedAddress.getLift() == 0 ? R.string.label_no:R.string.label_yes)));
            deliveryLift.setVisibility(View.GONE);
            deliveryToDoor.setText(getString(selectedAddress.getToDoor() == 2 ? R.string.label_deliver_will_come_down : R.string.label_deliver_to_door));

            if (TextUtils.isEmpty(selectedAddress.getAdditionalInfo())) {
                cartAddressChangeText.setVisibility(View.GONE);
            } else {
                cartAddressChangeText.setText(selectedAddress.getAdditionalInfo());
            }
        } else {
            // With no address, AddressActivity opens while this screen stays underneath.
            // onAddressSelected fills the address in when one is chosen.
            startActivity(new Intent(this, AddressActivity.class));
        }
    }

    public void jsonPayment(String paymentType) {
        // The button hidden for an online payment comes back when the payment does not start here.
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
            paymentButton.setVisibility(View.VISIBLE);
            return;
        }

        // Only deliveryType 1 checks the address here. Other delivery types still read
        // selectedAddress fields when the request is built below.
        if (deliveryType == 1) {
            if (selectedAddress == null) {
                startActivity(new Intent(this, AddressActivity.class));
                paymentButton.setVisibility(View.VISIBLE);
                return;
            }

            // An address that is not yet saved is sent as JSON to AddAddressActivity for saving,
            // and no order is sent.
            if (!selectedAddress.isSaved()) {
                //Open add address page if selected address in not saved
                startActivity(new Intent(this, AddAddressActivity.class)
                        .putExtra("address_data_json", CommonFunctions.toJson(selectedAddress)));
                paymentButton.setVisibility(View.VISIBLE);
                return;
            }
        }

        // Blocks a second submit while one request is pending. It comes after the address checks,
        // so those redirects still run.
        if (orderInProgress) return;
        showProgressDialog(getResources().getString(R.string.label_progress_wait), false);

        // Overwritten on each attempt, so a retry with another option sends the new type.
        paymentParams.put(CONST.Params.paid_type, paymentType);

        // Entries with a null value, such as a missing coupon or promotion code, are removed for
        // good before the request is built.
        for (Iterator<Map.Entry<String, String>> it = paymentParams.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getValue() == null) it.remove();
        }

        // Set before enqueue, so a second tap arriving before the reply returns early above.
        orderInProgress = true;
        // Sends the parameter map, the five parallel cart lists, the address fields and the device
        // location. cutlery is read back from the map, and is null if the removal above deleted
        // it.
        apiInterface.finalPayment(sessionManager.getHeader(),
                paymentParams, foodIds, groupCounts, quantityIds, groupPrices, groupData,
                paymentParams.get(CONST.Params.cutlery), String.valueOf(selectedAddress.getLat()), String.valueOf(selectedAddress.getLng()),
                selectedAddress.getFullAddress(), String.valueOf(selectedAddress.getId()),
                selectedAddress.getFlatNumber(), String.valueOf(selectedAddress.getLift()), String.valueOf(selectedAddress.getToDoor()),
                selectedAddress.getAdditionalInfo(), CONST.deviceLocation.latitude, CONST.deviceLocation.longitude).enqueue(new Callback<SendOrderPojo>() {
            @Override
            public void onResponse(Call<SendOrderPojo> call, Response<SendOrderPojo> response) {
                // Closed first. An online hand-off opens a new progress dialog in
                // launchProviderPayment.
                cancelProgressDialog();
                if (response.code() == 200) {
                    try {
                        SendOrderPojo data = response.body();
                        if (data.isStatus()) {
                            // The server's payment type, not the option picked here, decides the
                            // outcome. "1" falls through into "3" and both end in success. "2"
                            // succeeds only when already paid; otherwise it goes to the provider.
                            // Null or any other value does nothing more.
                            String monriPayType = data.getPaymentType();
                            if (monriPayType != null) {
                                switch (monriPayType) {
                                    case "1":
                                        //COD payment completed
                                    case "3":
                                        alertSuccess(paymentType);
                                        break;
                                    case "2":
                                        if (data.getIsPaid() == 1) { //Order already paid
                                            alertSuccess(paymentType);
                                        } else {
                                            //Online payment steps
                                            launchProviderPayment(data.getPaymentProvider(), data.getOrderId(), String.valueOf(amountDue));
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            // The server refused the order. Its message is shown and the button
                            // comes back for another try.
                            CommonFunctions.shortToast(getApplicationContext(), data.getMessage());
                            paymentButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // Any exception above goes to this callback's onFailure. Unless its
                        // message mentions a timeout, that resets orderInProgress and shows the
                        // button again.
                        onFailure(call, e);
                    }

                    //Refresh wallet absolutely
                    loadWalletBalance(false);
                } else if (response.code() == 401) {
                    // The wallet refresh and success handling are skipped and the session ends.
                    sessionManager.logoutUser();
                }
                // Reset after every response, including 401 and rejected orders, so a new attempt
                // is allowed.
                orderInProgress = false;
            }

            @Override
            public void onFailure(Call<SendOrderPojo> call, Throwable t) {
                cancelProgressDialog();
                // A failure whose message contains "timeout", in any case, is handled like a
                // placed order: it goes to MainActivity and posts OnOrderPlaced. Any other failure
                // lets the user try again.
                if (t.getMessage() != null && t.getMessage().toLowerCase().contains("timeout")) {
                    Intent intent = new Intent(PaymentDetailActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    EventBus.getDefault().post(new OnOrderPlaced());
                } else {
                    orderInProgress = false;
                    paymentButton.setVisibility(View.VISIBLE);
                }
                // Every failure is recorded to Crashlytics, whichever branch ran.
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    /**
     * This method is called when payment is success (after post api success of order), Clear cart and notify user of result
     * @param paymentType payment type
     */
    public void alertSuccess(String paymentType) {
        // Runs first, before the dialog, so the cart store is emptied even if building the dialog
        // or analytics fails.
        App.getInstance().clearDB();
        // From here on the back handler only shows the wait toast. handleSuccessAnimation is what
        // leaves the screen.
        paymentSucceeded = true;
        View cartDialogView = getLayoutInflater().inflate(R.layout.alert_payment_success, null);
        AlertDialog.Builder cartAlertBuilder = new AlertDialog.Builder(this, R.style.DialogSlideAnim_leftright)
                .setView(cartDialogView);

        LottieAnimationView animationView = cartDialogView.findViewById(R.id.animation_view);
        // The update listener drives the navigation to MainActivity once the animation nearly
        // finishes.
        animationView.addAnimatorUpdateListener(animation -> handleSuccessAnimation(animationView, animation));

        successDialog = cartAlertBuilder.create();
        // The dialog cannot be closed by back or an outside tap; it ends only through the
        // animation.
        successDialog.setCancelable(false);
        successDialog.setCanceledOnTouchOutside(false);
        cartAlertBuilder.setCancelable(true);

        successDialog.show();

        // Wallet and analytics work is wrapped so any failure is only logged and the success flow
        // carries on.
        try {
            //Update local wallet data
            double newBalance = walletAmount - paymentRequest.getCredit_balance();
            sessionManager.setWalletAmount(CommonFunctions.decimalFormat(newBalance > 0.0 ? newBalance : 0));

            //Send purchase event
            AnalyticsUtils.Event.withType(AnalyticsUtils.Event.Type.PURCHASE)
                    .setName(paymentRequest.getRestaurant_name())
                    .setAffiliation(paymentRequest.getRestaurant_name())
                    .setValue(paymentRequest.getBill_amount())
                    .setCouponCode(paymentRequest.getCoupon_code())
                    .setShippingPrice(paymentRequest.getDelivery_charge())
                    .setPaymentType(paymentType)
                    .setItems(paymentRequest.getItems().toArray(new Parcelable[0]))
                    .setCountry(CONST.countryCode)
                    .sendEvent();

            //Send spend virtual currency event
            if (paymentType.equals("3")) {
                // With amountDue above 0 the value is the wallet share: a bill of 20 and amountDue
                // 12.5 give 7.5. Otherwise the whole bill counts as wallet spend.
                double value = amountDue > 0 ? paymentRequest.getBill_amount() - amountDue : paymentRequest.getBill_amount();
                AnalyticsUtils.Event.withType(AnalyticsUtils.Event.Type.SPEND_VIRTUAL_CURRENCY)
                    .setName(paymentRequest.getRestaurant_name())
                    .setValue(value)
                    .setCountry(CONST.countryCode)
                    .sendEvent();
            }
        } catch (Throwable t) {
            FirebaseCrashlytics.getInstance().recordException(t);
            t.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes from 10000 up are passed to the fragment in fragment_container, but only when it
        // is a MonriCreditCardPaymentFragment; otherwise they are dropped.
        if (requestCode >= 10000) {
            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof MonriCreditCardPaymentFragment) {
                //Pass result to child fragment
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            switch (requestCode) {
                case REQUEST_BANKART_PAYMENT:
                    // A cancelled or failed Bankart flow closes the progress dialog and shows the
                    // button. RESULT_OK leaves both for onBankartCompleted.
                    if (resultCode != RESULT_OK) {
                        cancelProgressDialog();
                        paymentButton.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A network refresh relaunches this activity with CLEAR_TOP and the extras it was opened with.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkRefresh(NetworkRefreshModel data) {
        // Copies every extra from the current intent, so the new instance rebuilds the same bill.
        Intent intent = new Intent(this, PaymentDetailActivity.class).putExtras(getIntent());
        // With CLEAR_TOP and no SINGLE_TOP, the running instance is finished and recreated, so
        // onCreate runs again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_PAYMENT_DETAIL);
    }

    /**
     * No thread mode is given, so EventBus delivers this on the posting thread, unlike the other
     * subscribers here, which run on the main thread.
     */
    @Subscribe
    public void onTransactionCreated (MonriTransactionResponse response) {
        cancelProgressDialog();

        // Only an "approved" status, in any case, opens the card form. Any other status shows the
        // server message or a generic error and brings the button back.
        if (response.status.equalsIgnoreCase("approved")) {
            monriTransactionResponse = response;
            //Launch card payment fragment
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The charged amount and order id come from the transaction response, not from
            // amountDue.
            Fragment creditCardPaymentFragment = MonriCreditCardPaymentFragment
                    .newInstance(Double.parseDouble(response.getAmount()), String.valueOf(response.getOrderId()));
            // Added to the back stack, so back pops the card form before it reaches this
            // activity's back handler.
            transaction.add(R.id.fragment_container, creditCardPaymentFragment, MonriCreditCardPaymentFragment.TAG)
                    .addToBackStack(MonriCreditCardPaymentFragment.TAG)
                    .commit();

            //Show payment button on back stack change
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
                        paymentButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            CommonFunctions.longToast(this, TextUtils.isEmpty(response.message) ? getString(R.string.label_error) : response.message);
            paymentButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when the Monri payment confirmation arrives, shows the success dialog on a successful payment
     * @param response monri confirmation response
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentCompleted(MonriPaymentConfirmationResponse response) {
        cancelProgressDialog();

        // An unsuccessful confirmation only closes the progress dialog. Paid type "2" marks a
        // successful online payment.
        if (response.success) {
            alertSuccess("2");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressSelected (OnSelectAddress event) {
        // Replaces the address used by jsonPayment. If Address.create gives null, the field
        // becomes null and the view is left as it was.
        selectedAddress = Address.create(event.getData());

        if (selectedAddress != null) showSelectedAddress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPromoBannersFetched(List<PromoBannerPojo> promoBannersList) {
        // A null or empty list hides the banner area and leaves any earlier timer running.
        if (promoBannersList != null && !promoBannersList.isEmpty()) {
            bannersViewPager.setAdapter(new BannersSlideAdapter(PaymentDetailActivity.this, promoBannersList, "https://shop.example/uploads/"));
            // Keeps every banner page alive, so sliding back and forth does not recreate pages.
            bannersViewPager.setOffscreenPageLimit(promoBannersList.size());
            bannersPageIndicator.setViewPager(bannersViewPager);
            bannersViewPager.setBackground(null);

            // A new list replaces the slides of an earlier one, and its timer.
            if (sliderTimer != null)
                sliderTimer.cancel();
            sliderTimer = new Timer();
            //Slide banners every 3 seconds
            sliderTimer.schedule(new SliderTimer(bannersViewPager, PaymentDetailActivity.this), 3000L, 3000L);

            bannersLayout.setVisibility(View.VISIBLE);
        } else {
            bannersLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Method is called when payment confirmation received for bankart
     * @param resultData Event data {@link OnBankartSuccess}
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBankartCompleted(OnBankartSuccess resultData) {
        //Handle result data
        cancelProgressDialog();
        // Handled like a Monri confirmation: only success reaches alertSuccess with paid type "2".
        if (resultData.success) {
            alertSuccess("2");
        }
    }
}

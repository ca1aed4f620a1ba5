/*
 * Shows the shopping cart before checkout, prices it on the server and hands the result to
 * payment. onCreate binds the views, loads the last address and the stored restaurant, attaches an
 * adapter over the shared groupDbs list, and calls getCartDetails. getCartDetails rebuilds the
 * request from the local cart tables, starts a one-off menu check (checkRestaurant) and a checkout
 * request, then fills the bill fields (billTotal, amountToPay, deliveryCharge and the rest) and
 * the views from the response. Promo code changes, the priority switch, delivery type changes,
 * upsale adds and adapter updates all re-run getCartDetails. openPayment later reads those fields,
 * so it depends on a completed checkout response. When checkout is refused during delivery, a
 * 30-second countdown re-requests it.
 */
package ba.korpa.user.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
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
import ba.korpa.user.Common.callBacks.OnCartUpdateListener;
import ba.korpa.user.Common.customViews.VerticalTextView;
import ba.korpa.user.Common.localDb.AddOnDb;
import ba.korpa.user.Common.localDb.CartDetailsDb;
import ba.korpa.user.Common.localDb.DbStorage;
import ba.korpa.user.Common.localDb.GroupDb;
import ba.korpa.user.Common.localDb.QuantityDb;
import ba.korpa.user.Common.networkListener.NetworkRefreshModel;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.Address;
import ba.korpa.user.Models.CheckoutPojo;
import ba.korpa.user.Models.FinalFoodList;
import ba.korpa.user.Models.FoodListResponse;
import ba.korpa.user.Models.OnSelectAddress;
import ba.korpa.user.Models.PaymentRequest;
import ba.korpa.user.Models.RestaurantData;
import ba.korpa.user.ui.adapter.CartCheckoutAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.skydoves.balloon.BalloonHighlightAnimation;
import com.skydoves.balloon.BalloonSizeSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Implements OnCartUpdateListener so the activity can be passed as the cart callback. The upsale
 * add path hands onUpdateCart to DbStorage, and onUpdateCart re-prices the cart through
 * updateCart.
 */
public class ViewCartActivity extends BaseActivity implements OnCartUpdateListener {
    public static final String TAG = ViewCartActivity.class.getSimpleName();
    /**
     * The handler and refreshRunnable are paired: posting refreshRunnable to this handler runs
     * refreshCart, which is updateCart, on the main thread.
     */
    public final Handler handler = new Handler();
    public final Runnable refreshRunnable = this::refreshCart;
    /**
     * Shared with CartCheckoutAdapter by reference. getCartDetails clears and refills this same
     * list instead of assigning a new one, so the adapter keeps seeing the current cart; it is
     * followed by notifyDataSetChanged.
     */
    public List<GroupDb> groupDbs = new ArrayList<>();
    public DbStorage dbStorage;
    public RestaurantData restaurantData;
    public CheckoutPojo.Invoice invoice;
    public Address address;
    public CountDownTimer progressTimer;
    public APIInterface apiInterface;
    public CartCheckoutAdapter cartCheckoutAdapter;
    /**
     * These are set only by a successful checkout response. billTotal is the full bill after
     * discounts, floored at 0. creditBalanceUsed is the part of it covered by the wallet.
     * amountToPay is what remains. openPayment and the promo button read them later, so they
     * reflect the last response, not the current widgets.
     */
    public double walletAmount, itemTotal, billTotal, creditBalanceUsed, amountToPay;
    /**
     * These are copied from the invoice in each successful response. deliveryCharge is zeroed for
     * pickup or when the item total reaches the free-delivery minimum. promoDiscount is 0 unless
     * the server accepted a promo code with a positive value.
     */
    public double deliveryCharge, packagingCharge, serviceFee, promoDiscount, offerDiscount = 0;
    /**
     * 1 means delivery to the selected address and 2 means pickup. The value is sent to checkout
     * and to payment, and it picks which bill rows are shown.
     */
    public int deliveryType = 1;
    /**
     * promotionCode stays null until the user submits one in the promo dialog. It is sent with
     * every checkout request and reset to null when the server does not accept it, or when the
     * user deletes it.
     */
    public String promotionCode, paymentMethodMessage = "", deliveryWarning;
    /**
     * restaurantId is taken from the first cart-details row on each fetch. previousRestaurantId
     * holds the global restaurant id as it was before this screen first overwrote it, so the back
     * handler can put it back.
     */
    public String restaurantId, previousRestaurantId;
    public String couponCode;
    public String checkOrder;
    /**
     * Latch for the menu check. It is set once a menu request returns 200, cleared again if that
     * request fails or its body cannot be read, and read by checkRestaurant and by the place-order
     * button.
     */
    public boolean restaurantChecked;
    /**
     * Becomes true once the user confirms the priority-delivery default dialog. This keeps the
     * dialog from reappearing on later refreshes of this activity instance. The flag is not
     * persisted, so a new instance asks again.
     */
    public boolean priorityDeliveryDefaultAccepted;
    public int paymentMethod;
    /**
     * Fee sent with the checkout request and added to billTotal. It is recomputed from the switch
     * state on every response with priority delivery enabled, and forced to 0 when the option is
     * not offered.
     */
    public double priorityDeliveryFee;
    public Toolbar toolbar;
    public NestedScrollView cartScrollView;
    /**
     * resumed and restaurantLoaded work together. onResume skips the very first resume because
     * onCreate already fetched, and it never fetches if onCreate bailed out before loading the
     * restaurant.
     */
    public boolean resumed;
    public boolean restaurantLoaded;
    public RelativeLayout cartRestaurantLayout;
    public ImageView cartRestaurantImage;
    public AppCompatTextView cartRestaurantName, cartRestaurantAddress;
    public AppCompatTextView deliveryTimeText, rushModeWarningText;
    public LinearLayout cartDetailsLayout;
    public LinearLayout deliveryTypeLayout;
    public RelativeLayout deliveryTypeAddressLayout;
    public AppCompatTextView deliveryTypeAddressHeaderText, deliveryTypeAddressText;
    public LinearLayout deliveryTypeAddressInfoLayout;
    public AppCompatTextView deliveryTypeAddressTypeText, deliveryTypeAddressFloorText, deliveryTypeAddressLiftText, deliveryTypeAddressToDoorText, deliveryTypeAddressAdditionalInfoText;
    public RelativeLayout deliveryTypePickupLayout;
    public AppCompatTextView deliveryTypePickupHeader;
    public LinearLayout upsalesLayout, upsalesContainer;
    public RecyclerView cartRecycler;
    public RelativeLayout promoCodeLayout;
    public CardView promoCodeButton;
    public AppCompatTextView promoCodeButtonText, promoCodeTitle;
    public RelativeLayout priorityDeliveryLayout;
    public SwitchCompat priorityDeliverySwitch;
    public AppCompatTextView priorityDeliveryTitle, priorityDeliveryPrice, priorityDeliveryDescription;
    public LinearLayout cartBillLayout, cartBillDetailsLayout;
    public RelativeLayout cartBillOrderSumLayout;
    public AppCompatTextView cartBillOrderSumAmountText;
    public RelativeLayout cartBillPackagingLayout;
    public AppCompatTextView cartBillPackagingAmountText;
    public RelativeLayout cartBillDeliveryLayout;
    public AppCompatTextView cartBillDeliveryAmountText, cartBillDeliveryTitleText;
    public LinearLayout cartBillDeliveryPremiumLayout;
    public AppCompatTextView cartBillDeliveryPremiumTitle;
    public LinearLayout cartBillDeliveryReasonsLayout;
    public RelativeLayout cartBillPriorityDeliveryLayout;
    public AppCompatTextView cartBillPriorityDeliveryAmountText;
    public RelativeLayout cartBillPromoCodeLayout;
    public AppCompatTextView cartBillPromoCodeAmountText;
    public RelativeLayout cartBillServiceFeeLayout;
    public AppCompatTextView cartBillServiceFeeAmountText, cartBillServiceFeeTitleText;
    public AppCompatTextView cartBillDeliveryWarningText;
    public View cartBillTotalDivider;
    public RelativeLayout cartBillTotalLayout;
    public AppCompatTextView cartBillTotalAmountText;
    public RelativeLayout cartBillWalletLayout;
    public AppCompatTextView cartBillWalletAmountText;
    public RelativeLayout totalToPayLayout;
    public AppCompatTextView totalToPayAmountText;
    public LinearLayout billPremiumLayout, billDeliveryAnimationLayout;
    public AppCompatTextView billPremiumTitle, billPremiumSubtitle, billPremiumButton, billPremiumOldPrice, billPremiumNewPrice;
    public LottieAnimationView billDeliveryAnimationView;
    public AppCompatTextView billDeliveryAnimationNote;
    public LinearLayout cartBillNoteLayout;
    public AppCompatEditText cartBillNoteEditText;
    public RelativeLayout cartCutleryLayout;
    public SwitchCompat cartCutlerySwitch;
    public AppCompatTextView bottomPremiumMessage;
    public CardView cartChangeOrderButton, cartPlaceOrderButton;
    public AppCompatTextView cartPlaceOrderText;
    public ProgressBar timerProgressBar;

    /**
     * A non-null value means the pickup-cashback tooltip has already been shown, which blocks
     * another one. updateCart and the switch back to delivery reset it to null so a later response
     * may show it again.
     */
    public Balloon cashbackBalloon;

    /**
     * Asks for confirmation only when pickup is not already selected. The Yes action is a
     * DeliveryOptionClickListener built with this activity; No just closes the dialog. Tapping
     * pickup while in pickup mode does nothing.
     */
    private void onPickupClicked(View view) {
        if (deliveryType != 2) {
            showAlertDialog(getString(R.string.label_pickup), getString(R.string.message_confirm_pickup_delivery_type), getString(R.string.label_yes), new DeliveryOptionClickListener(this), getString(R.string.label_no), null);
        }
    }

    /**
     * Starts a 30-second countdown that ticks every 10 ms and fills timerProgressBar with the
     * elapsed time. When it ends it calls getCartDetails. Any running timer is cancelled first so
     * two countdowns never overlap.
     */
    private void restartRefreshCountdown() {
        if (progressTimer != null) progressTimer.cancel();
        progressTimer = new CountDownTimer(30 * 1000, 10) {
            public void onTick(long millisUntilFinished) {
                timerProgressBar.setMax(30 * 1000);
                // Progress is elapsed milliseconds, not remaining. For example, 12,000 ms left
                // gives 18,000 of the 30,000 maximum.
                timerProgressBar.setProgress((int) (30 * 1000 - millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // Re-requests checkout. The field keeps pointing at this finished timer, and the
                // success branch of the response reads that non-null field as "a retry after a
                // refusal".
                getCartDetails();
            }
        };
        timerProgressBar.setVisibility(View.VISIBLE);
        progressTimer.start();
    }

    /**
     * Reports one unit added to the cart. The food id is parsed as a long and the price as a
     * double from strings, and the restaurant name supplies the brand.
     */
    private void sendAddToCartEvent(FinalFoodList foodList, String extraInfo) {
        // Any failure here, such as a non-numeric id or price or missing restaurant data, is sent
        // to Crashlytics and swallowed, so the cart add that triggered the event is not
        // interrupted.
        try {
            AnalyticsUtils.Event
                    .withType(AnalyticsUtils.Event.Type.ADD_TO_CART)
                    .setName(foodList.getName())
                    .setId(Long.parseLong(foodList.getFood_id()))
                    .setBrand(restaurantData.getRestaurant_name())
                    .setCategory(foodList.getCategoryName())
                    .setVariant(extraInfo)
                    .setQuantity(1)
                    .setPrice(Double.parseDouble(foodList.getPrice()))
                    .setCountry(CONST.countryCode)
                    .sendEvent();
        } catch (Throwable t) {
            FirebaseCrashlytics.getInstance().recordException(t);
            t.printStackTrace();
        }
    }

    /**
     * Looks up every view field from the inflated layout. It must run after setContentView and
     * before any other code touches these fields. It also registers the back handler that every
     * exit path in this activity goes through.
     */
    private void bindViews() {
        //toolbar
        toolbar = findViewById(R.id.toolbar);
        //scroll
        cartScrollView = findViewById(R.id.cart_scroll_view);
        //restaurant
        cartRestaurantLayout = findViewById(R.id.cart_restaurant_layout);
        cartRestaurantImage = findViewById(R.id.cart_restaurant_img);
        cartRestaurantName = findViewById(R.id.cart_restaurant_name_txt);
        cartRestaurantAddress = findViewById(R.id.cart_restaurant_address_txt);
        //delivery time
        deliveryTimeText = findViewById(R.id.cart_delivery_time_txt);
        rushModeWarningText = findViewById(R.id.rush_mode_warning_txt);
        cartDetailsLayout = findViewById(R.id.cart_details_layout);
        //delivery type
        deliveryTypeLayout = findViewById(R.id.delivery_type_layout);
        deliveryTypeAddressLayout = findViewById(R.id.delivery_type_address_layout);
        deliveryTypeAddressHeaderText = findViewById(R.id.delivery_type_address_header_txt);
        deliveryTypeAddressText = findViewById(R.id.delivery_type_address_txt);
        deliveryTypeAddressInfoLayout = findViewById(R.id.delivery_type_address_info_layout);
        deliveryTypeAddressTypeText = findViewById(R.id.delivery_type_address_type_txt);
        deliveryTypeAddressFloorText = findViewById(R.id.delivery_type_address_floor_txt);
        deliveryTypeAddressLiftText = findViewById(R.id.delivery_type_address_lift_txt);
        deliveryTypeAddressToDoorText = findViewById(R.id.delivery_type_address_to_door_txt);
        deliveryTypeAddressAdditionalInfoText = findViewById(R.id.delivery_type_address_additional_info_txt);
        deliveryTypePickupLayout = findViewById(R.id.delivery_type_pickup_layout);
        deliveryTypePickupHeader = findViewById(R.id.delivery_type_pickup_header);
        //upsales
        upsalesLayout = findViewById(R.id.upsales_layout);
        upsalesContainer = findViewById(R.id.upsales_container);
        //cart
        cartRecycler = findViewById(R.id.cart_recycler);
        //promo
        promoCodeLayout = findViewById(R.id.promo_code_layout);
        promoCodeButton = findViewById(R.id.promo_code_btn);
        promoCodeButtonText = findViewById(R.id.promo_code_btn_text);
        promoCodeTitle = findViewById(R.id.promo_code_title);
        //priority delivery
        priorityDeliveryLayout = findViewById(R.id.priority_delivery_layout);
        priorityDeliverySwitch = findViewById(R.id.priority_delivery_switch);
        priorityDeliveryTitle = findViewById(R.id.priority_delivery_title);
        priorityDeliveryPrice = findViewById(R.id.priority_delivery_price);
        priorityDeliveryDescription = findViewById(R.id.priority_delivery_description);
        //bill
        cartBillLayout = findViewById(R.id.cart_bill_layout);
        cartBillDetailsLayout = findViewById(R.id.cart_bill_details_layout);
        cartBillOrderSumLayout = findViewById(R.id.cart_bill_order_sum_layout);
        cartBillOrderSumAmountText = findViewById(R.id.cart_bill_order_sum_amount_txt);
        cartBillPackagingLayout = findViewById(R.id.cart_bill_packaging_layout);
        cartBillPackagingAmountText = findViewById(R.id.cart_bill_packaging_amount_txt);
        cartBillDeliveryLayout = findViewById(R.id.cart_bill_delivery_layout);
        cartBillDeliveryAmountText = findViewById(R.id.cart_bill_delivery_amount_txt);
        cartBillDeliveryTitleText = findViewById(R.id.cart_bill_delivery_title_txt);
        cartBillDeliveryPremiumLayout = findViewById(R.id.cart_bill_delivery_premium_layout);
        cartBillDeliveryPremiumTitle = findViewById(R.id.cart_bill_delivery_premium_title);
        cartBillDeliveryReasonsLayout = findViewById(R.id.cart_bill_delivery_reasons_layout);
        cartBillPriorityDeliveryLayout = findViewById(R.id.cart_bill_priority_delivery_layout);
        cartBillPriorityDeliveryAmountText = findViewById(R.id.cart_bill_priority_delivery_amount_txt);
        cartBillPromoCodeLayout = findViewById(R.id.cart_bill_promo_code_layout);
        cartBillPromoCodeAmountText = findViewById(R.id.cart_bill_promo_code_amount_txt);
        cartBillServiceFeeLayout = findViewById(R.id.cart_bill_service_fee_layout);
        cartBillServiceFeeAmountText = findViewById(R.id.cart_bill_service_fee_amount_txt);
        cartBillServiceFeeTitleText = findViewById(R.id.cart_bill_service_fee_title_txt);
        cartBillDeliveryWarningText = findViewById(R.id.cart_bill_delivery_warning_txt);
        cartBillTotalDivider = findViewById(R.id.cart_bill_total_divider);
        cartBillTotalLayout = findViewById(R.id.cart_bill_total_layout);
        cartBillTotalAmountText = findViewById(R.id.cart_bill_total_amount_txt);
        cartBillWalletLayout = findViewById(R.id.cart_bill_wallet_layout);
        cartBillWalletAmountText = findViewById(R.id.cart_bill_wallet_amount_txt);
        totalToPayLayout = findViewById(R.id.cart_bill_total_to_pay_layout);
        totalToPayAmountText = findViewById(R.id.cart_bill_total_to_pay_amount_txt);
        billPremiumLayout = findViewById(R.id.bill_premium_layout);
        billPremiumTitle = findViewById(R.id.bill_premium_title);
        billPremiumSubtitle = findViewById(R.id.bill_premium_subtitle);
        billPremiumButton = findViewById(R.id.bill_premium_button);
        billPremiumOldPrice = findViewById(R.id.bill_premium_old_price);
        billPremiumNewPrice = findViewById(R.id.bill_premium_new_price);
        billDeliveryAnimationLayout = findViewById(R.id.bill_delivery_animation_layout);
        billDeliveryAnimationView = findViewById(R.id.bill_delivery_animation_view);
        billDeliveryAnimationNote = findViewById(R.id.bill_delivery_animation_note);
        //note
        cartBillNoteLayout = findViewById(R.id.cart_bill_note_layout);
        cartBillNoteEditText = findViewById(R.id.cart_bill_note_edit_txt);
        //cutlery
        cartCutleryLayout = findViewById(R.id.cart_cutlery_layout);
        cartCutlerySwitch = findViewById(R.id.cart_cutlery_switch);
        //button
        bottomPremiumMessage = findViewById(R.id.bottom_premium_msg);
        cartChangeOrderButton = findViewById(R.id.cart_change_order_btn);
        cartPlaceOrderButton = findViewById(R.id.cart_place_order_btn);
        cartPlaceOrderText = findViewById(R.id.cart_place_order_txt);
        timerProgressBar = findViewById(R.id.timerProgressBar);

        // Enabled callback, so both the system back action and every
        // getOnBackPressedDispatcher().onBackPressed() call in this class end here. Error paths
        // rely on it to leave the screen after clearing the cart.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Restores the global restaurant id captured by the first getCartDetails. If
                // getCartDetails never got that far, previousRestaurantId is still null and so is
                // the restored value.
                CONST.restaurant_id = getPreviousRestaurantId();
                // RESULT_OK is returned on every exit through this handler, including after the
                // cart was cleared.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
    }

    /**
     * Inflates one upsale row with upsalesContainer as the layout parent but does not attach it
     * (false). The caller, renderUpsales, adds the returned view itself.
     */
    public final View createUpsaleView(CheckoutPojo.FoodDetail food) {
        View view = getLayoutInflater().inflate(R.layout.list_item_upsales, upsalesContainer, false);

        //init views
        final TextView itemName = view.findViewById(R.id.item_name_txt);
        final TextView itemAmount = view.findViewById(R.id.item_amt_txt);
        final TextView itemOldPrice = view.findViewById(R.id.item_old_price_txt);
        final TextView itemDescription = view.findViewById(R.id.item_desc_txt);
        final CardView itemImageCard = view.findViewById(R.id.item_add_rest_img_card);
        final ImageView itemImage = view.findViewById(R.id.item_add_rest_img);
        final VerticalTextView itemKnownForText = view.findViewById(R.id.knownForTxt);
        final ImageView itemVeg = view.findViewById(R.id.item_veg);
        final ImageView itemGlutenFree = view.findViewById(R.id.item_gluten_free);
        final ImageView itemOnSale = view.findViewById(R.id.item_on_sale);
        final TextView itemAddButton = view.findViewById(R.id.item_add_txt);

        //bind views
        itemName.setText(food.getName());
        itemAmount.setText(String.format("%s %s", food.getPrice(), CONST.currency));
        itemDescription.setText(food.getDescription());
        // Images are loaded from a fixed media base path plus the product's image name. Without an
        // image name, the whole image card is hidden instead of loading an empty URL.
        if (!TextUtils.isEmpty(food.getImage()))
            ImageLoader.load(itemImage, String.format("%s%s", "https://media.example/product_uploads/", food.getImage()));
        else itemImageCard.setVisibility(View.GONE);
        // The old price is shown with a strikethrough paint flag only for items on sale; any
        // non-zero on-sale value counts as on sale.
        if (food.getIsOnSale() == 0) itemOldPrice.setVisibility(View.GONE);
        else {
            itemOldPrice.setVisibility(View.VISIBLE);
            itemOldPrice.setText(String.format("%s %s", food.getOldPrice(), CONST.currency));
            itemOldPrice.setPaintFlags(itemOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        itemVeg.setVisibility(food.getIsVeg() == 0 ? View.GONE : View.VISIBLE);
        itemGlutenFree.setVisibility(food.getIsGlutenFree() == 0 ? View.GONE : View.VISIBLE);
        itemOnSale.setVisibility(food.getIsOnSale() == 0 ? View.GONE : View.VISIBLE);

        //add click listener
        itemAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FinalFoodList upsaleItem = new FinalFoodList();
                upsaleItem.setFood_id(food.getFoodId());
                upsaleItem.setName(food.name);
                upsaleItem.setNameEn(food.nameEn);
                upsaleItem.setImage(food.getImage());
                upsaleItem.setDescription(food.description);
                upsaleItem.setDescriptionEn(food.descriptionEn);
                upsaleItem.setPrice(food.getPrice());
                upsaleItem.setOld_price(food.getOldPrice());
                upsaleItem.setIs_on_sale(food.getIsOnSale());
                upsaleItem.setItem_count(food.getItemCount());
                upsaleItem.setIs_veg(food.getIsVeg());
                upsaleItem.setIs_gluten_free(food.getIsGlutenFree());
                // The "add_data" mode and the null arguments are passed straight to DbStorage. The
                // activity's restaurant data ties the entry to the current restaurant, which
                // getCartDetails later checks for every group.
                getDbStorage().setAddOnData(null, null, getRestaurantData(), upsaleItem, "add_data", null, ViewCartActivity.this::onUpdateCart);
                sendAddToCartEvent(upsaleItem, "");
            }
        });

        return view;
    }

    /**
     * Target of refreshRunnable. It goes through updateCart, so it also resets the tooltip and the
     * activity result before re-pricing.
     */
    public final void refreshCart() {
        updateCart();
    }

    /**
     * Has two roles. From pickup it switches back to delivery, restyles the address card green and
     * the pickup card grey, drops the tooltip reference and re-prices. When delivery is already
     * selected it opens address editing instead.
     */
    public final void onDeliveryAddressClicked(View view) {
        if (deliveryType != 1) {
            deliveryType = 1;
            deliveryTypeAddressLayout.setBackgroundResource(R.drawable.round_rect_green_bor);
            deliveryTypeAddressHeaderText.setBackgroundColor(ContextCompat.getColor(this, R.color.main_color));
            deliveryTypeAddressTypeText.setBackgroundResource(R.drawable.bg_delivery_info_green);
            deliveryTypePickupLayout.setBackgroundResource(R.drawable.round_rect_grey_bor);
            deliveryTypePickupHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.grey));
            cashbackBalloon = null;
            getCartDetails();
        } else {
            // A saved address, or one whose text is only one of five fixed city names, opens the
            // address list. Any other unsaved address opens the add-address form pre-filled with
            // its JSON so its details can be completed.
            if (address.isSaved() || address.getAddress().equalsIgnoreCase("Sarajevo") || address.getAddress().equalsIgnoreCase("Mostar") || address.getAddress().equalsIgnoreCase("Tuzla") || address.getAddress().equalsIgnoreCase("Zenica") || address.getAddress().equalsIgnoreCase("Banja Luka")) {
                startActivity(new Intent(this, AddressActivity.class));
            } else {
                startActivity(new Intent(this, AddAddressActivity.class).putExtra(AddAddressActivity.ADDRESS_DATA_JSON, CommonFunctions.toJson(address)));
            }
        }
    }

    /**
     * Tapping the cashback tooltip acts as a tap on the pickup card, which runs onPickupClicked
     * and asks to switch to pickup.
     */
    public final void onBalloonClicked(View view) {
        deliveryTypePickupLayout.performClick();
    }

    // Update the Address textViews
    public final void updateAddressText() {
        deliveryTypeAddressText.setText(address.getFullAddress());
        // Types 1, 2 and 3 map to the home, work and other labels. Any other value leaves whatever
        // label text the view already had.
        switch (address.getType()) {
            case 1:
                deliveryTypeAddressTypeText.setText(getString(R.string.label_type_home).toUpperCase());
                break;
            case 2:
                deliveryTypeAddressTypeText.setText(getString(R.string.label_type_work).toUpperCase());
                break;
            case 3:
                deliveryTypeAddressTypeText.setText(getString(R.string.label_type_other).toUpperCase());
                break;
        }
    }

    /**
     * Rebuilds the upsale strip from scratch on each response, so rows from earlier refreshes do
     * not pile up. A null or empty list hides the section and leaves its old rows in place.
     */
    public final void renderUpsales(List<CheckoutPojo.FoodDetail> foodDetails) {
        if (foodDetails != null && foodDetails.size() > 0) {
            upsalesContainer.removeAllViews();
            upsalesLayout.setVisibility(View.VISIBLE);
            for (int index = 0; index < foodDetails.size(); index++)
                upsalesContainer.addView(createUpsaleView(foodDetails.get(index)));
        } else upsalesLayout.setVisibility(View.GONE);
    }

    /**
     * Re-prices the whole cart. It checks the network, shows a blocking progress dialog, and
     * reloads the cart from the local database. It checks that the cart is usable, then builds
     * parallel per-group lists for the checkout endpoint. Every user action that changes the price
     * calls this again, so it must stay safe to call repeatedly.
     */
    public void getCartDetails() {
        // With no network it only shows a toast. The progress dialog is not opened, and nothing
        // else, including the countdown, is touched.
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
            return;
        }
        showProgressDialog(getString(R.string.label_progress_wait), false);
        // Stops a pending countdown so it cannot fire a second request while this one runs. cancel
        // only stops the timer; the field stays non-null, and the success branch uses that as its
        // signal.
        if (progressTimer != null) progressTimer.cancel();

        groupDbs.clear();
        groupDbs.addAll(App.getInstance().getmDaoSession().getGroupDbDao().loadAll());
        List<CartDetailsDb> cartDetailsDbs = App.getInstance().getmDaoSession().getCartDetailsDbDao().loadAll();
        // An empty group table, an empty cart-details table, or a non-numeric stored total means
        // the cart cannot be priced. The local cart is wiped and the screen closed through the
        // back handler.
        if (groupDbs.size() == 0 || cartDetailsDbs.size() == 0 || !Utils.isNumber(cartDetailsDbs.get(0).getTotalAmount())) {
            App.getInstance().clearDB();
            getOnBackPressedDispatcher().onBackPressed();
            return;
        }

        // Delivery and pricing need coordinates, so with no address the user is sent to pick one
        // and this screen closes.
        if (address == null) {
            startActivity(new Intent(this, AddressActivity.class));
            finish();
            return;
        }

        // The adapter reads groupDbs directly, so it must be told the list was refilled just
        // above.
        cartRecycler.getAdapter().notifyDataSetChanged();

        // The previous global restaurant id is kept so that the back handler can restore it when
        // leaving the cart; only the first time, as later refreshes find the cart's id there.
        restaurantId = cartDetailsDbs.get(0).getRestaurant_id();
        if (previousRestaurantId == null) previousRestaurantId = CONST.restaurant_id;
        CONST.restaurant_id = restaurantId;

        try {
            // The stored total is passed through getFormattedPrice before parsing. If either step
            // throws, the raw value is logged, the cart wiped and the screen closed.
            itemTotal = Double.parseDouble(CommonFunctions.getFormattedPrice(cartDetailsDbs.get(0).getTotalAmount()));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(String.format("price [%s]", cartDetailsDbs.get(0).getTotalAmount()));
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            App.getInstance().clearDB();
            getOnBackPressedDispatcher().onBackPressed();
            return;
        }

        try {
            // The wallet balance arrives as a string from the session.
            walletAmount = Double.parseDouble(sessionManager.getWalletAmount());
        } catch (NumberFormatException e) {
            String walletAmountString = sessionManager.getWalletAmount();
            if (walletAmountString.startsWith("-")) {
                walletAmountString = walletAmountString.replace("-", "").trim();
                if (Utils.isNumber(walletAmountString))
                    walletAmount = Double.parseDouble(walletAmountString) * -1;
                else walletAmount = 0.0;
            } else walletAmount = 0.0;
            FirebaseCrashlytics.getInstance().log(String.format("walletAmount [%s] [%s]", walletAmount, sessionManager.getWalletAmount()));
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Request parameters: restaurant and coordinates always, plus the address id only when the
        // address is saved on the server.
        HashMap<String, String> restaurantListData = new HashMap<>();
        restaurantListData.put(CONST.Params.restaurant_id, restaurantId);
        restaurantListData.put(CONST.Params.lat, String.valueOf(address.getLat()));
        restaurantListData.put(CONST.Params.lng, String.valueOf(address.getLng()));
        if (address.isSaved()) restaurantListData.put(CONST.Params.address_id, String.valueOf(address.getId()));

        // Five parallel lists, one entry per cart group in groupDbs order. Index i of each list
        // describes the same group, so every branch below must add exactly one entry to each list
        // or leave the method.
        ArrayList<String> foodIds = new ArrayList<>();
        ArrayList<String> groupCount = new ArrayList<>();
        ArrayList<String> quantityIds = new ArrayList<>();
        ArrayList<String> groupPrice = new ArrayList<>();
        ArrayList<String> groupDataList = new ArrayList<>();

        for (GroupDb groupDb : groupDbs) {
            // A group from a restaurant other than the first cart-details row's restaurant makes
            // the cart inconsistent. It is wiped and the screen closed.
            if (restaurantId.equals(groupDb.getRestaurant_id())) {
                foodIds.add(groupDb.getFood_id());
                groupCount.add(String.valueOf(groupDb.getGroupCount()));
                // Looks up the chosen quantity (size) row for the group. Its id and price become
                // the group's quantity id and base unit price.
                List<QuantityDb> quantityDbs = dbStorage.getAddedQuantityDetailsQuery(groupDb.getQuantity_id(), groupDb.getFood_id());
                if (quantityDbs.size() > 0) {
                    quantityIds.add(quantityDbs.get(0).getQuantity_id());
                    // A group with the "No Addons" marker sends the quantity price as stored.
                    // Otherwise each stored add-on price is added to it. For example, 5.0 + 1.5 +
                    // 0.5 is sent as "7.0". A price that cannot be parsed wipes the cart and
                    // closes the screen.
                    if (groupDb.getGroupData().equals("No Addons"))
                        groupPrice.add(quantityDbs.get(0).getPrice());
                    else {
                        try {
                            double price = Double.parseDouble(quantityDbs.get(0).getPrice());
                            List<AddOnDb> addOnDbList = dbStorage.getAddedAddOnDetailsQuery(groupDb.getGroupData(), groupDb.getFood_id());
                            for (AddOnDb addOnDb : addOnDbList)
                                price += Double.parseDouble(addOnDb.getPrice());
                            groupPrice.add(String.valueOf(price));
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            App.getInstance().clearDB();
                            getOnBackPressedDispatcher().onBackPressed();
                            return;
                        }
                    }
                } else {
                    // A group without a matching quantity row is sent with "0" as both quantity id
                    // and price.
                    quantityIds.add("0");
                    groupPrice.add("0");
                }
                // The "No Addons" marker is sent as "0"; any other group data is sent unchanged as
                // the add-on selection.
                if (groupDb.getGroupData().equals("No Addons")) groupDataList.add("0");
                else groupDataList.add(groupDb.getGroupData());
            } else {
                App.getInstance().clearDB();
                getOnBackPressedDispatcher().onBackPressed();
                return;
            }
        }

        // checkRestaurant starts its own request and does not block checkout. After one 200
        // response it latches restaurantChecked, so later refreshes skip it and place-order stops
        // re-running getCartDetails.
        checkRestaurant(foodIds);

        // Sends the cart for pricing. Delivery type and the promo code (null when none) are sent
        // as set now. Priority is sent as "1" or "0" from the switch, together with the current
        // fee. The response callback fills every bill field and view below.
        apiInterface.checkout(sessionManager.getHeader(), restaurantListData, String.valueOf(deliveryType), promotionCode, String.valueOf(priorityDeliverySwitch.isChecked() ? 1 : 0), String.valueOf(priorityDeliveryFee), foodIds, groupCount, quantityIds, groupPrice, groupDataList).enqueue(new Callback<CheckoutPojo>() {
            @Override
            public void onResponse(Call<CheckoutPojo> call, Response<CheckoutPojo> response) {
                cancelProgressDialog();
                // Any exception while reading or rendering a 200 response goes to onFailure, which
                // shows the retry dialog.
                if (response.code() == 200) {
                    try {
                        CheckoutPojo checkout = response.body();

                        if (checkout != null && checkout.getStatus()) {
                            // A non-null progressTimer means an earlier request was refused and a
                            // countdown was started. In delivery mode the user gets a sound and an
                            // "ordering available" dialog whose OK releases the player and fetches
                            // again. The timer bar is then hidden and the field cleared so this
                            // does not repeat.
                            if (progressTimer != null) {
                                if (deliveryType != 2) {
                                    final MediaPlayer mp = MediaPlayer.create(ViewCartActivity.this, R.raw.ding);
                                    mp.start();
                                    showAlertDialog(getString(R.string.label_ordering_available), getString(R.string.message_ordering_available), getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mp.stop();
                                            mp.release();
                                            getCartDetails();
                                        }
                                    }, null, null);
                                }
                                if (!isDestroyed()) {
                                    progressTimer = null;
                                    timerProgressBar.setVisibility(View.GONE);
                                }
                            }

                            // Only the first invoice and the first restaurant detail are used. The
                            // invoice's premium flag is also written to the global
                            // CONST.isPremium.
                            invoice = checkout.getInvoice().get(0);
                            CONST.isPremium = invoice.isPremium();

                            CheckoutPojo.RestaurantDetail detail = checkout.getRestaurantDetail().get(0);
                            List<CheckoutPojo.FoodDetail> foodList = checkout.getUpsales();

                            // The arrival time is shown only for delivery from an open restaurant.
                            // For pickup or a closed restaurant the view is hidden and its text
                            // left unchanged.
                            if (detail.isOpen() && deliveryType == 1)
                                deliveryTimeText.setText(String.format("%s %s %s", getString(R.string.label_at_your_door_in), detail.getEstimatedDeliveryTime(), getString(R.string.label_minutes)));
                            deliveryTimeText.setVisibility(detail.isOpen() && deliveryType == 1 ? View.VISIBLE : View.GONE);
                            if (detail.isOpen()) {
                                // A numeric extra time above zero shows the late-delivery warning.
                                // The text is rebuilt only when a reason message exists, otherwise
                                // the previous text stays. For example, extra time "15" with a
                                // reason gives "<late message> 15 <minutes>.\nREASON: <reason>".
                                // Without extra time, a rush-mode value of 1 shows the warning
                                // with whatever text it already holds.
                                if (Utils.isNumber(detail.getAdditionalTime()) && Double.parseDouble(detail.getAdditionalTime()) > 0) {
                                    if (!TextUtils.isEmpty(detail.getAdditionalTimeMessage()))
                                        rushModeWarningText.setText(String.format("%s %s %s.\n%s: %s", getString(R.string.message_delivery_will_be_late), detail.getAdditionalTime(), getString(R.string.label_minutes), getString(R.string.label_reason).toUpperCase(), detail.getAdditionalTimeMessage()));
                                    rushModeWarningText.setVisibility(View.VISIBLE);
                                } else if (detail.getRushMode() == 1)
                                    rushModeWarningText.setVisibility(View.VISIBLE);
                                else rushModeWarningText.setVisibility(View.GONE);
                            } else rushModeWarningText.setVisibility(View.GONE);

                            renderUpsales(foodList);

                            // An accepted code with a positive value becomes promoDiscount, and
                            // the promo button turns into Delete. Delete clears the code and
                            // re-prices.
                            if (invoice.isPromotionCode() && invoice.getPromotionCodeValue() > 0) {
                                promoDiscount = invoice.getPromotionCodeValue();
                                promoCodeLayout.setVisibility(View.VISIBLE);
                                promoCodeTitle.setText(String.format("%s %s - %s %s", getString(R.string.label_promo_code), getPromotionCode(), CommonFunctions.getFormattedPrice(promoDiscount), CONST.currency));
                                promoCodeButtonText.setText(R.string.label_delete);
                                promoCodeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        setPromotionCode(null);
                                        getCartDetails();
                                    }
                                });
                            } else {
                                // A code that was sent but not accepted triggers a toast and is
                                // dropped, so the next request goes without it. The section then
                                // offers entry again using the server's title and button text.
                                if (!TextUtils.isEmpty(getPromotionCode())) {
                                    CommonFunctions.shortToast(ViewCartActivity.this, getString(R.string.message_invalid_promo_code));
                                    setPromotionCode(null);
                                }
                                promoDiscount = 0.0;
                                promoCodeLayout.setVisibility(View.VISIBLE);
                                promoCodeTitle.setText(invoice.getPromotionCodeTitle());
                                promoCodeButtonText.setText(invoice.getPromotionCodeButton());
                                promoCodeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The check reads billTotal when tapped. By then it holds
                                        // the value computed further down in this response. Below
                                        // the invoice's minimum, a message is shown instead of the
                                        // promo dialog.
                                        if (billTotal < invoice.getPromotionCodeMinValue())
                                            showAlertDialog(getString(R.string.label_promo_code), invoice.getPromotionCodeMinValueMessage(), getString(R.string.label_ok), null, null, null);
                                        else openPromoCodeDialog();
                                    }
                                });
                            }

                            // The switch listener is replaced on every response. Toggling sets the
                            // fee from the current invoice and re-prices right away.
                            if (deliveryType == 1 && invoice.isPriorityDeliveryShow()) {
                                priorityDeliverySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                        priorityDeliveryFee = b ? invoice.getPriorityDelivery() : 0;
                                        getCartDetails();
                                    }
                                });
                                // When the server marks priority delivery as default and the
                                // switch is off, a dialog is shown once per activity instance. Its
                                // OK calls setChecked, which fires the listener above and
                                // re-prices with the fee.
                                if (!isPriorityDeliveryDefaultAccepted() && invoice.isPriorityDeliveryDefault() && !priorityDeliverySwitch.isChecked()) {
                                    showAlertDialog(invoice.getPriorityDeliveryTitle(), invoice.getPriorityDeliveryDescription(), getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            setPriorityDeliveryDefaultAccepted(true);
                                            priorityDeliverySwitch.setChecked(invoice.isPriorityDeliveryDefault());
                                        }
                                    }, null, null);
                                }
                                // Recomputed from the switch on each response, so the fee follows
                                // the latest invoice price even if the switch was not touched.
                                priorityDeliveryFee = priorityDeliverySwitch.isChecked() ? invoice.getPriorityDelivery() : 0;
                                priorityDeliveryLayout.setVisibility(View.VISIBLE);
                                // When the price differs from the old price, both are shown and
                                // the old one struck through. Whole numbers lose their decimals.
                                // For example, old 3.0 and new 2.0 gives "3 <currency> 2
                                // <currency>", with the strike covering "3 <currency>". A new
                                // price of 0 replaces the second amount with the free-delivery
                                // label.
                                if (invoice.getPriorityDelivery() != invoice.getPriorityDeliveryOldPrice()) {
                                    String priorityDeliveryString = invoice.getPriorityDelivery() == (int) invoice.getPriorityDelivery() ? String.valueOf((int) invoice.getPriorityDelivery()) : CommonFunctions.getFormattedPrice(invoice.getPriorityDelivery());
                                    String priorityDeliveryOldPriceString = invoice.getPriorityDeliveryOldPrice() == (int) invoice.getPriorityDeliveryOldPrice() ? String.valueOf((int) invoice.getPriorityDeliveryOldPrice()) : CommonFunctions.getFormattedPrice(invoice.getPriorityDeliveryOldPrice());
                                    String s = invoice.getPriorityDelivery() == 0 ? String.format("%s %s %s", priorityDeliveryOldPriceString, CONST.currency, getString(R.string.label_free_delivery_2)) : String.format("%s %s %s %s", priorityDeliveryOldPriceString, CONST.currency, priorityDeliveryString, CONST.currency);
                                    priorityDeliveryPrice.setText(s, TextView.BufferType.SPANNABLE);
                                    Spannable spannable = (Spannable) priorityDeliveryPrice.getText();
                                    // The strike runs from the start through the end of the first
                                    // currency occurrence, which follows the old price because the
                                    // string begins with it.
                                    spannable.setSpan(new StrikethroughSpan(), 0, s.indexOf(CONST.currency) + (CONST.currency.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else
                                    priorityDeliveryPrice.setText(String.format("+ %s %s", CommonFunctions.getFormattedPrice(invoice.getPriorityDelivery()), CONST.currency));
                                priorityDeliveryTitle.setText(invoice.getPriorityDeliveryTitle());
                                priorityDeliveryDescription.setText(invoice.getPriorityDeliveryDescription());
                            } else {
                                priorityDeliveryFee = 0;
                                priorityDeliveryLayout.setVisibility(View.GONE);
                            }

                            // A non-numeric service fee is treated as 0.
                            offerDiscount = invoice.getOfferDiscount();
                            packagingCharge = invoice.getRestaurantPackagingCharge();
                            deliveryCharge = invoice.getSmartDelivery();
                            serviceFee = Utils.isNumber(invoice.getServiceFee()) ? Double.parseDouble(invoice.getServiceFee()) : 0.0;
                            couponCode = invoice.getCouponCode();
                            checkOrder = invoice.getCheckOrder();
                            // Delivery is free for pickup, and once the item total reaches the
                            // invoice's minimum. For example, a minimum of 20 with items at 25
                            // gives a charge of 0.
                            if (deliveryType == 2 || invoice.getMinOrder() <= itemTotal) deliveryCharge = 0;
                            // Bill = items + packaging + delivery (left out when premium makes
                            // delivery free) + service fee − offer discount + priority fee − promo
                            // discount, floored at 0. For example, 20 + 1 + 3 + 0.5 − 2 + 0 − 5 =
                            // 17.5.
                            billTotal = (itemTotal + packagingCharge + (invoice.isDeliveryPremiumFree() ? 0.0 : deliveryCharge) + serviceFee - offerDiscount + priorityDeliveryFee - promoDiscount);
                            if (billTotal < 0) {
                                billTotal = 0.0;
                            }
                            // The wallet covers up to the whole bill. With a bill of 17.5 and a
                            // wallet of 5: credit 5, pay 12.5. With a wallet of 20: credit 17.5,
                            // pay 0. A negative wallet of -2 gives credit -2 and pay 19.5, since
                            // the subtraction raises the amount.
                            creditBalanceUsed = walletAmount >= billTotal ? billTotal : walletAmount;
                            amountToPay = billTotal >= walletAmount ? Double.parseDouble(CommonFunctions.decimalFormat(billTotal - walletAmount)) : 0.0;

                            cartBillOrderSumAmountText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(itemTotal), CONST.currency));
                            if (packagingCharge > 0) {
                                cartBillPackagingAmountText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(packagingCharge), CONST.currency));
                                cartBillPackagingLayout.setVisibility(View.VISIBLE);
                            } else cartBillPackagingLayout.setVisibility(View.GONE);
                            cartBillPromoCodeAmountText.setText(String.format("-%s %s", CommonFunctions.getFormattedPrice(promoDiscount), CONST.currency));
                            cartBillServiceFeeAmountText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(serviceFee), CONST.currency));
                            cartBillServiceFeeTitleText.setText(invoice.getServiceFeeTitle());
                            cartBillServiceFeeTitleText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showAlertDialog(invoice.getServiceFeeTitle(), invoice.getServiceFeeMessage(), getString(R.string.label_ok), null, null, null);
                                }
                            });
                            cartBillTotalAmountText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(billTotal), CONST.currency));
                            cartBillWalletAmountText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(walletAmount), CONST.currency));
                            totalToPayAmountText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(amountToPay), CONST.currency));

                            // Delivery mode. If items are below the distance-based minimum order
                            // limit, ordering is disabled and most bill rows are hidden behind a
                            // warning showing the distance and the limit. Otherwise the button is
                            // enabled and each row is shown by its value.
                            if (deliveryType == 1) {
                                if (invoice.getMinOrderLimit() > itemTotal) {
                                    cartPlaceOrderButton.setEnabled(false);
                                    cartPlaceOrderButton.setCardBackgroundColor(ContextCompat.getColor(ViewCartActivity.this, R.color.grey));
                                    cartBillDeliveryWarningText.setText(String.format("%s %s km: %s %s.", getString(R.string.message_min_order_amount_for_distance), CommonFunctions.getFormattedPrice(detail.getDistance()), invoice.getMinOrderLimit(), CONST.currency));
                                    cartBillDeliveryWarningText.setTextColor(ContextCompat.getColor(ViewCartActivity.this, R.color.grey_light));
                                    cartBillDeliveryWarningText.setBackground(ContextCompat.getDrawable(ViewCartActivity.this, R.drawable.round_rect_orange));
                                    cartBillDeliveryWarningText.setVisibility(View.VISIBLE);
                                    cartBillDeliveryLayout.setVisibility(View.GONE);
                                    cartBillDeliveryReasonsLayout.setVisibility(View.GONE);
                                    cartBillPriorityDeliveryLayout.setVisibility(View.GONE);
                                    cartBillPromoCodeLayout.setVisibility(View.GONE);
                                    cartBillServiceFeeLayout.setVisibility(View.GONE);
                                    cartBillTotalLayout.setVisibility(View.GONE);
                                    cartBillWalletLayout.setVisibility(View.GONE);
                                    totalToPayLayout.setVisibility(View.GONE);
                                } else {
                                    cartPlaceOrderButton.setEnabled(true);
                                    cartPlaceOrderButton.setCardBackgroundColor(ContextCompat.getColor(ViewCartActivity.this, R.color.main_color));
                                    cartBillPromoCodeLayout.setVisibility(promoDiscount > 0 ? View.VISIBLE : View.GONE);
                                    cartBillServiceFeeLayout.setVisibility(serviceFee > 0 ? View.VISIBLE : View.GONE);
                                    cartBillTotalLayout.setVisibility(View.VISIBLE);
                                    cartBillWalletLayout.setVisibility(walletAmount != 0 ? View.VISIBLE : View.GONE);
                                    totalToPayLayout.setVisibility(View.VISIBLE);
                                    if (invoice.isPriorityDeliveryShow() && priorityDeliverySwitch.isChecked()) {
                                        cartBillPriorityDeliveryAmountText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(priorityDeliveryFee), CONST.currency));
                                        cartBillPriorityDeliveryLayout.setVisibility(View.VISIBLE);
                                    } else cartBillPriorityDeliveryLayout.setVisibility(View.GONE);
                                    // A positive charge has two displays. With premium free
                                    // delivery the price is struck through and the premium title
                                    // shown. Otherwise the distance title, the optional breakdown
                                    // reasons and the free-delivery nudge are shown.
                                    if (deliveryCharge > 0) {
                                        cartBillDeliveryLayout.setVisibility(View.VISIBLE);
                                        // Cleared before rebuilding so reason rows from earlier
                                        // responses are not duplicated.
                                        cartBillDeliveryReasonsLayout.removeAllViews();
                                        if (invoice.isDeliveryPremiumFree()) {
                                            cartBillDeliveryTitleText.setVisibility(View.GONE);
                                            String val = String.format("%s %s", CommonFunctions.getFormattedPrice(deliveryCharge), CONST.currency);
                                            SpannableString ss = new SpannableString(val);
                                            ss.setSpan(new StrikethroughSpan(), 0, val.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            cartBillDeliveryAmountText.setText(ss);
                                            cartBillDeliveryReasonsLayout.setVisibility(View.GONE);
                                            cartBillDeliveryPremiumLayout.setVisibility(View.VISIBLE);
                                            cartBillDeliveryPremiumTitle.setText(invoice.getPremiumFreeDeliveryTitle());
                                            cartBillDeliveryWarningText.setVisibility(View.GONE);
                                            if (!TextUtils.isEmpty(invoice.getPremiumSubtitle())) {
                                                bottomPremiumMessage.setVisibility(View.VISIBLE);
                                                bottomPremiumMessage.setText(invoice.getPremiumSubtitle());
                                            } else bottomPremiumMessage.setVisibility(View.GONE);
                                        } else {
                                            cartBillDeliveryTitleText.setText(String.format("%s %s km", getString(R.string.message_delivery_for_distance), detail.getDistance()));
                                            cartBillDeliveryAmountText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(deliveryCharge), CONST.currency));
                                            cartBillDeliveryPremiumLayout.setVisibility(View.GONE);
                                            bottomPremiumMessage.setVisibility(View.GONE);
                                            if (invoice.getDeliveryReasons() != null && !invoice.getDeliveryReasons().isEmpty()) {
                                                for (CheckoutPojo.DeliveryReason reason : invoice.getDeliveryReasons()) {
                                                    View v = getLayoutInflater().inflate(R.layout.delivery_reason_layout, cartBillDeliveryReasonsLayout, false);
                                                    TextView titleText = v.findViewById(R.id.title_txt);
                                                    TextView valueText = v.findViewById(R.id.value_txt);
                                                    titleText.setText(String.format("- %s", reason.getTitle().toLowerCase()));
                                                    valueText.setText(CommonFunctions.getFormattedPrice(reason.getValue()));
                                                    cartBillDeliveryReasonsLayout.addView(v);
                                                }
                                                // Tapping the delivery row expands or collapses the
                                                // reason list and flips the arrow icon. When the
                                                // invoice asks for the reasons to be shown, the list
                                                // is opened once by simulating that tap.
                                                cartBillDeliveryLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (cartBillDeliveryReasonsLayout.getVisibility() != View.VISIBLE) {
                                                            Utils.expand(cartBillDeliveryReasonsLayout);
                                                            cartBillDeliveryTitleText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(ViewCartActivity.this, R.drawable.ic_arrow_up), null);
                                                        } else {
                                                            Utils.collapse(cartBillDeliveryReasonsLayout);
                                                            cartBillDeliveryTitleText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(ViewCartActivity.this, R.drawable.ic_arrow_down), null);
                                                        }
                                                    }
                                                });
                                                if (invoice.isShowDeliveryReasons() && cartBillDeliveryReasonsLayout.getVisibility() != View.VISIBLE)
                                                    cartBillDeliveryLayout.performClick();
                                            }
                                            // Amount still missing for free delivery. Between 0
                                            // and 10 (for example, minimum 30 and items 24 leaves
                                            // 6) the "almost free" nudge is shown. At 10 or more
                                            // the warning is hidden.
                                            double remaining = invoice.getMinOrder() - itemTotal;
                                            if (remaining > 0) {
                                                if (remaining < 10.0) {
                                                    cartBillDeliveryWarningText.setText(String.format(getString(R.string.label_almost_free_delivery), CommonFunctions.getFormattedPrice(remaining), CONST.currency));
                                                    cartBillDeliveryWarningText.setTextColor(ContextCompat.getColor(ViewCartActivity.this, R.color.grey_light));
                                                    cartBillDeliveryWarningText.setBackground(ContextCompat.getDrawable(ViewCartActivity.this, R.drawable.free_delivery_warning_bg));
                                                    cartBillDeliveryWarningText.setVisibility(View.VISIBLE);
                                                } else
                                                    cartBillDeliveryWarningText.setVisibility(View.GONE);
                                            } else {
                                                cartBillDeliveryLayout.setVisibility(View.GONE);
                                                cartBillDeliveryReasonsLayout.setVisibility(View.GONE);
                                                cartBillDeliveryWarningText.setText(getString(R.string.message_free_delivery));
                                                cartBillDeliveryWarningText.setTextColor(ContextCompat.getColor(ViewCartActivity.this, R.color.grey_light));
                                                cartBillDeliveryWarningText.setBackground(ContextCompat.getDrawable(ViewCartActivity.this, R.drawable.free_delivery_bg));
                                                cartBillDeliveryWarningText.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } else {
                                        cartBillDeliveryLayout.setVisibility(View.GONE);
                                        cartBillDeliveryReasonsLayout.setVisibility(View.GONE);
                                        cartBillDeliveryWarningText.setText(getString(R.string.message_free_delivery));
                                        cartBillDeliveryWarningText.setTextColor(ContextCompat.getColor(ViewCartActivity.this, R.color.grey_light));
                                        cartBillDeliveryWarningText.setBackground(ContextCompat.getDrawable(ViewCartActivity.this, R.drawable.free_delivery_bg));
                                        cartBillDeliveryWarningText.setVisibility(View.VISIBLE);
                                        bottomPremiumMessage.setVisibility(View.GONE);
                                    }
                                }
                                // A bonus icon key chooses a Lottie animation. Unknown keys fall
                                // back to the same animation as "exclamation", and an empty key
                                // hides the block.
                                if (TextUtils.isEmpty(invoice.getBonusDeliveryIcon())) {
                                    billDeliveryAnimationLayout.setVisibility(View.GONE);
                                } else {
                                    billDeliveryAnimationLayout.setVisibility(View.VISIBLE);
                                    billDeliveryAnimationNote.setText(invoice.getBonusDeliveryNote());
                                    switch (invoice.getBonusDeliveryIcon()) {
                                        case "cheap":
                                            billDeliveryAnimationView.setAnimation(R.raw.emoji_blushing);
                                            break;
                                        case "expensive":
                                            billDeliveryAnimationView.setAnimation(R.raw.emoji_sad);
                                            break;
                                        case "rain":
                                            billDeliveryAnimationView.setAnimation(R.raw.emoji_rain_2);
                                            break;
                                        case "exclamation":
                                            billDeliveryAnimationView.setAnimation(R.raw.emoji_blushing_2);
                                            break;
                                        default:
                                            billDeliveryAnimationView.setAnimation(R.raw.emoji_blushing_2);
                                            break;
                                    }
                                    billDeliveryAnimationView.playAnimation();
                                }
                            } else {
                                cartPlaceOrderButton.setEnabled(true);
                                cartPlaceOrderButton.setCardBackgroundColor(ContextCompat.getColor(ViewCartActivity.this, R.color.main_color));
                                cartBillDeliveryLayout.setVisibility(View.GONE);
                                cartBillDeliveryReasonsLayout.setVisibility(View.GONE);
                                cartBillDeliveryPremiumLayout.setVisibility(View.GONE);
                                cartBillPriorityDeliveryLayout.setVisibility(View.GONE);
                                cartBillPromoCodeLayout.setVisibility(promoDiscount > 0 ? View.VISIBLE : View.GONE);
                                cartBillServiceFeeLayout.setVisibility(serviceFee > 0 ? View.VISIBLE : View.GONE);
                                cartBillDeliveryWarningText.setVisibility(View.GONE);
                                billDeliveryAnimationLayout.setVisibility(View.GONE);
                                // In pickup the total row and divider appear only when the wallet
                                // changes the amount. For example, with a wallet of 0, amountToPay
                                // equals billTotal and only the to-pay row is shown.
                                cartBillTotalLayout.setVisibility(amountToPay != billTotal ? View.VISIBLE : View.GONE);
                                cartBillWalletLayout.setVisibility(walletAmount != 0 ? View.VISIBLE : View.GONE);
                                cartBillTotalDivider.setVisibility(amountToPay != billTotal || walletAmount > 0 ? View.VISIBLE : View.GONE);
                                totalToPayLayout.setVisibility(View.VISIBLE);
                                bottomPremiumMessage.setVisibility(View.GONE);
                            }

                            // The premium offer appears only for delivery with a positive charge.
                            // It shows the current bill struck through next to the bill minus the
                            // delivery charge. For example, 17.5 and 3 give 14.5.
                            if (invoice.isShowPremiumBanner() && deliveryType == 1 && deliveryCharge > 0) {
                                billPremiumLayout.setVisibility(View.VISIBLE);
                                billPremiumTitle.setText(invoice.getPremiumTitle());
                                billPremiumSubtitle.setText(invoice.getPremiumSubtitle());
                                {
                                    String s = String.format("%s %s", CommonFunctions.getFormattedPrice(billTotal), CONST.currency);
                                    SpannableString ss = new SpannableString(s);
                                    ss.setSpan(new StrikethroughSpan(), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    billPremiumOldPrice.setText(ss);
                                }
                                billPremiumNewPrice.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(billTotal - deliveryCharge), CONST.currency));
                                billPremiumButton.setText(invoice.getPremiumButton());
                                billPremiumButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(ViewCartActivity.this, PremiumActivity.class));
                                    }
                                });
                            } else billPremiumLayout.setVisibility(View.GONE);

                            cartBillNoteLayout.setVisibility(invoice.isShowExtraTextArea() ? View.VISIBLE : View.GONE);
                            cartCutleryLayout.setVisibility(detail.getCutlery() == 1 ? View.VISIBLE : View.GONE);

                            // These are passed through unchanged to the payment screen by
                            // openPayment.
                            paymentMethod = invoice.getPaymentMethods();
                            paymentMethodMessage = invoice.getPaymentMethodsMsg();

                            // Checked after the mode-specific branches so a closed restaurant
                            // always ends with the button disabled and the closed warning,
                            // whatever those branches set.
                            if (!detail.isOpen()) {
                                cartPlaceOrderButton.setEnabled(false);
                                cartPlaceOrderButton.setCardBackgroundColor(ContextCompat.getColor(ViewCartActivity.this, R.color.grey));
                                cartBillDeliveryWarningText.setText(getString(R.string.label_restaurant_currently_closed));
                                cartBillDeliveryWarningText.setTextColor(ContextCompat.getColor(ViewCartActivity.this, R.color.grey_light));
                                cartBillDeliveryWarningText.setBackground(ContextCompat.getDrawable(ViewCartActivity.this, R.drawable.round_rect_orange));
                                cartBillDeliveryWarningText.setVisibility(View.VISIBLE);
                            }

                            cartDetailsLayout.setVisibility(View.VISIBLE);

                            // The cashback tooltip is offered only in delivery mode, for an open
                            // restaurant, when the server asks, and when none has been shown since
                            // the last reset.
                            if (deliveryType != 2 && detail.isOpen() && invoice.shouldShowPickupCashbackTooltip() && getCashbackBalloon() == null) {
                                double pickupCashbackPercentage = 0.0;
                                try {
                                    // Cashback as a percentage of items. For example, 3 on 25
                                    // gives 12. A parse failure leaves 0.
                                    pickupCashbackPercentage = ((Double.parseDouble(invoice.getPickupCashback()) * 100) / itemTotal);
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                }
                                double pickupCashbackAmount = 0.0;
                                try {
                                    pickupCashbackAmount = Double.parseDouble(invoice.getPickupCashback());
                                    // For these two app languages the amount is reduced modulo 30
                                    // before the threshold test. For example, 45 becomes 15.
                                    if ("mkd".equals(CONST.appLanguage) || "sq".equals(CONST.appLanguage))
                                        pickupCashbackAmount %= 30.0;
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                }
                                // The heartbeat highlight is used when cashback exceeds 9 percent
                                // of items or the amount exceeds 2.
                                showPickupCashbackBalloon(pickupCashbackPercentage > 9.0 || pickupCashbackAmount > 2.0);
                            }

                            // The note is restored from preferences while the field is empty, so
                            // later refreshes keep what was typed. onPause writes it back only when
                            // the field is non-empty, so an emptied field leaves the stored note in place.
                            if (TextUtils.isEmpty(cartBillNoteEditText.getText()))
                                cartBillNoteEditText.setText(PreferenceManager.getDefaultSharedPreferences(ViewCartActivity.this).getString("ORDER_NOTE", ""));

                        } else {
                            // Checkout refused, or the body was null, in which case reading its
                            // message throws and the catch routes to onFailure. Ordering is
                            // disabled, and the server message, if any, replaces the rush warning.
                            bottomPremiumMessage.setVisibility(View.GONE);
                            cartPlaceOrderButton.setEnabled(false);
                            cartPlaceOrderButton.setCardBackgroundColor(ContextCompat.getColor(ViewCartActivity.this, R.color.grey));
                            deliveryWarning = checkout.getMessage() != null ? checkout.getMessage() : "";
                            if (TextUtils.isEmpty(deliveryWarning)) {
                                rushModeWarningText.setVisibility(View.GONE);
                                cartDetailsLayout.setVisibility(View.GONE);
                            } else {
                                rushModeWarningText.setText(deliveryWarning);
                                rushModeWarningText.setVisibility(View.VISIBLE);
                                // The cart details stay visible only when the message contains one
                                // of two fixed substrings, one of them written as unicode escapes.
                                // Any other message hides them.
                                if (deliveryWarning.toLowerCase().contains("nedostupn") || deliveryWarning.toLowerCase().contains("\u043d\u0435\u0434\u043e\u0441\u0442\u0430\u043f\u043d"))
                                    cartDetailsLayout.setVisibility(View.VISIBLE);
                                else cartDetailsLayout.setVisibility(View.GONE);
                            }
                            // Only delivery mode schedules the automatic 30-second retry; a
                            // refused pickup waits for user action.
                            if (deliveryType == 1) restartRefreshCountdown();
                        }
                    } catch (Exception e) {
                        onFailure(call, e);
                    }
                } else {
                    // An anonymous user with a 401 is asked to log in and still sees the cart; a user
                    // with a 401 is logged out and sent to login. Every other non-200 response is
                    // handled like a network failure: an error dialog whose OK button retries.
                    if (response.code() == 401) {
                        if (App.getInstance().isAnonymous) {
                            showLoginAlertDialog(getString(R.string.message_login_to_finish_order));
                            cartDetailsLayout.setVisibility(View.VISIBLE);
                        } else {
                            sessionManager.logoutUser();
                            startActivity(new Intent(ViewCartActivity.this, LoginNewActivity.class));
                            finish();
                        }
                    } else {
                        onFailure(call, new HttpException(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckoutPojo> call, Throwable t) {
                cancelProgressDialog();
                showAlertDialog(getString(R.string.label_error), getString(R.string.message_server_error), getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getCartDetails();
                    }
                }, null, null);
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    /**
     * Builds the cashback tooltip above the pickup card, bound to this activity's lifecycle. A tap
     * goes to onBalloonClicked. Storing it in cashbackBalloon stops getCartDetails from showing
     * another one.
     */
    public final void showPickupCashbackBalloon(boolean highlight) {
        Balloon.Builder builder = new Balloon.Builder(this)
                .setArrowSize(10)
                .setArrowOrientation(ArrowOrientation.TOP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.5f)
                .setPaddingHorizontal(10)
                .setPaddingVertical(5)
                .setWidth(BalloonSizeSpec.WRAP)
                .setHeight(BalloonSizeSpec.WRAP)
                .setTextSize(14f)
                .setCornerRadius(8f)
                .setAlpha(0.9f)
                .setText(invoice.getPickupCashbackMessage())
                .setTextColor(ContextCompat.getColor(this, R.color.white))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.grey_dark))
                .setOnBalloonClickListener(this::onBalloonClicked)
                .setBalloonAnimation(BalloonAnimation.OVERSHOOT)
                .setLifecycleOwner(this);

        if (highlight) builder.setBalloonHighlightAnimation(BalloonHighlightAnimation.HEARTBEAT);

        Balloon balloon = builder.build();
        balloon.showAlignTop(deliveryTypePickupLayout);
        cashbackBalloon = balloon;
    }

    /**
     * Shows a cancelable promo entry dialog with the server's texts. Submitting stores the trimmed
     * text as the code and re-prices; the response decides whether the code is accepted.
     */
    public final void openPromoCodeDialog() {
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_enter_promo_code, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(dialogLayout);
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        dialog.show();

        TextView titleTextView = dialogLayout.findViewById(R.id.dialog_promo_code_title);
        AppCompatEditText promoCodeEditText = dialogLayout.findViewById(R.id.dialog_promo_code);
        AppCompatTextView promoCodeButtonTextView = dialogLayout.findViewById(R.id.dialog_promo_code_btn);

        titleTextView.setText(invoice.getPromotionCodeTitle());
        promoCodeButtonTextView.setText(invoice.getPromotionCodeModalButton());
        promoCodeButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the request so the progress dialog of getCartDetails
                // is not hidden behind it.
                dialog.dismiss();
                setPromotionCode(promoCodeEditText.getText().toString().trim());
                getCartDetails();
            }
        });
    }

    /**
     * EventBus delivers the selected address on the main thread. A valid address refreshes its
     * text and re-prices, while an address that cannot be built closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressSelected(OnSelectAddress onSelectAddress) {
        Address address = Address.create(onSelectAddress.getData());
        this.address = address;
        if (address != null) {
            updateAddressText();
            getCartDetails();
        } else finish();
    }

    /**
     * Set-up order matters. The layout must be set before bindViews, and both an address and
     * stored restaurant data are required, otherwise the screen leaves early. The adapter gets the
     * shared groupDbs list, the guest and logged-in states are set, listeners are wired and the
     * first price request is made.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_view_cart);

        overridePendingTransition(R.anim.enter_screen, R.anim.exit_screen);

        // Keeps the screen on while the cart is open, including during the 30-second retry
        // countdown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        bindViews();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbStorage = new DbStorage();
        apiInterface = APIClient.getApiClient().create(APIInterface.class);

        address = Address.create(sessionManager.getLastAddress());

        if (address == null) {
            startActivity(new Intent(this, AddressActivity.class));
            finish();
            return;
        }

        restaurantData = dbStorage.getRestaurantDetails();

        // No stored restaurant means there is no usable cart. restaurantLoaded stays false, so
        // onResume never fetches for this instance.
        if (restaurantData == null) {
            App.getInstance().clearDB();
            getOnBackPressedDispatcher().onBackPressed();
            return;
        }

        restaurantLoaded = true;

        cartRestaurantName.setText(restaurantData.getRestaurant_name());
        cartRestaurantAddress.setText(restaurantData.getAddress());
        ImageLoader.load(cartRestaurantImage, restaurantData.getImage());

        updateAddressText();

        cartRecycler.setLayoutManager(new LinearLayoutManager(this));
        cartRecycler.setNestedScrollingEnabled(false);

        cartCheckoutAdapter = new CartCheckoutAdapter(this, groupDbs, this, restaurantData.getRestaurant_name());
        cartRecycler.setAdapter(cartCheckoutAdapter);

        // Guests see no delivery-type or bill sections, and the main button becomes a login
        // button.
        if (sessionManager.isLoggedIn()) {
            cartPlaceOrderText.setText(getString(R.string.label_select_payment_type));
        } else {
            deliveryTypeLayout.setVisibility(View.GONE);
            cartBillLayout.setVisibility(View.GONE);
            cartPlaceOrderText.setText(getString(R.string.label_log_in));
        }

        // Cart details and the optional sections stay hidden until the first checkout response
        // decides what to show.
        cartDetailsLayout.setVisibility(View.GONE);
        rushModeWarningText.setVisibility(View.GONE);
        upsalesLayout.setVisibility(View.GONE);
        promoCodeLayout.setVisibility(View.GONE);
        priorityDeliveryLayout.setVisibility(View.GONE);

        deliveryTypeAddressLayout.setOnClickListener(this::onDeliveryAddressClicked);
        deliveryTypePickupLayout.setOnClickListener(this::onPickupClicked);

        cartBillWalletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ViewCartActivity.this, CreditLogActivity.class));
            }
        });

        // Guests go to login. Before the menu check has succeeded, the button only re-prices,
        // which retries that check. Delivery needs a saved address: an unsaved one opens the
        // address screens and closes this one, as does a missing one. Pickup goes straight to
        // payment.
        cartPlaceOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionManager.isLoggedIn()) {
                    if (restaurantChecked) {
                        if (deliveryType == 1) {
                            if (address != null) {
                                if (address.isSaved()) {
                                    openPayment();
                                } else {
                                    if (address.getAddress().equalsIgnoreCase("Sarajevo") || address.getAddress().equalsIgnoreCase("Mostar") || address.getAddress().equalsIgnoreCase("Tuzla") || address.getAddress().equalsIgnoreCase("Zenica") || address.getAddress().equalsIgnoreCase("Banja Luka"))
                                        startActivity(new Intent(ViewCartActivity.this, AddressActivity.class));
                                    else
                                        startActivity(new Intent(ViewCartActivity.this, AddAddressActivity.class).putExtra(AddAddressActivity.ADDRESS_DATA_JSON, CommonFunctions.toJson(address)));
                                    finish();
                                }
                            } else {
                                startActivity(new Intent(ViewCartActivity.this, AddressActivity.class));
                                finish();
                            }
                        } else openPayment();
                    } else getCartDetails();
                } else {
                    startActivity(new Intent(ViewCartActivity.this, LoginNewActivity.class));
                    finish();
                }
            }
        });

        // Both the change-order button and the restaurant header reopen the menu with CLEAR_TOP
        // and this screen's tag, then close the cart.
        cartChangeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ViewCartActivity.this, RestaurantMenuListActivity.class)
                        .putExtra(RestaurantMenuListActivity.STARTED_FROM, TAG)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });

        cartRestaurantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ViewCartActivity.this, RestaurantMenuListActivity.class)
                        .putExtra(RestaurantMenuListActivity.STARTED_FROM, TAG)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });

        // First price request. Later ones come from user actions, the countdown or onResume.
        getCartDetails();

        AnalyticsUtils.getInstance().sendScreenView("Pregled korpe");
    }

    /**
     * Packs the figures from the last checkout response into a PaymentRequest and opens the
     * payment screen with request code 101. Priority is marked only for delivery with the switch
     * on, and the restaurant note is taken from the text field as typed. A begin-checkout
     * analytics event with the adapter's item list follows.
     */
    public final void openPayment() {
        ArrayList foodArray = cartCheckoutAdapter.getFoodArrayForAnalytics();
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.setBill_amount(billTotal);
        paymentRequest.setCredit_balance(creditBalanceUsed);
        paymentRequest.setCoupon_code(couponCode);
        paymentRequest.setDelivery_charge(deliveryCharge);
        paymentRequest.setService_fee(serviceFee);
        paymentRequest.setCutlery(cartCutlerySwitch.isChecked() ? 1 : 0);
        paymentRequest.setGst(0.0);
        paymentRequest.setItem_total(String.valueOf(itemTotal));
        paymentRequest.setOffer_discount(offerDiscount);
        paymentRequest.setRestaurant_id(restaurantId);
        paymentRequest.setRestaurant_packaging_charge(packagingCharge);
        paymentRequest.setDelivery_type(deliveryType);
        paymentRequest.setAdditional_info_restaurant(cartBillNoteEditText.getText().toString());
        paymentRequest.setRestaurant_name(restaurantData.getRestaurant_name());
        paymentRequest.setItems(foodArray);
        paymentRequest.setPriority(deliveryType == 1 && priorityDeliverySwitch.isChecked() ? 1 : 0);
        paymentRequest.setPromotion_code(promotionCode);
        paymentRequest.setCheck_order(checkOrder);
        Intent intent = new Intent(ViewCartActivity.this, PaymentDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("payment_request", paymentRequest);
        bundle.putInt("delivery_type", deliveryType);
        bundle.putInt("payment_method", paymentMethod);
        bundle.putString("payment_method_msg", paymentMethodMessage);
        intent.putExtras(bundle);
        startActivityForResult(intent, 101);
        AnalyticsUtils.Event.withType(AnalyticsUtils.Event.Type.BEGIN_CHECKOUT)
                .setName(restaurantData.getRestaurant_name())
                .setValue(billTotal)
                .setCouponCode(couponCode)
                .setItems((Parcelable[]) foodArray.toArray(new Parcelable[0]))
                .setCountry(CONST.countryCode)
                .sendEvent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_cart_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A network refresh rebuilds the activity, which re-runs onCreate and therefore a fresh price
     * request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkRefresh(NetworkRefreshModel networkRefreshModel) {
        recreate();
    }

    /**
     * Compares the cart's food ids with the restaurant's current menu. It runs at most until one
     * 200 response latches restaurantChecked. When any cart item is missing from the menu, a
     * dialog explains the error, and its OK wipes the cart and leaves.
     */
    public void checkRestaurant(ArrayList<String> foodIds) {
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
            return;
        }
        if (restaurantChecked) return;

        HashMap<String, String> restaurantListData = new HashMap<>();
        restaurantListData.put(CONST.Params.restaurant_id, restaurantId);
        restaurantListData.put(CONST.Params.is_veg, CONST.pureVegStr);
        if (address != null) {
            restaurantListData.put(CONST.Params.lat, String.valueOf(address.getLat()));
            restaurantListData.put(CONST.Params.lng, String.valueOf(address.getLng()));
        }

        try {
            apiInterface.getRestaurantFoodList(sessionManager.getHeader(), restaurantListData).enqueue(new Callback<FoodListResponse>() {
                @Override
                public void onResponse(Call<FoodListResponse> call, Response<FoodListResponse> response) {
                    // The latch is set before the body is read. A body that then fails to parse
                    // goes to onFailure, which clears it again so a later call retries.
                    if (response.code() == 200) {
                        restaurantChecked = true;
                        try {
                            FoodListResponse foodListResponse = response.body();
                            if (foodListResponse.getStatus()) {
                                List<String> foodResIds = new ArrayList<>();

                                // Collects every food id across all menu categories into one list
                                // for the membership test.
                                for (FoodListResponse.FoodList foodList : foodListResponse.getFood_list())
                                    for (FoodListResponse.FoodList.Items items : foodList.getItems())
                                        foodResIds.add(items.getFood_id());

                                boolean changedRestaurant = false;

                                // One missing id is enough. For example, a cart of [12, 40]
                                // against menu ids [12, 13] stops at 40 and flags the cart.
                                for (String foodId : foodIds) if (!foodResIds.contains(foodId)) {
                                    changedRestaurant = true;
                                    break;
                                }

                                if (changedRestaurant) {
                                    showAlertDialog(getString(R.string.label_order_create_error), getString(R.string.message_order_create_error), getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            App.getInstance().clearDB();
                                            getOnBackPressedDispatcher().onBackPressed();
                                        }
                                    }, null, null);
                                }
                            }
                        } catch (Exception e) {
                            onFailure(call, e);
                        }
                    } else if (response.code() == 401) {
                        sessionManager.logoutUser();
                    }
                }

                @Override
                public void onFailure(Call<FoodListResponse> call, Throwable t) {
                    restaurantChecked = false;
                    FirebaseCrashlytics.getInstance().recordException(t);
                    t.printStackTrace();
                }
            });
        } catch (Exception e) {
            restaurantChecked = false;
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Home goes through the back handler. The trash action asks first, then wipes the local cart
     * and leaves the same way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            case R.id.action_trash:
                showAlertDialog(getString(R.string.label_delete_items), getString(R.string.message_clear_cart), getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.getInstance().clearDB();
                        getOnBackPressedDispatcher().onBackPressed();
                    }
                }, getString(R.string.label_no), null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the countdown so no request fires while the screen is in the background. onResume
        // re-prices on return, which restarts the countdown if checkout is still refused.
        if (progressTimer != null) progressTimer.cancel();
        if (!TextUtils.isEmpty(cartBillNoteEditText.getText()))
            PreferenceManager.getDefaultSharedPreferences(ViewCartActivity.this).edit().putString("ORDER_NOTE", cartBillNoteEditText.getText().toString()).apply();
    }

    /**
     * The first resume follows onCreate's own request and is skipped. Later resumes, for example
     * after returning from the address or payment screens, re-price the cart, but only if onCreate
     * loaded the restaurant.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (restaurantLoaded && resumed) getCartDetails();
        resumed = true;
    }

    boolean isPriorityDeliveryDefaultAccepted() {
        return priorityDeliveryDefaultAccepted;
    }

    void setPriorityDeliveryDefaultAccepted(boolean priorityDeliveryDefaultAccepted) {
        this.priorityDeliveryDefaultAccepted = priorityDeliveryDefaultAccepted;
    }

    String getPromotionCode() {
        return promotionCode;
    }

    /**
     * Setting null means the next checkout request goes without a code.
     */
    void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    String getPreviousRestaurantId() {
        return previousRestaurantId;
    }

    Balloon getCashbackBalloon() {
        return cashbackBalloon;
    }

    DbStorage getDbStorage() {
        return dbStorage;
    }

    RestaurantData getRestaurantData() {
        return restaurantData;
    }

    /**
     * Clears the tooltip reference so it may show again and sets RESULT_OK for the caller before
     * re-pricing. It is reached from onUpdateCart and refreshRunnable.
     */
    public void updateCart() {
        cashbackBalloon = null;
        setResult(RESULT_OK);
        getCartDetails();
    }

    /**
     * Cart-change callback passed to DbStorage for upsale adds; it re-prices through updateCart.
     */
    @Override
    public void onUpdateCart() {
        updateCart();
    }

}

/*
 * Runs the premium subscription purchase screen: it fetches the offer, shows header, benefits,
 * monthly and yearly plans, a card selector and terms, then takes a card payment through the Monri
 * SDK. The pay button creates a premium order, then asks Repository to create a Monri transaction.
 * Transaction and payment confirmation responses arrive at the subscriber methods
 * onTransactionCreated and onPaymentCompleted. A saved card is paid here by its token, while a new
 * card is entered in a MonriCreditCardPaymentFragment. The chosen plan (amount, variant) and card
 * (cardToken, cardType, lastFour) sit in fields that the later payment steps read.
 */
package ba.korpa.user.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Common.Repository;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.MonriPaymentConfirmationResponse;
import ba.korpa.user.Models.MonriTransactionResponse;
import ba.korpa.user.Models.OnOrderPlaced;
import ba.korpa.user.Models.PremiumDataResponse;
import ba.korpa.user.Models.PremiumOrderResponse;
import ba.korpa.user.Models.SavedCard;
import ba.korpa.user.R;
import ba.korpa.user.ui.fragment.MonriCreditCardPaymentFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.monri.android.Monri;
import com.monri.android.ResultCallback;
import com.monri.android.model.ConfirmPaymentParams;
import com.monri.android.model.CustomerParams;
import com.monri.android.model.MonriApiOptions;
import com.monri.android.model.PaymentMethod;
import com.monri.android.model.PaymentResult;
import com.monri.android.model.TransactionParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Gets the Monri payment outcome through onSuccess and onError once onActivityResult hands a Monri
 * request to monri.onPaymentResult.
 */
public class PremiumActivity extends BaseActivity implements ResultCallback<PaymentResult> {

    static {
        // Loads the native library when the class is initialised; getNativeKey depends on it, and
        // if loading fails, class initialisation fails before onCreate can run.
        System.loadLibrary("keys");
    }

    /**
     * Supplies the Base64 text that onCreate decodes into the key for the Monri API options; it is
     * implemented in the native library loaded above.
     */
    private native String getNativeKey();

    private static final String TAG = PremiumActivity.class.getSimpleName();
    private PremiumDataResponse premiumData;

    private LinearLayout premiumLayout;

    private AppCompatImageView backgroundImage;

    private AppCompatTextView title;
    private AppCompatTextView subtitle;

    private CardView buttonCard;
    private AppCompatTextView buttonText;

    private MaterialCardView monthlyCard;
    private AppCompatTextView monthlyTitle;
    private AppCompatTextView monthlySubtitle;
    private RadioButton monthlyRadio;

    private MaterialCardView yearlyCard;
    private AppCompatTextView yearlyTitle;
    private AppCompatTextView yearlyBadge;
    private AppCompatTextView yearlySubtitle;
    private RadioButton yearlyRadio;

    private FrameLayout cardLayout;
    private AppCompatTextView plansTitle;
    private AlertDialog savedCardsDialog;
    private AppCompatTextView cardInfo;
    private AppCompatTextView termsLink;
    private AppCompatTextView termsInfo;
    private CheckBox termsCheckBox;

    private LinearLayout benefitsLayout;

    /**
     * Order id from the premium order response; createTransaction sends it with amount to create
     * the Monri transaction.
     */
    private String orderId = "";
    /**
     * Price of the selected plan as text, set by selectPlanView. It is sent as the order amount,
     * shown in the pay confirmation prompt and parsed as a double for the purchase analytics
     * event.
     */
    private String amount = "";
    /**
     * Plan code set by selectPlanView: "1" for monthly, "12" for yearly. It is sent with the order
     * and with the analytics event.
     */
    private String variant = "";

    private APIInterface apiInterface;
    private Monri monri;
    private AlertDialog successDialog;
    /**
     * Last approved transaction stored by onTransactionCreated; confirmPayment needs its client
     * secret and takes the error path while it is null or has no secret.
     */
    public MonriTransactionResponse monriTransactionResponse;
    /**
     * Brand of the chosen saved card, or "Unknown" when there is no saved card or the new card
     * item is chosen; confirmPayment refuses to pay while it is "Unknown".
     */
    private String cardType = "Unknown";
    /**
     * Holds up to the first six characters of the chosen card's masked number and is sent with the
     * payment confirmation; for a masked number "123456******7890" it becomes "123456", and a
     * shorter one is kept whole.
     */
    private String lastFour = "";
    /**
     * Token of the chosen saved card. Empty means a new card: onTransactionCreated then opens the
     * card entry fragment, and onPaymentCompleted leaves a failed confirmation to that fragment.
     */
    private String cardToken = "";
    private AlertDialog errorDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        bindViews();

        // Content stays hidden until loadPremiumData fills it, so no plan can be picked and
        // nothing paid before premiumData is set.
        premiumLayout.setVisibility(View.GONE);
        buttonCard.setVisibility(View.GONE);

        apiInterface = APIClient.getApiClient().create(APIInterface.class);
        // The native key is Base64 encoded, so it is decoded into the key string that Monri is
        // created with, with this activity as its context.
        monri = new Monri(this, MonriApiOptions.create(new String(Base64.decode(getNativeKey(), Base64.DEFAULT)), false));

        this.getOnBackPressedDispatcher().addCallback(this /* lifecycle owner */,
                new OnBackPressedCallback(true) {
                    public void handleOnBackPressed() {
                        // Leaving is allowed only while the pay button is enabled and no success
                        // dialog was ever created. The Pay choice in onTransactionCreated disables
                        // the button, so back stays blocked until an error dialog, Cancel or a
                        // rejected transaction re-enables it; after success it stays blocked for
                        // good.
                        if (buttonCard.isEnabled() && successDialog == null) {
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } else CommonFunctions.shortToast(PremiumActivity.this, getString(R.string.label_please_wait_for_paymant_confirmation));
                    }
                }
                );

        // Must run after apiInterface is created, since the request is built from it.
        loadPremiumData();
    }

    private void bindViews() {
        premiumLayout = findViewById(R.id.premium_layout);

        backgroundImage = findViewById(R.id.img_background);

        title = findViewById(R.id.premium_title);
        subtitle = findViewById(R.id.premium_subtitle);

        buttonCard = findViewById(R.id.button_card);
        buttonText = findViewById(R.id.button_txt);

        monthlyCard = findViewById(R.id.premium_plan_monthly_card);
        yearlyCard = findViewById(R.id.premium_plan_yearly_card);

        cardLayout = findViewById(R.id.card_layout);
        cardInfo = findViewById(R.id.card_info);
        monthlyRadio = findViewById(R.id.premium_monthly_rb);
        yearlyRadio = findViewById(R.id.premium_yearly_rb);
        termsLink = findViewById(R.id.premium_terms_link);
        termsInfo = findViewById(R.id.premium_terms_info);

        plansTitle = findViewById(R.id.premium_plans_title);
        monthlyTitle = findViewById(R.id.premium_plan_monthly_title);
        monthlySubtitle = findViewById(R.id.premium_plan_monthly_subtitle);
        yearlyTitle = findViewById(R.id.premium_plan_yearly_title);
        yearlyBadge = findViewById(R.id.premium_plan_yearly_title_badge);
        yearlySubtitle = findViewById(R.id.premium_plan_yearly_subtitle);
        termsCheckBox = findViewById(R.id.premium_terms_agree_checkbox);

        benefitsLayout = findViewById(R.id.premium_benefits_layout);
    }

    private void loadPremiumData() {
        // Both onResponse and onFailure close this progress dialog first, so every outcome clears
        // it.
        showProgressDialog(getString(R.string.label_progress_wait), false);

        Callback<PremiumDataResponse> premiumDataCallback = new Callback<PremiumDataResponse>() {
            @Override
            public void onResponse(@NonNull Call<PremiumDataResponse> call, @NonNull Response<PremiumDataResponse> response) {
                cancelProgressDialog();
                // Only 200 fills the screen; 401 logs the user out, and any other code goes to
                // onFailure as an HttpException, which shows an error that closes the activity on
                // OK.
                if (response.code() == 200) {
                    // Any exception while filling the views, such as a null section in the body,
                    // goes to onFailure. The layout stays hidden in that case because it is made
                    // visible only as the last step.
                    try {
                        premiumData = response.body();

                        // Load data

                        // Load background Image
                        ImageLoader.load(backgroundImage, premiumData.getBackgroundImage());

                        // Header
                        title.setText(premiumData.getTitle().replace(",", ",\n"));
                        // As in the title, each comma is followed by a line break, so "Fast,
                        // simple" is shown as "Fast," over " simple".
                        subtitle.setText(premiumData.getSubtitle().replace(",", ",\n"));

                        // Benefits list
                        showBenefitItems();

                        plansTitle.setText(premiumData.getPlans().getPlansTitle());

                        monthlyTitle.setText(premiumData.getPlans().getMonthlyTitle());
                        // Price text is the formatted price, one space and the currency from the
                        // plans section.
                        monthlySubtitle.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(premiumData.getPlans().getMonthly()), premiumData.getPlans().getCurrency()));

                        yearlyTitle.setText(premiumData.getPlans().getYearlyTitle());
                        yearlySubtitle.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(premiumData.getPlans().getYearly()), premiumData.getPlans().getCurrency()));
                        yearlyBadge.setText(premiumData.getPlans().getYearlySavings());

                        // The card and its radio button share one listener per plan, so tapping
                        // either selects the same plan.
                        View.OnClickListener onMonthlyListener = v -> {
                            selectPlanView(true);
                        };
                        View.OnClickListener onYearlyListener = v -> {
                            selectPlanView(false);
                        };

                        monthlyCard.setOnClickListener(onMonthlyListener);
                        monthlyRadio.setOnClickListener(onMonthlyListener);

                        yearlyCard.setOnClickListener(onYearlyListener);
                        yearlyRadio.setOnClickListener(onYearlyListener);

                        // With the yearly card hidden, monthly is the only visible choice.
                        if (!premiumData.getPlans().isShowYearly()) {
                            yearlyCard.setVisibility(View.GONE);
                        }

                        // Selecting monthly by default sets amount, variant and the terms info, so
                        // the pay button has a plan even if the user never taps one.
                        monthlyRadio.performClick();

                        // Card layout
                        cardLayout.removeAllViews();
                        // The container is left out of saved view state, so its rows, built in
                        // code, are neither saved nor restored with the activity.
                        cardLayout.setSaveFromParentEnabled(false);
                        cardLayout.setSaveEnabled(false);

                        // The first saved card is preselected and its token, brand and number
                        // prefix stored, then the dialog with all saved cards is built. Without
                        // saved cards only the new card item is shown, savedCardsDialog stays null
                        // and tapping the row does nothing.
                        if (premiumData.getCards() != null && !premiumData.getCards().isEmpty()) {
                            SavedCard savedCard = premiumData.getCards().get(0);
                            cardLayout.addView(createCardView(savedCard, true));
                            cardToken = savedCard.getCardToken();
                            cardType = savedCard.getCardType();
                            lastFour = savedCard.getMaskedPan().length() > 6 ? savedCard.getMaskedPan().substring(0, 6) : savedCard.getMaskedPan();

                            showSavedCardsDialog();
                        } else {
                            cardLayout.addView(createCardView(null, false));
                        }

                        cardInfo.setText(premiumData.getCardsAdditionalInfo());

                        // Terms
                        termsCheckBox.setText(premiumData.getCta().getAgreement());

                        termsLink.setText(premiumData.getCta().getAgreementTitle());
                        // Opens the agreement link in whichever app handles a view intent for it.
                        termsLink.setOnClickListener(v -> {
                            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(premiumData.getCta().getAgreementLink())));
                        });

                        // Payment Button
                        buttonText.setText(premiumData.getCta().getButtonText());
                        buttonCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Terms agree checkbox
                                if (!termsCheckBox.isChecked()) {
                                    // Paying requires the terms checkbox; otherwise the server's
                                    // agreement alert is toasted and no request is sent.
                                    Toast.makeText(PremiumActivity.this, premiumData.getCta().getAgreementAlert(), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                showProgressDialog(getString(R.string.label_progress_wait), false);

                                // Creates the premium order for the selected variant and amount; a
                                // 200 response with a body stores orderId and leads on to
                                // createTransaction.
                                Call<PremiumOrderResponse> orderCall = apiInterface.premiumPayment(sessionManager.getHeader(), variant, amount);
                                orderCall.enqueue(new Callback<PremiumOrderResponse>() {

                                    @Override
                                    public void onResponse(@NonNull Call<PremiumOrderResponse> call, @NonNull Response<PremiumOrderResponse> response) {
                                        cancelProgressDialog();

                                        if (response.code() == 200) {
                                            try {
                                                PremiumOrderResponse orderResponse = response.body();
                                                orderId = orderResponse.getOrderId();
                                                createTransaction();
                                            } catch (Exception e) {
                                                // A missing body, or an exception thrown inside
                                                // createTransaction, ends in onFailure below.
                                                onFailure(call, e);
                                            }
                                        } else {
                                            showErrorDialog(getString(R.string.message_server_error));
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<PremiumOrderResponse> call, @NonNull Throwable t) {
                                        // Closes the progress dialog and records the error to
                                        // Crashlytics; no dialog is shown from this path.
                                        cancelProgressDialog();
                                        FirebaseCrashlytics.getInstance().recordException(t);
                                        t.printStackTrace();
                                    }
                                });
                            }
                        });

                        // Reached only after every view above was filled without an exception.
                        premiumLayout.setVisibility(View.VISIBLE);
                        buttonCard.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        onFailure(call, e);
                    }
                } else if (response.code() == 401) {
                    // A 401 logs the user out rather than showing the error dialog.
                    sessionManager.logoutUser();
                } else {
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(@NonNull Call<PremiumDataResponse> call, @NonNull Throwable t) {
                cancelProgressDialog();

                // The only button closes the screen, since nothing on it works without
                // premiumData.
                showAlertDialog(getString(R.string.label_error), getString(R.string.message_server_error), getString(R.string.label_ok), (dialog, which) -> {
                    finish();
                }, null, null);
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        };

        Call<PremiumDataResponse> premiumDataCall = apiInterface.getPremiumData(sessionManager.getHeader());
        premiumDataCall.enqueue(premiumDataCallback);
    }

    /**
     * Builds one card row. A null card is the new card item, titled with the server's cards title
     * and with no logo. showArrow is true only for a real card shown in cardLayout; dialog rows
     * and the new card item get none. The same click handler serves rows in cardLayout and in the
     * dialog.
     */
    private View createCardView(SavedCard card, boolean showArrow) {
        @SuppressLint("InflateParams") View cardView = getLayoutInflater().inflate(R.layout.item_saved_card, cardLayout, false);

        AppCompatImageView cardLogo = cardView.findViewById(R.id.imgCardLogo);
        AppCompatTextView cardTitle = cardView.findViewById(R.id.tvCardTitle);
        AppCompatImageView cardArrow = cardView.findViewById(R.id.imgArrow);

        cardArrow.setVisibility(showArrow ? View.VISIBLE : View.INVISIBLE);

        if (card == null) {
            cardTitle.setText(premiumData.getCardsTitle());
            cardLogo.setVisibility(View.INVISIBLE);
        } else {
            cardTitle.setText(card.getMaskedPan());

            // Maps the brand text to a logo; any value not listed gets the generic card logo.
            switch (card.getCardType()) {
                case "amex":
                    cardLogo.setImageResource(R.drawable.ic_card_amex);
                    break;
                case "master":
                    cardLogo.setImageResource(R.drawable.ic_card_mastercard);
                    break;
                case "visa":
                    cardLogo.setImageResource(R.drawable.ic_card_visa_2);
                    break;
                case "diners":
                    cardLogo.setImageResource(R.drawable.ic_card_diners);
                    break;
                case "jcb":
                    cardLogo.setImageResource(R.drawable.ic_card_jcb);
                    break;
                case "discover":
                    cardLogo.setImageResource(R.drawable.ic_card_discover);
                    break;
                case "cvc":
                    cardLogo.setImageResource(R.drawable.ic_card_cvc);
                    break;
                case "cvc_amex":
                    cardLogo.setImageResource(R.drawable.ic_card_cvc_amex);
                    break;
                default:
                    cardLogo.setImageResource(R.drawable.ic_card_unknown);
                    break;
            }

            cardLogo.setVisibility(View.VISIBLE);
            cardView.setTag(card);
        }

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no saved cards, so there is no dialog to show
                if (savedCardsDialog == null) {
                    return;
                }

                // check if dialog for "All saved cards" is open
                if (savedCardsDialog.isShowing()) {
                    // remove all items from screen
                    cardLayout.removeAllViews();
                    // add selected card
                    cardLayout.addView(createCardView(card, card != null));
                    // An open dialog means the tap came from a dialog row, so that card replaces
                    // the one in cardLayout and its data replaces the selection. Choosing the new
                    // card item clears the token and sets the brand to "Unknown", which sends the
                    // next transaction to the card entry fragment.
                    cardToken = card != null ? card.getCardToken() : "";
                    cardType = card != null ? card.getCardType() : "Unknown";
                    // Same prefix rule as in loadPremiumData; the new card item leaves it empty.
                    lastFour = card != null ? (card.getMaskedPan().length() > 6 ? card.getMaskedPan().substring(0, 6) : card.getMaskedPan()) : "";
                    // hide the dialog
                    savedCardsDialog.hide();
                } else {
                    // show saved cards dialog
                    savedCardsDialog.show();
                }
            }
        });

        return cardView;
    }

    /**
     * Applies one plan: checks its radio button, gives its card a main colour outline and removes
     * the other's, shows the matching terms info and stores amount and variant. It is reached only
     * through listeners set after premiumData is loaded.
     */
    private void selectPlanView(boolean isMonthly) {
        int x2Stroke = CommonFunctions.dpToPx(2);

        if (isMonthly) {
            monthlyRadio.setChecked(true);
            yearlyRadio.setChecked(false);

            monthlyCard.setStrokeWidth(x2Stroke);
            monthlyCard.setStrokeColor(getColor(R.color.main_color));

            // Zero width and colour remove the outline from the plan that is not chosen.
            yearlyCard.setStrokeWidth(0);
            yearlyCard.setStrokeColor(0);

            termsInfo.setText(premiumData.getCta().getInfoMonthly());

            amount = String.valueOf(premiumData.getPlans().getMonthly());
            variant = "1";
        } else {
            monthlyRadio.setChecked(false);
            yearlyRadio.setChecked(true);

            yearlyCard.setStrokeWidth(x2Stroke);
            yearlyCard.setStrokeColor(getColor(R.color.main_color));

            monthlyCard.setStrokeWidth(0);
            monthlyCard.setStrokeColor(0);

            termsInfo.setText(premiumData.getCta().getInfoYearly());

            amount = String.valueOf(premiumData.getPlans().getYearly());
            variant = "12";
        }
    }

    /**
     * Pays for the approved transaction with the saved card token; the outcome returns through
     * onActivityResult to onSuccess or onError. It runs from the Pay choice in
     * onTransactionCreated after the pay button was disabled, so each early exit re-enables the
     * button.
     */
    private void confirmPayment() {
        // "Unknown" means no saved card is selected, so there is no token to pay with.
        if ("Unknown".equals(cardType)) {
            showErrorDialog(getString(R.string.label_invalid_card));

            buttonCard.setEnabled(true);

            return;
        }

        HashMap<String, String> user = sessionManager.getUserDetails();
        PaymentMethod sc = new com.monri.android.model.SavedCard(cardToken, "");

        String email = user.get("user_email");

        // show progress dialog
        showProgressDialog(getString(R.string.label_payment), getString(R.string.label_progress_checking), false);

        // Fall back to a generic user label when no name is set
        String userName = user.get("user_name");
        // With no stored name, the name becomes the user label, " #" and the user id; for id 42
        // that is the label followed by " #42".
        if (TextUtils.isEmpty(userName)) {
            userName = String.format("%s #%s", getString(R.string.label_user), user.get("user_id"));
        }

        // Fields the app does not collect are sent as "N/A"; only name, country and email carry
        // user data.
        CustomerParams customerParams = new CustomerParams()
                .setAddress("N/A")
                .setFullName(userName)
                .setCity("N/A")
                .setZip("N/A")
                .setPhone("N/A")
                .setCountry(sessionManager.getCountryCode())
                .setEmail(email);
        // Save the email for later user
        sessionManager.setEmailAddress(email);

        // create confirm payment and set billing information data
        if (monriTransactionResponse != null && !TextUtils.isEmpty(monriTransactionResponse.clientSecret)) {
            // Builds three "label: value" pairs separated by semicolons: the transaction's order
            // id, the stored user name and the current local time in dd.MM.yyyy - HH:mm form.
            String orderInfo = String.format("%s: %s; %s: %s; %s: %s",
                    getString(R.string.label_order),
                    monriTransactionResponse.getOrderId(),
                    getString(R.string.label_user),
                    user.get("user_name"),
                    getString(R.string.label_date),
                    new SimpleDateFormat("dd.MM.yyyy - HH:mm").format(Calendar.getInstance().getTime()));
            ConfirmPaymentParams confirmationParams = ConfirmPaymentParams.create(
                    monriTransactionResponse.clientSecret,
                    sc.toPaymentMethodParams(),
                    TransactionParams.create()
                            .set("order_info", orderInfo)
                            .set(customerParams));

            // confirm payment using created confirmation params (ConfirmPaymentParams)
            monri.confirmPayment(this, confirmationParams);
        } else {
            // Without a transaction or client secret there is nothing to confirm, so the error is
            // shown and the button re-enabled.
            showErrorDialog(getString(R.string.label_transaction_failed));

            buttonCard.setEnabled(true);
        }
    }

    /**
     * Adds one row per benefit text; a null or empty list hides the section instead. Old rows are
     * removed first so a refill does not duplicate them.
     */
    private void showBenefitItems() {
        // Inflate benefit layout dynamically
        if (premiumData.getBenefits() != null && !premiumData.getBenefits().isEmpty()) {
            benefitsLayout.removeAllViews();
            benefitsLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < premiumData.getBenefits().size(); i++) {
                @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.item_benefit, benefitsLayout, false);
                ((TextView) view.findViewById(R.id.tvBenefitText)).setText(premiumData.getBenefits().get(i));
                benefitsLayout.addView(view);
            }
        } else {
            benefitsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Without a network it only toasts and returns. Otherwise it opens a progress dialog and asks
     * Repository to create the transaction; onTransactionCreated, which receives
     * MonriTransactionResponse events, closes that dialog.
     */
    private void createTransaction() {
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(PremiumActivity.this, getString(R.string.message_no_internet_connection));
            return;
        }

        // show progress dialog
        showProgressDialog(getString(R.string.label_progress_checking), getString(R.string.label_progress_wait), false);

        Repository.getInstance(this).createMonriTransaction(orderId, amount, sessionManager.getHeader());
    }

    /**
     * Builds the dialog without showing it; rows made by createCardView show and hide it. It lists
     * every saved card without an arrow, then the new card item last.
     */
    private void showSavedCardsDialog() {
        @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.dialog_saved_cards, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(dialogView);
        builder.setCancelable(true);

        LinearLayout savedCardsList = dialogView.findViewById(R.id.savedCardsListLayout);

        for (SavedCard card : premiumData.getCards()) {
            savedCardsList.addView(createCardView(card, false));
        }

        // add item which is adding new card
        savedCardsList.addView(createCardView(null, false));

        savedCardsDialog = builder.create();

        // Prevent the dialog background from displaying
        if (savedCardsDialog.getWindow() != null) {
            // A transparent window background leaves only the inflated layout visible.
            savedCardsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Only one error dialog exists at a time; while one is showing, further messages are dropped.
     * Dismissing it re-enables the pay button and clears the field so the next error can appear.
     * An empty message falls back to the generic error label.
     */
    private void showErrorDialog(String message) {
        if (errorDialog == null) {
            errorDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.label_transaction_failed))
                    .setMessage(TextUtils.isEmpty(message) ? getString(R.string.label_error) : message)
                    .setPositiveButton(getString(R.string.label_ok), (dialog, which) -> dialog.dismiss())
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            buttonCard.setEnabled(true);
                            errorDialog = null;
                        }
                    })
                    .setCancelable(false).create();
            errorDialog.show();

            CommonFunctions.fixFont(errorDialog);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only results with RESULT_OK and a request code of 10000 or more are offered to Monri,
        // which then reports through onSuccess or onError. When onPaymentResult returns false the
        // result goes to the superclass; any other result is not passed on.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode >= 10000) {
                // forward request to monri.onPaymentResult method if requestCode and data
                boolean isMonriEvent = monri.onPaymentResult(requestCode, data, this);
                if (!isMonriEvent) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Handles a created transaction. If approved, it is stored; a new card opens
     * MonriCreditCardPaymentFragment with the amount parsed as a double and the order id, and
     * hides the pay button. A saved card gets a confirmation dialog naming amount and currency
     * before confirmPayment. Any other status toasts the server message, or a generic error, and
     * shows and re-enables the button.
     */
    @Subscribe
    public void onTransactionCreated(MonriTransactionResponse mtResponse) {
        // cancel existing progress dialog
        cancelProgressDialog();

        // The status is compared ignoring case, so "APPROVED" also counts as approved.
        if (mtResponse.status.equalsIgnoreCase("approved")) {
            monriTransactionResponse = mtResponse;

            if (cardToken.isEmpty()) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, MonriCreditCardPaymentFragment.newInstance(Double.parseDouble(mtResponse.getAmount()), String.valueOf(mtResponse.getOrderId())), MonriCreditCardPaymentFragment.TAG)
                        .addToBackStack(MonriCreditCardPaymentFragment.TAG)
                        .commit();
                // show back main fragment when back stack popped to 0
                getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        // An empty container means the card fragment was popped, so the pay button
                        // returns.
                        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
                            buttonCard.setVisibility(View.VISIBLE);
                        }
                    }
                });
                buttonCard.setVisibility(View.GONE);
            } else {
                // Pay disables the button before confirmPayment so no second payment can start
                // meanwhile; Cancel re-enables it.
                showAlertDialog(getString(R.string.label_payment_confirmation),
                        getString(R.string.message_payment_confirmation_2, amount, CONST.currency),
                        getString(R.string.label_pay),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                buttonCard.setEnabled(false);

                                confirmPayment();
                            }
                        }, getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                buttonCard.setEnabled(true);
                            }
                        });
            }
        } else {
            CommonFunctions.longToast(this, TextUtils.isEmpty(mtResponse.message) ? getString(R.string.label_error) : mtResponse.message);

            buttonCard.setVisibility(View.VISIBLE);
            buttonCard.setEnabled(true);
        }
    }

    /**
     * A Monri failure closes the progress dialog and shows "transaction failed"; dismissing that
     * dialog re-enables the pay button.
     */
    @Override
    public void onError(Throwable error) {
        // Handle errors
        cancelProgressDialog();

        showErrorDialog(getString(R.string.label_transaction_failed));

        error.printStackTrace();
    }

    /**
     * The result is not judged here: it is serialised to JSON and sent with cardType and lastFour
     * for confirmation, whose answer reaches onPaymentCompleted as a
     * MonriPaymentConfirmationResponse event.
     */
    @Override
    public void onSuccess(@NonNull PaymentResult result) {
        // Handle success
        // domain object represent payment result (used as request body for confirmation workflow)
        String domainJson = CommonFunctions.toJson(result);
        Repository.getInstance(this).sendMonriPaymentConfirmationResponse(domainJson, cardType, lastFour, sessionManager.getHeader());
    }

    /**
     * Runs on the main thread, which the dialogs it shows need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentCompleted(MonriPaymentConfirmationResponse mpcResponse) {
        cancelProgressDialog();

        if (mpcResponse.success) {
            showSuccessDialog();
        } else if (!cardToken.isEmpty()) {
            // A declined saved card; a new card's fragment shows its own error.
            showErrorDialog(mpcResponse.message);
        }
    }

    /**
     * Shows a success animation that cannot be cancelled, with the server's success text, then
     * sends the purchase analytics event. onPaymentAnimationUpdate closes the dialog when the
     * animation ends. Since successDialog is now set, back presses are refused from here on.
     */
    @UiThread
    public void showSuccessDialog() {
        @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.alert_payment_success, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(PremiumActivity.this, R.style.DialogSlideAnim_leftright).setView(dialogView);
        LottieAnimationView animationView = dialogView.findViewById(R.id.animation_view);
        AppCompatTextView successMsg = dialogView.findViewById(R.id.payment_success_msg);
        successMsg.setText(premiumData.getSuccessText());

        animationView.addAnimatorUpdateListener(animation  -> onPaymentAnimationUpdate(animationView, animation));

        successDialog = builder.create();
        successDialog.setCancelable(false);
        successDialog.setCanceledOnTouchOutside(false);
        builder.setCancelable(true);
        successDialog.show();

        // send analytics event
        try {
            // A failure here, including an amount that does not parse as a double, is only
            // recorded and does not stop the success flow.
            AnalyticsUtils.Event.withType(AnalyticsUtils.Event.Type.PURCHASE)
                    .setName("korpa premium")
                    .setAffiliation("korpa premium")
                    .setValue(Double.parseDouble(amount))
                    .setVariant(variant)
                    .setPaymentType("2")
                    .setCountry(CONST.countryCode)
                    .sendEvent();
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Acts once the animated value passes 0.99: cancels the success dialog, opens MainActivity,
     * removes the update listeners so later frames do nothing, and posts OnOrderPlaced. A frame
     * with a null animated value only removes the listeners.
     */
    private void onPaymentAnimationUpdate(LottieAnimationView animationView, ValueAnimator animation) {
        if (animation.getAnimatedValue() != null) {
            if ((Float) animation.getAnimatedValue() > 0.99F) {
                // Close dialog
                successDialog.cancel();

                // Return to the main screen
                Intent intent = new Intent(PremiumActivity.this, MainActivity.class);
                // With these flags an existing MainActivity in the task is reused, and activities
                // above it, this one included, are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                animationView.removeAllUpdateListeners();

                // Notify that the order was placed
                EventBus.getDefault().post(new OnOrderPlaced());
            }
        } else {
            animationView.removeAllUpdateListeners();
        }
    }

}

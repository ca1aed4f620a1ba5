/*
 * Runs a card payment screen for one order through the Monri SDK. The price and order id come from
 * the fragment arguments, and the client secret and any saved card tokens come from the
 * transaction response held by the host activity. The user either types a new card into the
 * multiline widget or picks a saved card. A saved card first goes through a server BIN check that
 * leads to a CVV prompt, a confirmation dialog, or payment straight away. startPayment hands the
 * card and customer data to Monri, whose result returns through onActivityResult to onSuccess or
 * onError. Confirmation and card-removal outcomes arrive as EventBus events, which are received
 * only between onResume and onPause.
 */
package ba.korpa.user.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.Repository;
import ba.korpa.user.Common.SessionManager;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Common.activities.BaseFragment;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.IsLocalBinResponse;
import ba.korpa.user.Models.MonriPaymentConfirmationResponse;
import ba.korpa.user.Models.MonriTransactionResponse;
import ba.korpa.user.Models.RemoveSavedCardResponse;
import ba.korpa.user.R;
import ba.korpa.user.ui.PaymentDetailActivity;
import ba.korpa.user.ui.PremiumActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.monri.android.Monri;
import com.monri.android.ResultCallback;
import com.monri.android.model.Card;
import com.monri.android.model.ConfirmPaymentParams;
import com.monri.android.model.CustomerParams;
import com.monri.android.model.MonriApiOptions;
import com.monri.android.model.PaymentMethod;
import com.monri.android.model.PaymentResult;
import com.monri.android.model.SavedCard;
import com.monri.android.model.TransactionParams;
import com.monri.android.view.CardMultilineWidget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ResultCallback so that Monri's onPaymentResult can report the outcome straight back
 * to onSuccess or onError.
 */
public class MonriCreditCardPaymentFragment extends BaseFragment implements ResultCallback<PaymentResult> {
    public static final String TAG = "MonriCreditCardPaymentFragment";
    public static final String PRICE_KEY = "price";
    public static final String ORDER_ID_KEY = "order_id";

    public FragmentActivity activity;
    public double price;
    public AppCompatTextView dateText;
    public AppCompatTextView priceText;
    public APIInterface apiInterface;
    public String orderId;
    public LinearLayout savedCardsContainer;
    public LinearLayout savedCardsListLayout;
    public LinearLayout newCardLayout;
    public  CardMultilineWidget cardWidget;
    public LayoutInflater inflater;

    public AppCompatCheckBox saveCardCheckBox;
    public MaterialButton newCardButton;
    public AppCompatEditText cvvEditText;
    public AppCompatButton payButton;

    public LinearLayout missingFieldsContainer;
    public AppCompatEditText missingFieldEditText;

    public MonriTransactionResponse transactionResponse;
    public View rootView;
    /**
     * True while the new-card form is the active input; onPayClick uses it to choose between
     * tokenizing the widget's card and the saved-card BIN check.
     */
    public boolean isNewCardMode;
    /**
     * Brand and BIN of the card being paid with, sent alongside the Monri result in onSuccess;
     * they keep their defaults if no card data was read.
     */
    public String cardBrand = "Unknown";
    public String cardBin = "";
    /**
     * Token of the saved card last tapped; checkCardBin, showCvvPrompt and showPaymentConfirmation
     * build the SavedCard payment method from it.
     */
    public String cardToken;
    public Monri monri;
    public SessionManager sessionManager;
    public AppCompatImageView backButton;
    /**
     * Holds the error dialog currently on screen so that showErrorDialog never stacks a second
     * one; it is cleared when the dialog is dismissed.
     */
    public AlertDialog dialog;
    public HashMap<String, String> userDetails;

    // Native library that provides the Base64 encoded Monri key
    static {
        System.loadLibrary("keys");
    }

    /**
     * Returns Base64 text that onActivityCreated decodes into the key used to build the
     * MonriApiOptions.
     */
    private native String getNativeKey();

    /**
     * readArguments reads back the price and order id stored under these keys; if the price is
     * missing it becomes 0.
     */
    public static Fragment newInstance(double price, String orderId) {
        Bundle args = new Bundle();
        args.putDouble(PRICE_KEY, price);
        args.putString(ORDER_ID_KEY, orderId);
        Fragment fragment = new MonriCreditCardPaymentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs only on the saved-card path (from onPayClick when isNewCardMode is false) and asks the
     * server about the current cardBin for this order before paying. If the fragment is detached,
     * it returns without re-enabling the pay button.
     */
    public final void checkCardBin() {
        if (!isAdded()) {
            return;
        }

        if (!CommonFunctions.isNetworkAvailable(requireContext())) {
            CommonFunctions.shortToast(requireContext(), requireContext().getString(R.string.message_no_internet_connection));
            payButton.setEnabled(true);
            return;
        }

        // The body decides the next step: show_cvv leads to the CVV prompt; otherwise, for app
        // language "mkd" or "sq", a confirmation dialog is shown first; any other language pays at
        // once with an empty CVV.
        apiInterface.checkIsLocalBin(sessionManager.getHeader(), orderId, cardBin).enqueue(new Callback<IsLocalBinResponse>() {
                     @Override
                     public void onResponse(Call<IsLocalBinResponse> call, Response<IsLocalBinResponse> response) {
                         // Any status other than 200 stops the payment here. An empty message
                         // shows label_error, and nothing once the fragment is detached.
                         if (response.code() != 200) {
                             showErrorDialog(null);
                             return;
                         }

                         // Any exception thrown while handling the body is passed to onFailure, so
                         // it is shown to the user and recorded in Crashlytics like a network
                         // failure.
                         try {
                             var binResponse = response.body();
                             if (binResponse != null) {
                                 if (binResponse.show_cvv) {
                                     showCvvPrompt();
                                     return;
                                 }

                                 if ("mkd".equals(CONST.appLanguage) || "sq".equals(CONST.appLanguage)) {
                                     showPaymentConfirmation();
                                 } else {
                                     startPayment(new SavedCard(cardToken, ""));
                                 }
                             } else {
                                 // A 200 response with no body is treated as a generic error.
                                 showErrorDialog(requireContext().getString(R.string.label_error));
                             }
                         } catch (Throwable t) {
                             onFailure(call, t);
                         }
                     }

                     @Override
                     public void onFailure(Call<IsLocalBinResponse> call, Throwable t) {
                         showErrorDialog(t.getMessage());
                         FirebaseCrashlytics.getInstance().recordException(t);
                         t.printStackTrace();
                     }
                 }
        );
    }

    /**
     * Common entry point for both card paths. A null payment method occurs when the new-card
     * widget returned no valid card. The progress dialog opens before the client-secret check, so
     * that check must cancel it before showing the error.
     */
    public final void startPayment(PaymentMethod paymentMethod) {
        if (paymentMethod == null) {
            showErrorDialog(requireContext().getString(R.string.label_invalid_card));
            return;
        }

        String email = userDetails.get("user_email");
        // When the session has no email, the first call only reveals the missing-field input and
        // re-enables the button. The next call reads what was typed, so a user must press pay
        // twice.
        if (TextUtils.isEmpty(email)) {
            if (missingFieldsContainer.getVisibility() != View.VISIBLE) {
                missingFieldsContainer.setVisibility(View.VISIBLE);
                payButton.setEnabled(true);
                return;
            }

            email = missingFieldEditText.getText().toString();
            if (TextUtils.isEmpty(email) || !CommonFunctions.isValidEmail(email)) {
                missingFieldEditText.setError(requireContext().getString(R.string.message_enter_valid_email));
                payButton.setEnabled(true);
                return;
            }
        } else {
            missingFieldsContainer.setVisibility(View.GONE);
        }

        ((BaseActivity) activity).showProgressDialog(requireContext().getString(R.string.label_payment), getString(R.string.label_progress_checking), false);

        var customerName = userDetails.get("user_name");
        if (TextUtils.isEmpty(customerName)) {
            // With no stored name the customer becomes the user label plus id, for example "User
            // #42" when the label reads "User" and user_id is 42.
            customerName = String.format("%s #%s",
                    requireContext().getString(R.string.label_user),
                    userDetails.get("user_id"));
        }

        // Only the name, the country and the email carry real data; the other fields Monri
        // receives are filled with "N/A".
        var customerParams = new CustomerParams()
                .setFullName(customerName)
                .setAddress("N/A")
                .setCity("N/A")
                .setZip("N/A")
                .setCountry(sessionManager.getCountryCode())
                .setPhone("N/A")
                .setEmail(email);

        // The email that passed validation is written back to the session before the payment is
        // attempted.
        sessionManager.setEmailAddress(email);

        // Builds the order_info text as "label: order id; label: user name; label: date", with the
        // timestamp formatted day.month.year - hours:minutes.
        var orderDetails = String.format("%s: %s; %s: %s; %s: %s",
                getString(R.string.label_order),
                orderId,
                getString(R.string.label_user),
                userDetails.get("user_name"),
                getString(R.string.label_date),
                new SimpleDateFormat("dd.MM.yyyy - HH:mm").format(Calendar.getInstance().getTime())
        );

        if (transactionResponse == null || TextUtils.isEmpty(transactionResponse.clientSecret)) {
            ((BaseActivity) activity).cancelProgressDialog();
            showErrorDialog(requireContext().getString(R.string.label_transaction_failed));
            return;
        }

        // Starts Monri's confirmation flow from the activity. Its outcome is delivered later
        // through onActivityResult, not returned here.
        monri.confirmPayment(activity, ConfirmPaymentParams.create(
                transactionResponse.clientSecret,
                paymentMethod.toPaymentMethodParams(),
                TransactionParams.create()
                        .set("order_info", orderDetails)
                        .set(customerParams)
        ));
    }

    /**
     * Leaves orderId and price unchanged when the fragment has no arguments.
     */
    public final void readArguments() {
        if (getArguments() != null) {
            orderId = getArguments().getString(ORDER_ID_KEY);
            price = getArguments().getDouble(PRICE_KEY, 0);
        }
    }

    /**
     * Unlike setNewCardMode(true), this leaves the new-card button as it is and is triggered by
     * the user rather than by the list becoming empty.
     */
    public final void onNewCardClick(View v) {
        isNewCardMode = true;
        savedCardsContainer.setVisibility(View.GONE);
        newCardLayout.setVisibility(View.VISIBLE);
        payButton.setVisibility(View.VISIBLE);
    }

    public final void onPayClick(View v) {
        // The button is disabled at once to block double taps; every early exit below re-enables
        // it itself.
        v.setEnabled(false);

        if (isNewCardMode) {
            // getCard returns null when the widget input is not a valid card, and startPayment
            // then reports an invalid card. The BIN is the first six digits, so "1234567890123456"
            // gives "123456", and a number of six digits or fewer is kept whole.
            Card cardParams = cardWidget.getCard();
            if (cardParams != null) {
                // Asks Monri to tokenize the card number only when the user ticked the save-card
                // box.
                cardParams.setTokenizePan(saveCardCheckBox.isChecked());
                cardBrand = cardParams.getBrand();
                cardBin = cardParams.getNumber().length() > 6
                        ? cardParams.getNumber().substring(0, 6)
                        : cardParams.getNumber();
            }
            startPayment(cardParams);
        } else {
            checkCardBin();
        }
    }

    /**
     * Selecting a saved card hides the new-card form and the new-card button, so isNewCardMode
     * keeps its last value, which is false whenever the saved list is showing.
     */
    public final void onSavedCardClick(ba.korpa.user.Models.SavedCard card, View view) {
        cardToken = card.getCardToken();
        cardBrand = card.getCardType();
        // The BIN is taken from the first six characters of getMaskedPan, the same text shown as
        // the card's masked number.
        cardBin = card.getMaskedPan().length() > 6 ? card.getMaskedPan().substring(0, 6) : card.getMaskedPan();
        newCardLayout.setVisibility(View.GONE);
        newCardButton.setVisibility(View.GONE);
        payButton.setVisibility(View.VISIBLE);
        highlightSelectedCard();
    }

    /**
     * Defers the removal menu through postCardMenu and returns false, so the long press is not
     * reported as consumed.
     */
    public final boolean onSavedCardLongClick(ba.korpa.user.Models.SavedCard card, View view) {
        postCardMenu(view, card.getId());
        return false;
    }

    /**
     * Item id 0 is the single "remove card" entry added in showCardMenu. The removal outcome is
     * handled in onSavedCardRemoved, which also cancels the progress dialog opened here.
     */
    public final boolean onRemoveCardSelected(long cardId, MenuItem item) {
        if (item.getItemId() == 0) {
            if (CommonFunctions.isNetworkAvailable(requireContext())) {
                ((BaseActivity) activity).showProgressDialog(requireContext().getString(R.string.label_progress_wait), false);
                Repository.getInstance(activity).removeSavedCard(cardId, sessionManager.getHeader());
            } else {
                CommonFunctions.shortToast(requireContext(), requireContext().getString(R.string.message_no_internet_connection));
            }
        }
        return true;
    }

    /**
     * Builds the menu with one item (group 1, id 0) and records any exception raised while showing
     * it to Crashlytics instead of crashing.
     */
    public final void showCardMenu(View view, long cardId) {
        try {
            PopupMenu menu = new PopupMenu(activity, view);
            menu.getMenu().add(1, 0, 0, requireContext().getString(R.string.label_remove_card));
            menu.setOnMenuItemClickListener(item -> onRemoveCardSelected(cardId, item));
            menu.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Finds the card by the model stored as each view's tag in createSavedCardView and removes
     * only the first match. Removing the last card switches the screen to the new-card form.
     */
    public final void removeSavedCardView(long cardId) {
        for (int i = 0; i < savedCardsListLayout.getChildCount(); i++) {
            var cardView = (MaterialCardView) savedCardsListLayout.getChildAt(i);
            var card = (ba.korpa.user.Models.SavedCard) cardView.getTag();
            if (card.getId() == cardId) {
                savedCardsListLayout.removeViewAt(i);
                if (savedCardsListLayout.getChildCount() == 0) {
                    setNewCardMode(true);
                }
                break;
            }
        }
    }

    /**
     * Inflates one saved-card row, shows its masked number and picks an icon from the card type
     * string; any unrecognised type gets the unknown-card icon.
     */
    public final View createSavedCardView(ba.korpa.user.Models.SavedCard item) {
        var view = inflater.inflate(R.layout.view_saved_card, savedCardsListLayout, false);
        var cardTypeImg = (AppCompatImageView) view.findViewById(R.id.cardTypeImg);
        var text = (AppCompatTextView) view.findViewById(R.id.maskedPanTxt);
        text.setText(item.getMaskedPan());

        switch (item.getCardType()) {
            case "visa":
                cardTypeImg.setImageResource(R.drawable.ic_card_visa_2);
                break;

            case "master":
                cardTypeImg.setImageResource(R.drawable.ic_card_mastercard);
                break;

            case "amex":
                cardTypeImg.setImageResource(R.drawable.ic_card_amex);
                break;

            case "discover":
                cardTypeImg.setImageResource(R.drawable.ic_card_discover);
                break;

            case "jcb":
                cardTypeImg.setImageResource(R.drawable.ic_card_jcb);
                break;

            case "cvc":
                cardTypeImg.setImageResource(R.drawable.ic_card_cvc);
                break;

            case "cvc_amex":
                cardTypeImg.setImageResource(R.drawable.ic_card_cvc_amex);
                break;

            case "diners":
                cardTypeImg.setImageResource(R.drawable.ic_card_diners);
                break;

            default:
                cardTypeImg.setImageResource(R.drawable.ic_card_unknown);
                break;
        }

        // The tag holds the model so that removeSavedCardView and highlightSelectedCard can map a
        // row back to its card id and token.
        view.setTag(item);
        view.setOnClickListener(v -> onSavedCardClick(item, v));
        view.setOnLongClickListener(v -> onSavedCardLongClick(item, v));

        return view;
    }

    /**
     * Shows the price and currency for the user to approve. Pay continues with the saved token and
     * an empty CVV, and Cancel only re-enables the pay button.
     */
    public final void showPaymentConfirmation() {
        ((BaseActivity) activity).showAlertDialog(requireContext().getString(R.string.label_payment_confirmation),
                getString(R.string.message_payment_confirmation_2, String.valueOf(price), CONST.currency),
                getString(R.string.label_pay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPayment(new SavedCard(cardToken, ""));
                    }
                }, getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        payButton.setEnabled(true);
                    }
                });
    }

    /**
     * Dismissing the dialog by back press or an outside tap re-enables the pay button. The
     * cvvEditText here belongs to the dialog layout, not to the fragment field of the same name.
     */
    public final void showCvvPrompt() {
        var dialogView = getLayoutInflater().inflate(R.layout.dialog_enter_cvv, null);
        var dialogBuilder = new AlertDialog.Builder(requireContext()).setView(dialogView);

        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                payButton.setEnabled(true);
            }
        });

        var alertDialog = dialogBuilder.create();
        alertDialog.show();

        var paymentConfirmationButton = (AppCompatTextView) dialogView.findViewById(R.id.payment_confirmation_btn);
        var cvvEditText = (AppCompatEditText) dialogView.findViewById(R.id.cvv_txt);
        cvvEditText.requestFocus();

        paymentConfirmationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed CVV is passed as entered; startPayment itself does no length or format
                // check on it.
                startPayment(new SavedCard(cardToken, cvvEditText.getText().toString()));
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Keeps the three views consistent with the mode. Saved-card mode hides the pay button until a
     * card is tapped.
     */
    public final void setNewCardMode(boolean newCardMode) {
        isNewCardMode = newCardMode;
        savedCardsContainer.setVisibility(newCardMode ? View.GONE : View.VISIBLE);
        newCardLayout.setVisibility(newCardMode ? View.VISIBLE : View.GONE);
        payButton.setVisibility(newCardMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing when the fragment is detached or another error dialog is already open. An empty
     * or null message falls back to label_error.
     */
    private void showErrorDialog(String message) {
        if (isAdded() && dialog == null) {
            dialog = new AlertDialog.Builder(requireContext())
                    .setTitle(requireContext().getString(R.string.label_transaction_failed))
                    .setMessage(TextUtils.isEmpty(message) ? getString(R.string.label_error) : message)
                    .setPositiveButton(requireContext().getString(R.string.label_ok), (d, i) -> {
                        d.dismiss();
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            payButton.setEnabled(true);
                            MonriCreditCardPaymentFragment.this.dialog = null;
                        }
                    })
                    .setCancelable(false)
                    .create();

            if (!activity.isDestroyed()) {
                dialog.show();
                CommonFunctions.fixFont(dialog);
            }
        }
    }

    /**
     * Posting to the view's queue shows the popup after the current long-click handling has
     * finished.
     */
    public final void postCardMenu(View view, long cardId) {
        view.post(() -> showCardMenu(view, cardId));
    }

    /**
     * Runs after onCreateView, so the views, the arguments and transactionResponse are already
     * set. The Monri instance is created last, and onActivityResult depends on it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        apiInterface = APIClient.getApiClient().create(APIInterface.class);

        // Consuming every touch on the root stops taps from passing through to views beneath this
        // fragment.
        rootView.setOnTouchListener((v, event) -> true);

        inflater = LayoutInflater.from(activity);

        var currentDate = new SimpleDateFormat("dd.MM.yyyy").format(Calendar.getInstance().getTime());

        priceText.setText(String.format("%s %s", price, CONST.currency));
        dateText.setText(currentDate);
        newCardButton.setOnClickListener(this::onNewCardClick);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getOnBackPressedDispatcher().onBackPressed();
            }
        });
        payButton.setOnClickListener(this::onPayClick);

        // Saved tokens in the transaction response start the screen in list mode with one row per
        // card; otherwise the new-card form is shown.
        if (transactionResponse != null
                && transactionResponse.savedMonriTokens != null
                && transactionResponse.savedMonriTokens.size() > 0) {
            setNewCardMode(false);
            for (var card : transactionResponse.savedMonriTokens) {
                savedCardsListLayout.addView(createSavedCardView(card));
            }
        } else {
            setNewCardMode(true);
        }

        monri = new Monri(activity.getApplicationContext(), MonriApiOptions.create(new String(Base64.decode(getNativeKey(), Base64.DEFAULT)), false));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only successful results with a request code of at least 10000 are offered to Monri.
        // super runs only when Monri does not claim the result, and other results, including
        // cancelled ones, are dropped.
        if (resultCode == Activity.RESULT_OK && requestCode >= 10000
                && !monri.onPaymentResult(requestCode, data, this)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be a PremiumActivity or a PaymentDetailActivity; any other activity fails
        // the cast in the else branch.
        rootView = inflater.inflate(R.layout.fragment_monri_credit_card, container, false);

        activity = requireActivity();

        readArguments();

        // Obtain the transaction response held by the hosting activity
        if (activity instanceof PremiumActivity) {
            transactionResponse = ((PremiumActivity) activity).monriTransactionResponse;
        } else {
            transactionResponse = ((PaymentDetailActivity) activity).monriTransactionResponse;
        }

        dateText = rootView.findViewById(R.id.dateTxt);
        priceText = rootView.findViewById(R.id.priceTxt);
        newCardLayout = rootView.findViewById(R.id.newCardLayout);
        savedCardsContainer = rootView.findViewById(R.id.savedCardsContainer);
        savedCardsListLayout = rootView.findViewById(R.id.savedCardsListLayout);
        cardWidget = rootView.findViewById(R.id.creditCardWidget);
        saveCardCheckBox = rootView.findViewById(R.id.saveCardChckBx);
        newCardButton = rootView.findViewById(R.id.newCardBtn);
        cvvEditText = rootView.findViewById(R.id.cvvTxt);
        payButton = rootView.findViewById(R.id.payBtn);
        backButton = rootView.findViewById(R.id.back_btn);
        missingFieldsContainer = rootView.findViewById(R.id.missingRequiredFieldsContainer);
        missingFieldEditText = rootView.findViewById(R.id.missingRequiredFieldTxt);

        // The user details are read once here; startPayment later uses this snapshot for the
        // email, name and id.
        sessionManager = new SessionManager(requireContext());
        userDetails = sessionManager.getUserDetails();

        AnalyticsUtils.getInstance().sendScreenView("Monri");

        return rootView;
    }

    /**
     * Closes any progress dialog opened by this screen so that it does not outlive the fragment.
     */
    @Override
    public void onDetach() {
        ((BaseActivity) activity).cancelProgressDialog();
        super.onDetach();
    }

    /**
     * A Monri failure closes the progress dialog and shows the generic transaction-failed message
     * instead of the error's own text.
     */
    @Override
    public void onError(Throwable error) {
        Log.getStackTraceString(error);
        ((BaseActivity) activity).cancelProgressDialog();
        showErrorDialog(requireContext().getString(R.string.label_transaction_failed));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so the event handlers run only while the
        // fragment is resumed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * On success the fragment removes itself and pops the back stack. commitAllowingStateLoss lets
     * this commit go through even if the activity state has already been saved.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentCompleted(MonriPaymentConfirmationResponse response) {
        ((BaseActivity) activity).cancelProgressDialog();
        if (response.success) {
            var transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
            activity.getSupportFragmentManager().popBackStack();
        } else {
            showErrorDialog(response.message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * On success the card's row is removed and the screen may switch to the new-card form; on
     * failure the server message is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSavedCardRemoved(RemoveSavedCardResponse response) {
        ((BaseActivity) activity).cancelProgressDialog();
        if (response.success) {
            removeSavedCardView(response.cardId);
        } else {
            showErrorDialog(response.message);
        }
    }

    /**
     * Shades the row whose token matches cardToken and resets every other row to white. It is
     * called right after onSavedCardClick sets cardToken.
     */
    public final void highlightSelectedCard() {
        for (int i = 0; i < savedCardsListLayout.getChildCount(); i++) {
            var cardView = (MaterialCardView) savedCardsListLayout.getChildAt(i);
            var card = (ba.korpa.user.Models.SavedCard) cardView.getTag();
            var token = card.getCardToken();
            if (cardToken.equals(token)) {
                cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.grey_light));
            } else {
                cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            }
        }
    }

    /**
     * Serialises the whole PaymentResult to JSON with Gson and passes it to the Repository with
     * the card brand and BIN. onPaymentCompleted handles the MonriPaymentConfirmationResponse
     * event.
     */
    @Override
    public void onSuccess(PaymentResult paymentResult) {
        var responseAsJson = new Gson().toJson(paymentResult);
        Repository.getInstance(activity).sendMonriPaymentConfirmationResponse(responseAsJson, cardBrand, cardBin, sessionManager.getHeader());
    }
}

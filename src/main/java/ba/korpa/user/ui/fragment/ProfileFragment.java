/*
 * Shows the account screen: a header with the user's name and medal, menu rows for orders,
 * favourites, wallet, help pages, language and logout, and premium and referral cards.
 * onCreateView inflates and binds the views, onActivityCreated creates the session and API client
 * and picks the logged-in or guest layout, and onResume then calls loadBalance for logged-in
 * users. A successful balance response fills the header and rows, is kept in balance, and decides
 * whether the premium row and referral card show. The premium dialogs and the cancel request read
 * that kept balance, and a confirmed cancel reloads it.
 */
package ba.korpa.user.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.SessionManager;
import ba.korpa.user.Common.Utils;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Common.activities.BaseFragment;
import ba.korpa.user.Common.callBacks.FragmentDismissCallBack;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.BalancePojo;
import ba.korpa.user.Models.MedalsResponse;
import ba.korpa.user.Models.NewUserReward;
import ba.korpa.user.Models.ProfileUpdateResponse;
import ba.korpa.user.Models.SimpleSuccessPojo;
import ba.korpa.user.R;
import ba.korpa.user.ui.CreditLogActivity;
import ba.korpa.user.ui.FavouritesActivity;
import ba.korpa.user.ui.HelpActivity;
import ba.korpa.user.ui.LoginNewActivity;
import ba.korpa.user.ui.MainActivity;
import ba.korpa.user.ui.OrdersActivity;
import ba.korpa.user.ui.PremiumActivity;
import ba.korpa.user.ui.ReferralActivity;
import ba.korpa.user.ui.RestaurantMenuListActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.minibugdev.sheetselection.SheetSelection;
import com.minibugdev.sheetselection.SheetSelectionItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends BaseFragment implements FragmentDismissCallBack, View.OnClickListener {

    public static final String TAG = "ProfileFragment";

    /**
     * All views are found in bindViews during onCreateView, so they are null before then.
     */
    public LinearLayout profileLayout, headerLayout;
    public RelativeLayout menuAboutUs, menuCreditGift,
            menuHelp, menuTerms, menuLogout, menuLanguage,
            menuMyOrders, menuMyFavourites,
            menuPremium, menuWalletBalance,
            menuFreeDeliveries;
    public AppCompatTextView freeDeliveriesText, walletBalanceText,
            menuPremiumInfo, referralTitle, referralDescription,
            headerUserText, headerUserMedalText, headerUserMedalMessageText;
    public LottieAnimationView headerMedalAnimation, referralAnimationView;
    public MaterialButton loginButton;
    public CardView referralCardLayout;

    /**
     * Holds the body of the last 200 balance response, stored before its status is checked, and
     * stays null until one arrives. The premium dialogs read their button labels and canceled flag
     * from it.
     */
    public BalancePojo balance;
    public APIInterface apiInterface;
    /**
     * Created in onActivityCreated. LanguageChangeListener reads it directly, so it must exist
     * before any language is chosen.
     */
    public SessionManager sessionManager;
    /**
     * Holds the edit sheet opened from the header so that dismiss can close it. It stays null
     * until the header is tapped.
     */
    public ProfileEditFragment editFragment;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    public ProfileFragment() {
    }

    /**
     * Looks up every view of fragment_profile and sends header, login and menu clicks to this
     * fragment's onClick. menuPremium and referralCardLayout get their listeners later, from
     * loadBalance and updateReferralCard, because their action depends on the balance.
     */
    private void bindViews(View view) {
        profileLayout = view.findViewById(R.id.profile_layout);
        loginButton = view.findViewById(R.id.login_btn);
        headerMedalAnimation = view.findViewById(R.id.header_medal_animation);
        headerLayout = view.findViewById(R.id.header_layout);
        menuPremium = view.findViewById(R.id.menu_premium);
        menuWalletBalance = view.findViewById(R.id.menu_wallet_balance);
        menuFreeDeliveries = view.findViewById(R.id.menu_free_deliveries);
        menuMyOrders = view.findViewById(R.id.menu_my_orders);
        menuMyFavourites = view.findViewById(R.id.menu_my_favourites);
        menuAboutUs = view.findViewById(R.id.menu_about_us);
        menuCreditGift = view.findViewById(R.id.menu_credit_gift);
        menuHelp = view.findViewById(R.id.menu_help);
        menuTerms = view.findViewById(R.id.menu_terms);
        menuLanguage = view.findViewById(R.id.menu_language);
        menuLogout = view.findViewById(R.id.menu_logout);
        headerUserText = view.findViewById(R.id.header_user_txt);
        headerUserMedalText = view.findViewById(R.id.header_user_medal_txt);
        headerUserMedalMessageText = view.findViewById(R.id.header_user_medal_message_txt);
        referralCardLayout = view.findViewById(R.id.referral_card_layout);
        referralTitle = view.findViewById(R.id.referral_title);
        referralDescription = view.findViewById(R.id.referral_description);
        referralAnimationView = view.findViewById(R.id.referral_animation_view);
        menuPremiumInfo = view.findViewById(R.id.menu_premium_info);
        walletBalanceText = view.findViewById(R.id.wallet_balance_txt);
        freeDeliveriesText = view.findViewById(R.id.free_deliveries_txt);

        loginButton.setOnClickListener(this);

        headerMedalAnimation.setOnClickListener(this);
        headerLayout.setOnClickListener(this);

        menuWalletBalance.setOnClickListener(this);
        menuMyOrders.setOnClickListener(this);
        menuMyFavourites.setOnClickListener(this);
        menuAboutUs.setOnClickListener(this);
        menuCreditGift.setOnClickListener(this);
        menuHelp.setOnClickListener(this);
        menuTerms.setOnClickListener(this);
        menuLanguage.setOnClickListener(this);
        menuLogout.setOnClickListener(this);
    }

    /**
     * Builds the confirmation from labels in balance, so it can only run after a successful
     * loadBalance. The listener passed last sends requestPremiumCancel.
     */
    public final void showCancelConfirmationDialog() {
        ((MainActivity) requireActivity()).showAlertDialog(balance.getCancelConfirmationButton(), balance.getCancelTitle(), balance.getCancelConfirmationButtonBack(), null, balance.getCancelConfirmationButton(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestPremiumCancel();
            }
        });
    }

    /**
     * Shows the referral card only while the NewUserReward singleton is enabled. CONST.showPremium
     * picks both the animation and the screen the card opens, premium or referral, so the two
     * always match.
     */
    public final void updateReferralCard() {
        if (NewUserReward.getInstance().isEnabled()) {
            referralCardLayout.setVisibility(View.VISIBLE);
            referralTitle.setText(NewUserReward.getInstance().getTitle());
            referralDescription.setText(NewUserReward.getInstance().getDescription());
            referralAnimationView.setAnimation(CONST.showPremium ? R.raw.animation_premium : R.raw.animation_referral);
            referralAnimationView.playAnimation();
            referralCardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(requireActivity(), CONST.showPremium ? PremiumActivity.class : ReferralActivity.class));
                }
            });
        } else {
            referralCardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * daysLeft arrives as text already computed in loadBalance. Once balance reports the
     * subscription canceled, the cancel button is hidden. Otherwise the button opens the cancel
     * confirmation and closes this dialog.
     */
    public final void showPremiumInfoDialog(String daysLeft) {
        View dialogPremiumInfo = getLayoutInflater().inflate(R.layout.dialog_premium_info, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity()).setView(dialogPremiumInfo);
        dialogBuilder.setCancelable(true);
        TextView info = dialogPremiumInfo.findViewById(R.id.premium_info_msg);
        AppCompatTextView cancelBtn = dialogPremiumInfo.findViewById(R.id.premium_cancel_btn);
        AppCompatTextView closeBtn = dialogPremiumInfo.findViewById(R.id.premium_close_btn);
        info.setText(getString(R.string.label_valid_until, daysLeft));
        cancelBtn.setText(balance.getCancelConfirmationButton());
        AlertDialog dialog = dialogBuilder.create();
        // A transparent window lets the layout's own background show. The null check covers a
        // dialog that has no window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        if (balance.isCanceled()) cancelBtn.setVisibility(View.GONE);
        else
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancelConfirmationDialog();
                    dialog.dismiss();
                }
            });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Callback from ProfileEditFragment after a save. An empty name falls back to the stored
     * mobile number for display only, without overwriting the saved name. The email is stored only
     * when it is non-empty, so a blank reply keeps the old one.
     */
    @Override
    public void dismiss(ProfileUpdateResponse.UpdateData updateData) {
        editFragment.dismiss();
        String userName = updateData.getName();
        if (TextUtils.isEmpty(userName)) {
            userName = sessionManager.getUserDetails().get("user_mobile");
        } else {
            sessionManager.setUsername(userName);
        }
        if (!TextUtils.isEmpty(updateData.getEmail())) {
            sessionManager.setEmailAddress(updateData.getEmail());
        }
        headerUserText.setText(userName);
    }

    /**
     * Runs after onCreateView, so the bound views exist. sessionManager and apiInterface are
     * created here and must be in place before onResume calls loadBalance.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sessionManager = new SessionManager(requireContext());
        apiInterface = APIClient.getApiClient().create(APIInterface.class);
        if (sessionManager.isLoggedIn()) {
            // For logged-in users the body stays hidden until loadBalance answers. Every path
            // but a 401, which logs out, makes it visible again; offline, at once.
            profileLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
            menuWalletBalance.setVisibility(View.VISIBLE);
            menuFreeDeliveries.setVisibility(View.GONE);
            menuLogout.setVisibility(View.VISIBLE);

            // Shows the cached wallet amount at once. loadBalance replaces it with the server
            // value once a response arrives.
            walletBalanceText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(sessionManager.getWalletAmount()), CONST.currency));
        } else {
            // Guests see the login button and no header, wallet or logout rows. loadBalance is not
            // called for them, so these settings stay as they are.
            profileLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
            referralCardLayout.setVisibility(View.GONE);
            menuWalletBalance.setVisibility(View.GONE);
            menuFreeDeliveries.setVisibility(View.GONE);
            menuLogout.setVisibility(View.GONE);
        }
        // The premium row and the referral card start hidden for everyone. Only a successful
        // balance response can show either one.
        menuPremium.setVisibility(View.GONE);
        referralCardLayout.setVisibility(View.GONE);
    }

    /**
     * A single dispatcher for every view registered in bindViews, keyed by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // Login replaces this screen: the host activity is finished after the login screen
                // starts.
                startActivity(new Intent(requireActivity(), LoginNewActivity.class));
                requireActivity().finish();
                break;

            case R.id.header_medal_animation:
                loadMedals();
                break;

            case R.id.header_layout:
                // Each tap creates a new edit sheet and keeps it so that dismiss can close it.
                // showNow adds the sheet synchronously.
                editFragment = new ProfileEditFragment(requireActivity(), this);
                editFragment.showNow(getChildFragmentManager(), editFragment.getTag());
                break;

            case R.id.menu_wallet_balance:
                startActivity(new Intent(requireActivity(), CreditLogActivity.class));
                break;

            case R.id.menu_my_orders:
                // Orders and favourites need an account, so guests get a login prompt instead.
                if (sessionManager.isLoggedIn()) {
                    startActivity(new Intent(requireActivity(), OrdersActivity.class));
                } else {
                    ((BaseActivity) requireActivity()).showLoginAlertDialog(requireContext().getString(R.string.message_login_to_see_details));
                }
                break;
            case R.id.menu_my_favourites:
                if (sessionManager.isLoggedIn()) {
                    startActivity(new Intent(requireActivity(), FavouritesActivity.class));
                } else {
                    ((BaseActivity) requireActivity()).showLoginAlertDialog(requireContext().getString(R.string.message_login_to_see_details));
                }
                break;
            case R.id.menu_about_us:
                // Each info page opens in HelpActivity with its address passed through
                // sessionManager.getUrl and a localized title.
                startActivity(new Intent(requireActivity(), HelpActivity.class)
                        .putExtra("URL", sessionManager.getUrl("https://shop.example/onama"))
                        .putExtra("TITLE", getString(R.string.label_about_us)));
                break;
            case R.id.menu_credit_gift:
                // Stores a fixed restaurant id in the shared CONST field before the menu list
                // opens. onCreateView makes this row visible only when the app language is bs.
                CONST.restaurant_id = "442";
                Intent intent = new Intent(requireActivity(), RestaurantMenuListActivity.class);
                requireActivity().startActivity(intent);
                break;
            case R.id.menu_help:
                startActivity(new Intent(requireActivity(), HelpActivity.class)
                        .putExtra("URL", sessionManager.getUrl("https://shop.example/pomoc"))
                        .putExtra("TITLE", getString(R.string.label_help)));
                break;
            case R.id.menu_terms:
                startActivity(new Intent(requireActivity(), HelpActivity.class)
                        .putExtra("URL", sessionManager.getUrl("https://shop.example/uslovi-koristenja"))
                        .putExtra("TITLE", getString(R.string.label_terms)));
                break;

            case R.id.menu_language:
                // English is always first. The app language then adds its own entry, and for sq or
                // mkd it also adds the other of those two. For example, sq gives en, sq, mkd.
                var languages = new ArrayList<SheetSelectionItem>();
                languages.add(new SheetSelectionItem("en", "English", null));
                switch (CONST.appLanguage) {
                    case "bs":
                        languages.add(new SheetSelectionItem("bs", "Bosanski", null));
                        break;
                    case "sq":
                        languages.add(new SheetSelectionItem("sq", "Shqip", null));
                        languages.add(new SheetSelectionItem("mkd", "Македонски", null));
                        break;
                    case "mkd":
                        languages.add(new SheetSelectionItem("mkd", "Македонски", null));
                        languages.add(new SheetSelectionItem("sq", "Shqip", null));
                        break;
                }
                new SheetSelection.Builder(requireContext())
                        .title(requireContext().getString(R.string.label_select_menu_language))
                        .items(languages)
                        .selectedPosition(sessionManager.getMenuLanguage().equalsIgnoreCase("en") ? 0 : 1)
                        .showDraggedIndicator(true)
                        .onItemClickListener((item, index) -> {

                            // Choosing sq or mkd also changes the app language, so it goes through
                            // a restart confirmation handled by LanguageChangeListener, and
                            // cancelling changes nothing. The other entries, en and bs, only
                            // update the menu language, with no restart.
                            if ("sq".equalsIgnoreCase(item.getKey()) || "mkd".equalsIgnoreCase(item.getKey())) {
                                ((MainActivity) requireActivity()).showAlertDialog(null,
                                        getString(R.string.message_restart_app_dialog),
                                        getString(R.string.label_yes),
                                        new LanguageChangeListener(this, item),
                                        getString(R.string.label_cancel), null);
                            } else {
                                sessionManager.setMenuLanguage(item.getKey());
                            }
                            // The lambda must return a value for the sheet's listener type. The
                            // null here carries no meaning.
                            return null;
                        })
                        .show();
                break;

            case R.id.menu_logout:
                // Logged-in users confirm before MainActivity.logout runs. For guests
                // onActivityCreated hides this row, and a click would only finish the activity.
                if (sessionManager.isLoggedIn()) {
                    ((MainActivity) requireActivity()).showAlertDialog(requireContext().getString(R.string.label_logout),
                            getString(R.string.message_warning_logout),
                            getString(R.string.label_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((MainActivity) requireActivity()).logout();
                                }
                            }, getString(R.string.label_cancel), null);
                } else {
                    requireActivity().finish();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        bindViews(view);
        AnalyticsUtils.getInstance().sendScreenView("Profil");
        // The credit-gift row exists only for the bs app language.
        if ("bs".equals(CONST.appLanguage)) {
            menuCreditGift.setVisibility(View.VISIBLE);
        } else {
            menuCreditGift.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance reloads on every resume, so returning from the wallet, premium or other
        // screens refreshes the header and rows. Guests never reach the server here.
        if (sessionManager.isLoggedIn()) loadBalance();
    }

    /**
     * Shows a blocking progress dialog, posts the cancel for the stored user_id, and closes the
     * dialog on both response and failure. Only a 200 shows the server's message, and its OK
     * button reloads the balance so the premium row and the canceled flag update. Other codes only
     * close the progress dialog.
     */
    public final void requestPremiumCancel() {
        ((MainActivity) requireActivity()).showProgressDialog(getString(R.string.label_progress_wait), false);
        var user = sessionManager.getUserDetails();

        apiInterface.premiumCancel(sessionManager.getHeader(), user.get("user_id")).enqueue(new Callback<SimpleSuccessPojo>() {
            @Override
            public void onResponse(Call<SimpleSuccessPojo> call, Response<SimpleSuccessPojo> response) {
                ((MainActivity) requireActivity()).cancelProgressDialog();
                if (response.code() == 200) {
                    try {
                        ((MainActivity) requireActivity()).showAlertDialog(null, response.body().getMessage(), getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadBalance();
                            }
                        }, null, null);
                    } catch (Exception e) {
                        // A null body or a failing message getter lands here and is recorded like
                        // a network failure.
                        onFailure(call, e);
                    }
                }

            }

            @Override
            public void onFailure(Call<SimpleSuccessPojo> call, Throwable t) {
                ((MainActivity) requireActivity()).cancelProgressDialog();
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    public final void loadMedals() {
        // The isAdded guard matters because requireContext below throws once the fragment is
        // detached.
        if (!isAdded()) return;
        if (!CommonFunctions.isNetworkAvailable(requireContext())) {
            CommonFunctions.shortToast(requireContext(), requireContext().getString(R.string.message_no_internet_connection));
            return;
        }

        apiInterface.getMedals(sessionManager.getHeader()).enqueue(new Callback<MedalsResponse>() {
            @Override
            public void onResponse(Call<MedalsResponse> call, Response<MedalsResponse> response) {

                if (response.code() == 200) {
                    try {
                        var medals = response.body();
                        // A false status shows nothing and stays silent. Only a 401 logs the user
                        // out.
                        if (medals.getStatus()) {
                            showMedalsDialog(medals);
                        }
                    } catch (Exception e) {
                        onFailure(call, e);
                    }
                } else if (response.code() == 401) {
                    // On an expired session the stored login is cleared.
                    sessionManager.logoutUser();
                }
            }

            @Override
            public void onFailure(Call<MedalsResponse> call, Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    /**
     * Fetches the wallet, free deliveries, medal and premium state and fills the screen. Offline,
     * it shows a toast and reveals the body at once with the cached values from onActivityCreated.
     */
    public final void loadBalance() {
        if (!isAdded()) return;
        if (!CommonFunctions.isNetworkAvailable(requireContext())) {
            CommonFunctions.shortToast(requireContext(), requireContext().getString(R.string.message_no_internet_connection));
            profileLayout.setVisibility(View.VISIBLE);
            return;
        }

        apiInterface.getBalance(sessionManager.getHeader()).enqueue(new Callback<BalancePojo>() {
            @Override
            public void onResponse(Call<BalancePojo> call, Response<BalancePojo> response) {
                // The body is made visible after a 200 even if parsing failed, and after codes
                // other than 200 and 401.
                if (response.code() == 200) {
                    try {
                        // Stored before the status check, so balance can hold a body whose status
                        // is false.
                        balance = response.body();
                        if (balance.getStatus()) {
                            // Caches the amount so that the next onActivityCreated can show it
                            // before this request returns.
                            sessionManager.setWalletAmount(CommonFunctions.decimalFormat(balance.getData().getWalletAmount()));
                            walletBalanceText.setText(String.format("%s %s", CommonFunctions.getFormattedPrice(balance.getData().getWalletAmount().doubleValue()), CONST.currency));
                            freeDeliveriesText.setText(balance.getData().getFreeDeliveries());

                            // Green for a positive balance and grey for zero or less. For example,
                            // 0.0 gives grey and 0.5 gives green.
                            if (balance.getData().getWalletAmount() > 0) {
                                walletBalanceText.setBackgroundResource(R.drawable.bg_delivery_info_green);
                            } else {
                                walletBalanceText.setBackgroundResource(R.drawable.bg_delivery_info_grey);
                            }

                            // Free deliveries arrive as text, and only numeric values change the
                            // background. For example, "3" gives green and "0" gives grey, while
                            // non-numeric text keeps the current background.
                            if (Utils.isNumber(balance.getData().getFreeDeliveries())) {
                                if (Integer.parseInt(balance.getData().getFreeDeliveries()) > 0) {
                                    freeDeliveriesText.setBackgroundResource(R.drawable.bg_delivery_info_green);
                                } else {
                                    freeDeliveriesText.setBackgroundResource(R.drawable.bg_delivery_info_grey);
                                }
                            }

                            String userName = sessionManager.getUserDetails().get("user_name");
                            if (TextUtils.isEmpty(userName)) {
                                userName = sessionManager.getUserDetails().get("user_mobile");
                            }
                            headerUserText.setText(userName);
                            headerUserMedalText.setText(balance.getAwardName());
                            headerUserMedalMessageText.setText(balance.getText());
                            try {
                                // The server's animation name becomes a raw resource name,
                                // lower-cased with spaces turned into underscores, so "Gold Star"
                                // becomes gold_star. If that throws, beginner_1 plays instead and
                                // the error is recorded, which also reveals the body.
                                headerMedalAnimation.setAnimation(requireContext().getResources().getIdentifier(balance.getAnimation().toLowerCase().replace(" ", "_"), "raw", "ba.korpa.user"));
                            } catch (Exception e) {
                                headerMedalAnimation.setAnimation(R.raw.beginner_1);
                                onFailure(call, e);
                            }
                            headerMedalAnimation.playAnimation();

                            CONST.isPremium = balance.isPremium();
                            if (CONST.isPremium) {
                                // Whole days left: the valid-till text is parsed as dd.MM.yyyy
                                // HH:mm, now is subtracted, and the result is divided by
                                // 86,400,000 ms with truncation, so 2.5 days left gives 2. A parse
                                // error jumps to the outer catch and skips the rest of this block.
                                long daysLeft = (new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(balance.getIsPremiumValidTillFormated()).getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24);
                                // updateReferralCard below then decides the card's visibility from
                                // NewUserReward alone.
                                referralCardLayout.setVisibility(View.GONE);
                                menuPremium.setVisibility(View.VISIBLE);
                                menuPremium.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showPremiumInfoDialog(String.valueOf(daysLeft));
                                    }
                                });
                            } else {
                                menuPremium.setVisibility(View.GONE);
                            }
                            updateReferralCard();
                            // The chat button flag is kept in the shared CONST field.
                            CONST.showChat = balance.isShow_chat_button();
                        }
                    } catch (Exception e) {
                        // Any exception while reading or showing the response lands here.
                        // onFailure records it and reveals the body, and the line after the catch
                        // reveals it again.
                        onFailure(call, e);
                    }

                    profileLayout.setVisibility(View.VISIBLE);
                } else if (response.code() == 401) {
                    // A 401 logs the user out and leaves the body hidden.
                    sessionManager.logoutUser();
                } else {
                    profileLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(Call<BalancePojo> call, Throwable t) {
                // A network failure still reveals the body, so the screen keeps its cached values
                // instead of staying blank.
                profileLayout.setVisibility(View.VISIBLE);
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    /**
     * Builds the medals dialog: title and description come from the response content, followed by
     * one inflated row per award. Each row plays its animation once shown and replays it on tap.
     */
    public final void showMedalsDialog(MedalsResponse medals) {
        View dialogAwardsList = getLayoutInflater().inflate(R.layout.dialog_awards_list, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext()).setView(dialogAwardsList);
        dialogBuilder.setCancelable(true);
        AppCompatImageView close = dialogAwardsList.findViewById(R.id.awards_close);
        TextView title = dialogAwardsList.findViewById(R.id.awards_title);
        TextView info = dialogAwardsList.findViewById(R.id.awards_description);
        LinearLayout awardsLayout = dialogAwardsList.findViewById(R.id.awards_layout);

        title.setText(medals.getContent().getTitle());
        info.setText(medals.getContent().getDescription());

        for (var medal : medals.getAwards()) {

            // Inflated against awardsLayout to get layout params but not attached; addView below
            // attaches it.
            View dialogAwardItem = getLayoutInflater().inflate(R.layout.dialog_awards_list_item, awardsLayout, false);
            LottieAnimationView medalAnimation = dialogAwardItem.findViewById(R.id.medal_animation);
            TextView medalTitle = dialogAwardItem.findViewById(R.id.medal_title);
            TextView medalDescription = dialogAwardItem.findViewById(R.id.medal_description);

            medalTitle.setText(medal.getName());
            medalDescription.setText(medal.getDescription());
            // Uses the same name-to-resource mapping as the header medal but with no fallback. An
            // exception here therefore reaches the catch in loadMedals' response handler and is
            // recorded.
            medalAnimation.setAnimation(requireContext().getResources().getIdentifier(medal.getAnimation().toLowerCase().replace(" ", "_"), "raw", "ba.korpa.user"));
            medalAnimation.playAnimation();

            dialogAwardItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    medalAnimation.playAnimation();
                }
            });

            awardsLayout.addView(dialogAwardItem);
        }

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // The close icon is wired after show and only dismisses the dialog. Tapping outside also
        // closes it, since the dialog is cancelable.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}

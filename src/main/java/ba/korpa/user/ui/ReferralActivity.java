/*
 * Loads the new-user referral reward for the zone of the last saved address and shows its title,
 * description, code and share title. It also wires a share button that opens the system chooser
 * with the share link. The request is made only when the network is available, and it runs
 * asynchronously through Retrofit. Its success and failure callbacks both hide the progress bar
 * first. Back and the toolbar's home arrow both close the screen with a slide animation, because
 * the home item is routed through the back dispatcher.
 */
package ba.korpa.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.Address;
import ba.korpa.user.Models.ReferralResponsePojo;
import ba.korpa.user.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferralActivity extends BaseActivity {

    public static final String LOG_TAG = "ReferralActivity";

    /**
     * Created in onCreate before loadReferralData runs, since that method calls it straight away.
     */
    public APIInterface apiInterface;
    public AppBarLayout appBarLayout;
    public Toolbar toolbar;
    public ProgressBar progressBar;

    public LinearLayout referralLayout;
    public AppCompatTextView referralTitleText;
    public AppCompatTextView referralDescriptionText;
    public AppCompatTextView referralCodeText;
    public AppCompatTextView shareCodeTitleText;
    public CardView shareCodeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_referral);
        overridePendingTransition(R.anim.enter_screen, R.anim.exit_screen);
        initViews();

        apiInterface = APIClient.getApiClient().create(APIInterface.class);

        setupToolbar();

        loadReferralData();

    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void initViews() {
        appBarLayout = findViewById(R.id.appbarLayout);
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress_bar);
        referralLayout = findViewById(R.id.referral_layout);
        referralTitleText = findViewById(R.id.referral_title);
        referralDescriptionText = findViewById(R.id.referral_description);
        referralCodeText = findViewById(R.id.referral_code);
        shareCodeTitleText = findViewById(R.id.share_code_title);
        shareCodeButton = findViewById(R.id.share_code_btn);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ReferralActivity.this.finish();
                ReferralActivity.this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Going through the dispatcher runs the callback registered in initViews, so the
                // home arrow gets the same closing animation as the back key.
                getOnBackPressedDispatcher().onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        // Returning true marks the home item as handled, so the default handling does not run as
        // well.
        return true;
    }

    public final void loadReferralData() {
        // When offline, only a toast is shown and no request is made.
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(ReferralActivity.this, getString(R.string.message_no_internet_connection));
            return;
        }

        Address address = Address.create(sessionManager.getLastAddress());
        // Address.create can return null, and in that case the zone id is sent as an empty string;
        // an address whose id is 12 is sent as "12".
        String zoneId = address != null ? String.valueOf(address.getId()) : "";
        Call<ReferralResponsePojo> call = apiInterface.getNewUserReward(sessionManager.getHeader(), zoneId);
        // enqueue returns at once, and Retrofit calls the callbacks on Android's main thread, so
        // they may touch views directly.
        call.enqueue(new Callback<ReferralResponsePojo>() {
            @Override
            public void onFailure(@NonNull final Call<ReferralResponsePojo> call, @NonNull final Throwable t) {
                progressBar.setVisibility(View.GONE);
                // Both network failures and exceptions passed from onResponse are recorded in
                // Crashlytics.
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull final Call<ReferralResponsePojo> call, @NonNull final Response<ReferralResponsePojo> response) {
                progressBar.setVisibility(View.GONE);
                // For a non-2xx response nothing changes except that the progress bar is hidden.
                if (response.isSuccessful()) {
                    // An exception while reading the reply, such as a null body or null data, is
                    // passed to onFailure instead of crashing the callback.
                    try {
                        ReferralResponsePojo responsePojo = response.body();
                        // A false status hides the whole referral section, so no empty labels are
                        // shown.
                        if (responsePojo.getStatus()) {
                            ReferralResponsePojo.Data data = responsePojo.getData();
                            referralTitleText.setText(data.getTitle());
                            referralDescriptionText.setText(data.getDescription());
                            referralCodeText.setText(data.getCode());
                            shareCodeTitleText.setText(data.getShareLinkTitle());
                            // The listener keeps this reply's data, so a share always uses the
                            // values shown on screen.
                            shareCodeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, data.getShareLinkTitle());
                                    // The title joins the share title and the code with one space;
                                    // a share title "Share" and code "K12" give "Share K12".
                                    sendIntent.putExtra(Intent.EXTRA_TITLE, String.format("%s %s", data.getShareLinkTitle(), data.getCode()));
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, data.getShareLink());
                                    startActivity(Intent.createChooser(sendIntent, getString(R.string.label_share)));
                                }
                            });
                            // The section becomes visible only after every label and the share
                            // action are set.
                            referralLayout.setVisibility(View.VISIBLE);
                        } else {
                            referralLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // onFailure is called directly so that its reporting logic is reused; the
                        // progress bar is already hidden by then.
                        onFailure(call, e);
                    }

                }
            }
        });
    }

}

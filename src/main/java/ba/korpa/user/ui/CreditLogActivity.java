/*
 * Shows the signed-in user's credit history and lets them redeem a credit code. onCreate wires the
 * views and an adapter that reads the creditLogItems list, then calls loadCreditLog, which refills
 * that same list from the server and toggles the empty view. The toolbar button opens a dialog
 * from showCreditCodeDialog, and its button calls redeemCreditCode. That method posts the code
 * and, on success or failure, calls loadCreditLog again, which also dismisses the dialog held in
 * the dialog field. Both network calls are asynchronous Retrofit callbacks, and a 401 answer to
 * either logs the user out.
 */
package ba.korpa.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.CreditLogItem;
import ba.korpa.user.Models.CreditLogPojo;
import ba.korpa.user.Models.SuccessPojo;
import ba.korpa.user.R;
import ba.korpa.user.ui.adapter.CreditLogAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreditLogActivity extends BaseActivity {
    public static final String TAG = "CreditLogActivity";
    public CardView creditCouponButton;
    public ProgressBar progressBar;
    public Toolbar toolbar;
    public AppCompatTextView emptyView;
    /**
     * Holds the most recently created code dialog so loadCreditLog can dismiss it; it is null
     * until showCreditCodeDialog first runs.
     */
    public AlertDialog dialog;
    public APIInterface apiInterface;
    public RecyclerView recyclerView;
    public CreditLogAdapter adapter;
    /**
     * The adapter reads this same list instance, which is cleared and refilled in place and never
     * replaced, so notifyDataSetChanged picks up the new rows.
     */
    public List<CreditLogItem> creditLogItems;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_log);
        overridePendingTransition(R.anim.enter_screen, R.anim.exit_screen);
        // initViews must run first: it finds the toolbar that setSupportActionBar needs, and
        // getSupportActionBar returns it only after that call.
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        apiInterface = APIClient.getApiClient().create(APIInterface.class);

        recyclerView.setLayoutManager(new LinearLayoutManager(CreditLogActivity.this, LinearLayoutManager.VERTICAL, false));
        creditCouponButton.setOnClickListener(v -> showCreditCodeDialog());

        creditLogItems = new ArrayList();
        adapter = new CreditLogAdapter(CreditLogActivity.this, creditLogItems);
        recyclerView.setAdapter(adapter);
        // The first load runs after the adapter is attached, because its callback writes into
        // creditLogItems and notifies the adapter.
        loadCreditLog();
        AnalyticsUtils.getInstance().sendScreenView("Korpa kredit log");

    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress);
        recyclerView = findViewById(R.id.recyclerView);
        creditCouponButton = findViewById(R.id.credit_coupon_btn);
        emptyView = findViewById(R.id.emptyView);
        // The back press and the toolbar home button both end in this callback, so the screen
        // leaves with the same reverse animation either way.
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
        switch (item.getItemId()) {
            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    public final void redeemCreditCode(String creditCode) {
        // Without a connection only a toast is shown; no progress dialog or request is started.
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
            return;
        }

        // Both callbacks cancel this before anything else, so the spinner closes whatever the
        // outcome.
        showProgressDialog(getString(R.string.label_progress_wait), true);

        apiInterface.enterCreditCode(sessionManager.getHeader(), creditCode).enqueue(new Callback<SuccessPojo>() {
            @Override
            public void onResponse(final Call<SuccessPojo> call, final Response<SuccessPojo> response) {
                cancelProgressDialog();

                if (response.code() == 200) {
                    try {
                        SuccessPojo pojo = response.body();

                        // A null body makes this line throw; the catch passes it to onFailure,
                        // which records it and reloads the log.
                        if (pojo.getStatus()) {

                            if (!TextUtils.isEmpty(pojo.getMessage())) {
                                CommonFunctions.longToast(getApplicationContext(), pojo.getMessage());
                            }

                            // Reloading also closes the code dialog, because loadCreditLog
                            // dismisses the dialog field.
                            loadCreditLog();
                        } else {
                            // A rejected code does not reload, so the code dialog stays open and
                            // the user can correct the code and retry.
                            if (!TextUtils.isEmpty(pojo.getMessage())) {
                                CommonFunctions.shortToast(getApplicationContext(), pojo.getMessage());
                            } else {
                                CommonFunctions.shortToast(getApplicationContext(), String.format("%s 141", getString(R.string.label_error)));
                            }
                        }
                    } catch (Exception e) {
                        onFailure(call, e);
                    }
                } else if (response.code() == 401) {
                    // On 401 the user is logged out and no toast is shown.
                    sessionManager.logoutUser();
                } else {
                    // Any other status shows the server's message when the body carries one,
                    // otherwise the generic error label with a fixed suffix.
                    if (response.body() != null && !TextUtils.isEmpty(response.body().getMessage())) {
                        CommonFunctions.shortToast(getApplicationContext(), response.body().getMessage());
                    } else {
                        CommonFunctions.shortToast(getApplicationContext(), String.format("%s 142", getString(R.string.label_error)));
                    }
                }
            }

            @Override
            public void onFailure(final Call<SuccessPojo> call, final Throwable t) {
                cancelProgressDialog();

                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
                // A failed redeem still reloads the log, which also closes the code dialog.
                loadCreditLog();
            }
        });
    }

    public final void loadCreditLog() {
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
            return;
        }

        // Closes the code dialog if one was ever opened; the no-network return above leaves it
        // open.
        if (dialog != null) dialog.dismiss();

        Call<CreditLogPojo> call = apiInterface.getCreditLog(sessionManager.getHeader());
        call.enqueue(new Callback<CreditLogPojo>() {
            @Override
            public void onResponse(Call<CreditLogPojo> call, Response<CreditLogPojo> response) {
                if (response.code() == 200) {
                    try {
                        CreditLogPojo pojo = response.body();
                        // With status false the previous rows stay on screen, while the empty view
                        // is still recomputed from the current count.
                        if (pojo.getStatus()) {
                            creditLogItems.clear();
                            creditLogItems.addAll(pojo.getCreditLogItems());
                            adapter.notifyDataSetChanged();
                        }

                        // Example: a reply with 0 items gives a count of 0, so emptyView is
                        // VISIBLE; a reply with 3 items makes it GONE.
                        emptyView.setVisibility(adapter == null || adapter.getItemCount() <= 0 ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        // A null body or a null item list throws inside the try and is handled
                        // like a network failure.
                        onFailure(call, e);
                    }
                } else if (response.code() == 401) {
                    sessionManager.logoutUser();
                }
                // This runs for every HTTP answer, including after the catch has already called
                // onFailure.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<CreditLogPojo> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(adapter == null || adapter.getItemCount() <= 0 ? View.VISIBLE : View.GONE);

                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    public final void showCreditCodeDialog() {
        // A fresh view and dialog are built on each call, and the dialog field then points at the
        // newest one.
        View view = getLayoutInflater().inflate(R.layout.dialog_enter_credit_2, null);
        AlertDialog.Builder creditCodeDialog = new AlertDialog.Builder(this).setView(view);
        creditCodeDialog.setCancelable(true);
        dialog = creditCodeDialog.create();
        dialog.show();

        // This local button comes from the dialog layout and shadows the activity's
        // creditCouponButton field.
        AppCompatTextView creditCouponButton = view.findViewById(R.id.credit_coupon_btn);
        // The code is read when the button is clicked, not when the dialog opens, and is passed on
        // exactly as typed.
        AppCompatEditText creditCoupon = view.findViewById(R.id.credit_coupon);

        // watch for coupon button clicks
        creditCouponButton.setOnClickListener(v -> redeemCreditCode(creditCoupon.getText().toString()));

    }
}

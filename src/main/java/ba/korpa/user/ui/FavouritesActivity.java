/*
 * Lists the user's favourite restaurants, reloading them from the server each time the screen
 * resumes. onCreate attaches an adapter over the favouriteList field and shows a shimmer
 * placeholder. onResume then calls getFavouriteList, whose Retrofit callback clears and refills
 * that same list and switches between the RecyclerView and an empty layout with an animation.
 * Non-200, non-401 answers and parse errors go to onFailure, which hides the shimmer and shows an
 * error toast, while a 401 logs the user out.
 */
package ba.korpa.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.FavResResponse;
import ba.korpa.user.R;
import ba.korpa.user.ui.adapter.FavouriteRestaurantsAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class FavouritesActivity extends BaseActivity {

    public static final String TAG = "FavouritesActivity";
    /**
     * The list is final and the adapter reads it, so every update is made in place with clear and
     * addAll followed by a notify.
     */
    public final List<FavResResponse.FavouriteList> favouriteList = new ArrayList<>();
    public Context context;
    public Toolbar toolbar;
    public ShimmerRecyclerView recyclerView;
    public APIInterface apiInterface;
    public FavouriteRestaurantsAdapter adapter;
    public LinearLayoutManager layoutManager;
    public LottieAnimationView emptyAnimation;
    /**
     * Empty-state container, shown instead of the list when there are no favourites, the status is
     * false or the reply has no list.
     */
    public LinearLayout dummyLayout;


    private void initViews() {
        recyclerView = findViewById(R.id.fav_restarent_rv);
        toolbar = findViewById(R.id.toolbar);
        dummyLayout = findViewById(R.id.dummyLay);
        emptyAnimation = findViewById(R.id.empty_view);
        // The back press and the toolbar home button both finish through this callback with the
        // same reverse animation.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);
        overridePendingTransition(R.anim.enter_screen, R.anim.exit_screen);
        // initViews runs first so that toolbar is set before setSupportActionBar uses it.
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        context = FavouritesActivity.this;
        apiInterface = APIClient.getApiClient().create(APIInterface.class);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FavouriteRestaurantsAdapter(context, favouriteList);
        recyclerView.setAdapter(adapter);
        // The placeholder stays until a response rebuilds the list or the load fails; only
        // those paths call hideShimmerAdapter().
        recyclerView.showShimmerAdapter();
        AnalyticsUtils.getInstance().sendScreenView("Omiljeni");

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

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the activity returns
        // to the foreground, including right after onCreate.
        getFavouriteList();
    }

    public void getFavouriteList() {
        // Offline, only a toast is shown; the shimmer and any earlier rows stay as they are.
        if (!CommonFunctions.isNetworkAvailable(FavouritesActivity.this)) {
            CommonFunctions.shortToast(FavouritesActivity.this, getString(R.string.message_no_internet_connection));
            return;
        }

        Call<FavResResponse> call = apiInterface.getFavouriteRestaurants(sessionManager.getHeader());
        call.enqueue(new Callback<FavResResponse>() {
            @Override
            public void onResponse(Call<FavResResponse> call, Response<FavResResponse> response) {
                if (response.code() == 200) {
                    try {
                        final FavResResponse pojo = response.body();
                        // A missing body or list shows the empty state and returns before the list
                        // is cleared or the adapter is notified.
                        if (pojo == null || pojo.getFavourite_list() == null) {
                            // isAnimating keeps a repeated empty answer from restarting an
                            // animation that is already running.
                            if (!emptyAnimation.isAnimating()) emptyAnimation.playAnimation();
                            dummyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            return;
                        }
                        // The list is rebuilt on every answer, so restaurants changed elsewhere
                        // show even when the count is the same.
                        favouriteList.clear();
                        // With status false the list has just been cleared, so this branch ends
                        // with the adapter showing no rows and the empty layout visible.
                        if (pojo.getStatus()) {

                            if (!pojo.getFavourite_list().isEmpty()) {
                                favouriteList.addAll(pojo.getFavourite_list());
                                dummyLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                            } else {
                                if (!emptyAnimation.isAnimating())
                                    emptyAnimation.playAnimation();
                                dummyLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                        } else {
                            if (!emptyAnimation.isAnimating()) emptyAnimation.playAnimation();
                            dummyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                        // The notify comes after all three branches, so the cleared or refilled
                        // list reaches the adapter in one pass before the placeholder is removed.
                        if (recyclerView.getAdapter() != null)
                            adapter.notifyDataSetChanged();
                        recyclerView.hideShimmerAdapter();
                    } catch (Exception e) {
                        // onFailure stops the shimmer, shows an error and records it; the views
                        // keep their current state.
                        onFailure(call, e);
                    }
                } else if (response.code() == 401) {
                    // On 401 the user is logged out and the shimmer is not hidden here.
                    sessionManager.logoutUser();
                } else {
                    // Other codes are wrapped in an HttpException so they share the onFailure
                    // path.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(final Call<FavResResponse> call, final Throwable t) {
                // The placeholder is hidden first; the list and the empty state keep whatever the
                // last successful answer set.
                recyclerView.hideShimmerAdapter();
                CommonFunctions.shortToast(FavouritesActivity.this, getString(R.string.label_error));
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }
}

/*
 * Shows one kind of order history, past or upcoming, chosen once from the fragment arguments, in a
 * vertical list that grows page by page. onCreateView inflates the layout and reads the type.
 * onActivityCreated then builds the adapter for that type, resets paging and requests page one.
 * Each loadOrders call asks the server for the current pageNumber and appends that page's orders
 * to the matching list, and onLoadMore moves to the next page only while hasMore is set. A 401
 * reply logs the user out.
 */
package ba.korpa.user.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.SessionManager;
import ba.korpa.user.Common.activities.BaseFragment;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.HistoryResponse;
import ba.korpa.user.Models.PastOrders;
import ba.korpa.user.Models.UpcomingOrders;
import ba.korpa.user.R;
import ba.korpa.user.ui.adapter.PastOrderAdapter;
import ba.korpa.user.ui.adapter.UpcomingOrderAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrdersFragment extends BaseFragment implements PastOrderAdapter.HistoryOrdersListener {

    public static final String TAG = "OrdersFragment";
    public static final String ORDERS_TYPE = "ORDERS_TYPE";
    public static final int PAST_ORDERS = 0;
    public static final int UPCOMING_ORDERS = 1;
    /**
     * Stays PAST_ORDERS when the fragment has no arguments; onCreateView overwrites it before
     * onActivityCreated reads it.
     */
    public int ordersType = PAST_ORDERS;

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public LinearLayout emptyView;

    public PastOrderAdapter pastOrderAdapter;
    public UpcomingOrderAdapter upcomingOrderAdapter;

    /**
     * One-based page index sent with each request; onLoadMore raises it and onActivityCreated puts
     * it back to 1.
     */
    public int pageNumber = 1;
    /**
     * False until a successful response sets it, so onLoadMore does nothing before the first page
     * arrives.
     */
    public boolean hasMore;

    /**
     * Final, so the list handed to an adapter in setup is always the one that loadOrders appends
     * to and onActivityCreated clears.
     */
    public final List<PastOrders> pastOrders = new ArrayList<>();

    public final List<UpcomingOrders> upcomingOrders = new ArrayList<>();
    public APIInterface apiInterface;
    public SessionManager sessionManager;

    /**
     * Stores the type in the arguments bundle, which the system keeps across recreation; pass
     * PAST_ORDERS or UPCOMING_ORDERS, since onActivityCreated treats any other value as upcoming
     * and it matches neither case in loadOrders.
     */
    public static OrdersFragment newInstance(int type) {
        OrdersFragment fragment = new OrdersFragment();
        Bundle extras = new Bundle();
        extras.putInt(ORDERS_TYPE, type);
        fragment.setArguments(extras);
        return fragment;
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progress);
        emptyView = view.findViewById(R.id.emptyView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL,
                false));
        apiInterface = APIClient.getApiClient().create(APIInterface.class);
        sessionManager = new SessionManager(requireContext());

        // Only the adapter for the chosen type is built, and loadOrders notifies that same
        // adapter, so ordersType must not change after this point.
        if (ordersType == PAST_ORDERS) {
            setupPastOrdersAdapter();
        } else {
            setupUpcomingOrdersAdapter();
        }

        // A view made anew for a kept instance loads again from the first page.
        pageNumber = 1;
        pastOrders.clear();
        upcomingOrders.clear();
        loadOrders();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders, container, false);
        initViews(view);

        if (getArguments() != null) {
            ordersType = getArguments().getInt(ORDERS_TYPE, PAST_ORDERS);
        }
        return view;
    }

    @Override
    public void onLoadMore() {
        // Example: after page 1 sets hasMore, a call moves to page 2 and requests it; once a
        // response clears hasMore, further calls do nothing.
        if (hasMore) {
            pageNumber++;
            loadOrders();
        }
    }

    public final void loadOrders() {
        // Returns early when detached, since requireContext below would throw.
        if (!isAdded()) return;

        if (!CommonFunctions.isNetworkAvailable(requireContext())) {
            CommonFunctions.shortToast(requireContext(), requireContext().getString(R.string.message_no_internet_connection));
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        apiInterface.getOrderHistory(pageNumber, sessionManager.getHeader()).enqueue(new Callback<HistoryResponse>() {
            @Override
            public void onResponse(Call<HistoryResponse> call, Response<HistoryResponse> response) {
                // Codes other than 200 and 401 only hide the progress bar; lists and hasMore stay
                // as they were.
                if (response.code() == 200) {
                    try {
                        HistoryResponse responseModel = response.body();

                        // Status is compared as text ignoring case, so "TRUE" also counts; a null
                        // body or status throws and reaches onFailure through the catch.
                        if (responseModel.getStatus().equalsIgnoreCase("true")) {

                            switch (ordersType) {
                                case PAST_ORDERS:
                                    pastOrders.addAll(responseModel.getPast_orders());
                                    emptyView.setVisibility(pastOrders.isEmpty() ? View.VISIBLE : View.GONE);
                                    pastOrderAdapter.notifyDataSetChanged();
                                    // Any non-empty page allows another request; an empty page,
                                    // such as the one after the last, stops paging.
                                    hasMore = responseModel.getPast_orders().size() > 0;
                                    break;
                                case UPCOMING_ORDERS:
                                    upcomingOrders.addAll(responseModel.getUpcoming_orders());
                                    emptyView.setVisibility(upcomingOrders.isEmpty() ? View.VISIBLE : View.GONE);
                                    upcomingOrderAdapter.notifyDataSetChanged();
                                    // Paging goes on only while the total so far is a multiple of
                                    // this page's size: a first page of 10 gives 10 % 10 = 0, so
                                    // hasMore is true; a following page of 3 gives 13 % 3 = 1, so
                                    // paging stops.
                                    hasMore = responseModel.getUpcoming_orders().size() > 0
                                            && upcomingOrders.size() % responseModel.getUpcoming_orders().size() == 0;
                                    break;
                            }
                        } else {
                            // A refused status keeps any orders already shown and only reports an
                            // empty list.
                            emptyView.setVisibility((ordersType == PAST_ORDERS ? pastOrders : upcomingOrders).isEmpty() ? View.VISIBLE : View.GONE);
                            if ((ordersType == PAST_ORDERS ? pastOrders : upcomingOrders).isEmpty()) {
                                CommonFunctions.shortToast(requireContext(), requireContext().getString(R.string.message_empty_orders_list));
                            }
                        }
                    } catch (Exception e) {
                        // Calls this callback's own onFailure to log the error; the progress bar
                        // is still hidden again after the catch.
                        onFailure(call, e);
                    }

                } else if (response.code() == 401) {
                    sessionManager.logoutUser();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<HistoryResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    public final void setupPastOrdersAdapter() {
        pastOrderAdapter = new PastOrderAdapter(requireActivity(), pastOrders, this);
        recyclerView.setAdapter(pastOrderAdapter);
    }

    public final void setupUpcomingOrdersAdapter() {
        upcomingOrderAdapter = new UpcomingOrderAdapter(requireActivity(), upcomingOrders);
        recyclerView.setAdapter(upcomingOrderAdapter);
    }
}

/*
 * Shows the locally stored cart as a list, or an empty-state animation when the cart table has no
 * rows. On every resume, loadCartItems reads the cart and food-item tables through the app's DAO
 * session, builds one text summary of quantities and names, and passes both lists and the summary
 * to CartAdapter. The clear button asks for confirmation, calls App.clearDB and reloads the cart.
 * onCreateView must run before loadCartItems, because it binds the views that loadCartItems
 * changes.
 */
package ba.korpa.user.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Common.app.App;
import ba.korpa.user.Common.localDb.CartDetailsDb;
import ba.korpa.user.Common.localDb.FoodItemDb;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.R;
import ba.korpa.user.ui.adapter.CartAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CartFragment extends Fragment {
    public static final String TAG = "CartFragment";
    public LottieAnimationView emptyView;
    public LinearLayout dummyLayout;
    public ShimmerRecyclerView cartRecyclerView;
    public CartAdapter adapter;
    public AppCompatImageView clearCartButton;
    public APIInterface apiInterface;
    public RelativeLayout topLayout;

    public CartFragment() {

    }

    /**
     * Static entry point that reloads the given fragment; its views must already be bound by
     * onCreateView.
     */
    public static void reloadCart(CartFragment fragment) {
        fragment.loadCartItems();
    }

    private void bindViews(View view) {
        dummyLayout = view.findViewById(R.id.dummyLay);
        emptyView = view.findViewById(R.id.empty_view);
        cartRecyclerView = view.findViewById(R.id.cartRecyclerView);
        topLayout = view.findViewById(R.id.topLay);
        clearCartButton = view.findViewById(R.id.clear_cart);
    }

    public static CartFragment newInstance() {
        return new CartFragment();
    }

    /**
     * Only the size of the cart table chooses the branch; the food-item table is read separately
     * and may hold any number of rows.
     */
    public final void loadCartItems() {

        List<CartDetailsDb> cartDetailsDbs = App.getInstance().getmDaoSession().getCartDetailsDbDao().loadAll();

        if (cartDetailsDbs.size() > 0) {
            // Only the first cart row's restaurant id is read, and it is stored in the shared
            // CONST.restaurant_id field.
            CONST.restaurant_id = String.valueOf(cartDetailsDbs.get(0).getRestaurant_id());
            cartRecyclerView.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
            dummyLayout.setVisibility(View.GONE);

            List<FoodItemDb> foodItemDbList = new ArrayList<>(App.getInstance().getmDaoSession().getFoodItemDbDao().loadAll());

            int size = foodItemDbList.size();
            StringBuilder summaryBuilder = new StringBuilder();

            // The last item ends with a period and the others with a comma and newline, so (2,
            // Burger) then (1, Cola) gives "2 x Burger,\n1 x Cola."; an empty food list leaves the
            // summary empty.
            for (int i = 0; i < foodItemDbList.size(); i++) {
                if (i == foodItemDbList.size() - 1) {
                    summaryBuilder.append(foodItemDbList.get(i).getFood_qty()).append(" x ").append(foodItemDbList.get(i).getFood_name()).append(".");
                } else {
                    summaryBuilder.append(foodItemDbList.get(i).getFood_qty()).append(" x ").append(foodItemDbList.get(i).getFood_name()).append(",").append("\n");
                }
            }

            // The adapter takes the summary as a one-element list.
            ArrayList<StringBuilder> summary = new ArrayList<>();
            summary.add(summaryBuilder);

            adapter = new CartAdapter(requireActivity(), cartDetailsDbs, foodItemDbList, summary);
            cartRecyclerView.setAdapter(adapter);
            // Removes the shimmer placeholder that onCreateView showed while data loaded.
            cartRecyclerView.hideShimmerAdapter();
        } else {
            cartRecyclerView.setVisibility(View.GONE);
            dummyLayout.setVisibility(View.VISIBLE);
            // The check keeps an animation that is already running from being restarted.
            if (!emptyView.isAnimating()) {
                emptyView.playAnimation();
            }
            topLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);

        apiInterface = APIClient.getApiClient().create(APIInterface.class);
        bindViews(view);
        cartRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));
        // The shimmer stays until a non-empty cart installs the real adapter; if the cart is
        // empty, the list is hidden instead.
        cartRecyclerView.showShimmerAdapter();
        clearCartButton.setOnClickListener(v -> {
            ((BaseActivity) requireActivity()).showAlertDialog(requireContext().getString(R.string.label_delete_items), getString(R.string.message_clear_cart), getString(R.string.label_yes), (dialogInterface, i) -> {
                App.getInstance().clearDB();
                // Reloading after the clear switches the screen to the empty state when the cart
                // table no longer has rows.
                reloadCart(this);
            }, getString(R.string.label_cancel), null);

        });

        return view;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The null check covers calls made before onCreateView has bound the animation view.
        if (!hidden) {
            if (emptyView != null && !emptyView.isAnimating()) {
                emptyView.playAnimation();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes cart changes made on other screens appear here.
        loadCartItems();
    }
}

/*
 * Backs a two-tab orders pager: position 0 is past orders and position 1 is next orders, each an
 * OrdersFragment created with its position.
 */
package ba.korpa.user.ui.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ba.korpa.user.R;
import ba.korpa.user.ui.fragment.OrdersFragment;

public class OrdersPagerAdapter extends FragmentStatePagerAdapter {
    public Context context;

    public OrdersPagerAdapter(Context context, FragmentManager fm) {
        // With this behavior only the visible fragment is resumed while the others stay started.
        // The state adapter destroys off-screen fragments but keeps their saved state.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return OrdersFragment.newInstance(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 gets the next-orders title, which covers position 1 since
        // getCount returns 2.
        if (position == 0) {
            return context.getString(R.string.label_past_orders);
        } else {
            return context.getString(R.string.label_next_orders);
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}

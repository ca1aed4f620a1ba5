/*
 * Shows the orders screen: a toolbar with an up arrow and a tab strip bound to a view pager whose
 * pages come from OrdersPagerAdapter. Back, whether from the system or the up arrow, closes the
 * screen with the reverse slide animation.
 */
package ba.korpa.user.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.R;
import ba.korpa.user.ui.adapter.OrdersPagerAdapter;

import com.google.android.material.tabs.TabLayout;

/**
 * The user's orders in two tabs: past (0) and current (1), each an OrdersFragment.
 */
public class OrdersActivity extends BaseActivity {
    public static final String TAG = "OrdersActivity";
    public Toolbar toolbar;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        // Slide-in animation on open; handleOnBackPressed plays the matching slide-out on close.
        overridePendingTransition(R.anim.enter_screen, R.anim.exit_screen);

        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        viewPager.setAdapter(new OrdersPagerAdapter(this, getSupportFragmentManager()));
        // The tabs take their titles from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // overridePendingTransition called right after finish sets the animation for this
                // closing in place of the default one.
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through the back dispatcher, so it runs the same callback, with
            // the same closing animation, as the system Back.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

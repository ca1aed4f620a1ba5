/*
 * Hosts SearchFragment and passes it the brand and category filter lists read from the launching
 * intent. It builds two Retrofit API interfaces, one from the Google API client and one from the
 * app's own API client. Back closes the screen with a fade.
 */
package ba.korpa.user.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;

import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.FilterPojo;
import ba.korpa.user.R;
import ba.korpa.user.ui.fragment.SearchFragment;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

    public static final String LOG_TAG = "SearchActivity";
    public FrameLayout fragmentContainer;
    public APIInterface googleApiInterface;

    /**
     * Filled from the intent before the fragment is created, because newInstance receives these
     * lists.
     */
    public ArrayList<FilterPojo.Data> brands = new ArrayList<>();
    public ArrayList<FilterPojo.Data> categories = new ArrayList<>();
    public APIInterface apiInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        initViews();

        // When a key is missing, its list stays empty.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("brands")) {
                brands.addAll(getIntent().getExtras().getParcelableArrayList("brands"));
            }

            if (getIntent().getExtras().containsKey("categories")) {
                categories.addAll(getIntent().getExtras().getParcelableArrayList("categories"));
            }
        }

        googleApiInterface = APIClient.getGoogleApiClient().create(APIInterface.class);
        apiInterface = APIClient.getApiClient().create(APIInterface.class);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                SearchActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // The fragment is added under SearchFragment.TAG, so it can later be found by that tag.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, SearchFragment.newInstance(brands, categories), SearchFragment.TAG).commit();
    }

    private void initViews() {
        fragmentContainer = findViewById(R.id.fragment_container);
    }

}

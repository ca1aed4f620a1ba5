/*
 * Shows a promotional banner on a collapsing-toolbar screen, taking it either from a parcelable
 * extra or from a view link whose second path segment is the banner id. onCreate binds the views
 * and reads the intent through handleIntent. If a banner was found, it loads the last saved
 * address and fetches the full banner with loadBannerInfo, and onNewIntent repeats that fetch on
 * the same screen. The response fills the header image, title and description, and each restaurant
 * tag embedded in the description becomes a name and a tappable image appended to the container.
 * The openedFromLink flag set by handleIntent decides whether back reopens the main screen or just
 * finishes.
 */
package ba.korpa.user.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Common.app.App;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.Address;
import ba.korpa.user.Models.PromoBannerPojo;
import ba.korpa.user.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class BannerInfoActivity extends BaseActivity {
    /**
     * Key of the parcelable PromoBannerPojo extra, read by handleIntent only when the intent is
     * not a view link.
     */
    public static final String BANNER_DATA = "banner_data";
    public static final String TAG = "BannerInfoActivity";

    public AppBarLayout appBar;

    public CollapsingToolbarLayout collapsingToolbar;

    public Toolbar toolbar;

    public ProgressBar progressBar;

    public AppCompatImageView imageView;

    public LinearLayout container;

    public AppCompatTextView titleView;

    public AppCompatTextView descriptionView;

    /**
     * After a link is parsed this holds only the id; a successful loadBannerInfo replaces it with
     * the full banner from the server.
     */
    public PromoBannerPojo banner;

    /**
     * Set by handleIntent after a link parses; the back callback reads it to choose between
     * restarting MainActivity and a plain finish.
     */
    public boolean openedFromLink = false;

    /**
     * Built from the session's last address; its coordinates are sent with the banner request, and
     * null ones are sent when it is null.
     */
    public Address address;

    public APIInterface apiInterface;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_banner_info);
        overridePendingTransition(R.anim.enter_screen, R.anim.exit_screen);

        initViews();

        apiInterface = APIClient.getApiClient().create(APIInterface.class);

        handleIntent(getIntent());

        // The banner is null when the extra is missing or the link had no numeric second segment.
        // openedFromLink is then false, so the back callback just finishes.
        if (banner == null) {
            getOnBackPressedDispatcher().onBackPressed();
            return;
        }

        address = Address.create(sessionManager.getLastAddress());

        setupToolbar();

        loadBannerInfo();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new banner is loaded in place of the shown one, whose tiles after the title and
        // description are removed first.
        setIntent(intent);
        handleIntent(intent);
        if (banner != null) {
            // The first two container children are taken to be the title and description views, so
            // removing from index 2 clears only the tiles of the previous load; with exactly two
            // children the count is 0 and nothing is removed.
            container.removeViews(2, container.getChildCount() - 2);
            loadBannerInfo();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        appBar = findViewById(R.id.appbar);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress_bar);
        imageView = findViewById(R.id.image);
        container = findViewById(R.id.container);
        titleView = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A link-opened screen goes back by starting MainActivity and closing every
                // activity of this task's affinity; a user who is not logged in is first marked
                // anonymous on the App instance.
                if (openedFromLink) {
                    //Provjeri jeli ima accounta, ako nema pusti ga bez logiranja
                    if (!sessionManager.isLoggedIn()) {
                        App.getInstance().isAnonymous = true;
                    }
                    startActivity(new Intent(BannerInfoActivity.this, MainActivity.class));
                    finishAffinity();
                } else {
                    finish();
                }

                // The exit animation runs on both paths.
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
    }

    public final void loadBannerInfo() {
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
            return;
        }

        // Both stay null when there is no saved address.
        String lat = null, lng = null;

        if (address != null) {
            lat = String.valueOf(address.getLat());
            lng = String.valueOf(address.getLng());
        }

        // The request carries the banner id, the coordinates and the session header; Retrofit on
        // Android runs these callbacks on the main thread, so the views can be touched directly.
        apiInterface.getBannerInfo(String.valueOf(banner.getId()), lat, lng, sessionManager.getHeader()).enqueue(new Callback<PromoBannerPojo>() {
            @Override
            public void onResponse(Call<PromoBannerPojo> call, Response<PromoBannerPojo> response) {
                // Any response hides the progress bar. A non-successful one takes the failure path.
                progressBar.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    try {
                        // The whole banner is replaced by the response. A null body throws inside
                        // the try and ends in onFailure, and the banner is kept.
                        banner = Objects.requireNonNull(response.body());

                        ImageLoader.load(imageView, String.format("%s%s", "https://media.example/uploads/", banner.getImage()));

                        titleView.setText(banner.getTitle());
                        // Every restaurant tag, from "[restoran " up to the nearest "[/restoran]"
                        // (non-greedy), is stripped from the text that goes into the description
                        // view.
                        String perfectString = banner.getDescription().replaceAll("\\[restoran (.*?)\\[/restoran]", "");

                        if (banner.getDescription().contains("[restoran")) {
                            String pattern = "\\[restoran (.*?)/restoran]";

                            // Create a Pattern object
                            Pattern tagPattern = Pattern.compile(pattern);

                            // Now create matcher object.
                            Matcher tagMatcher = tagPattern.matcher(banner.getDescription());
                            // Group 1 is everything between "[restoran " and "/restoran]". For
                            // [restoran id="12" slika="a.png"]Pizza[/restoran] the match is
                            // id="12" slika="a.png"]Pizza[ , from which the id pattern gives 12,
                            // the slika pattern gives a.png, and the text between the first ] and
                            // the next [ gives Pizza as the name.
                            while (tagMatcher.find()) {
                                String match = tagMatcher.group(1);

                                String patternID = "id=\"(.*?)\"";
                                Pattern idPattern = Pattern.compile(patternID);
                                Matcher idMatcher = idPattern.matcher(match);
                                String id = "";
                                if (idMatcher.find()) {
                                    id = idMatcher.group(1);
                                }

                                String patternSlika = "slika=\"(.*?)\"";
                                Pattern slikaPattern = Pattern.compile(patternSlika);
                                Matcher slikaMatcher = slikaPattern.matcher(match);
                                String slika = "";
                                if (slikaMatcher.find()) {
                                    slika = slikaMatcher.group(1);
                                }

                                String patternName = "](.*?)\\[";
                                Pattern namePattern = Pattern.compile(patternName);
                                Matcher nameMatcher = namePattern.matcher(match);
                                String name = "";
                                if (nameMatcher.find()) {
                                    name = nameMatcher.group(1);
                                }

                                // A tag without an id or an image adds no views at all; a missing
                                // name only leaves the title text empty.
                                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(slika)) {
                                    continue;
                                }

                                AppCompatTextView child = new AppCompatTextView(BannerInfoActivity.this);
                                child.setTextColor(ContextCompat.getColor(BannerInfoActivity.this, R.color.black));
                                child.setTextSize(18);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // These margins, like the 32 corner radius below, are raw pixels
                                // and are not scaled by screen density.
                                params.setMargins(20, 10, 20, 30);
                                child.setLayoutParams(params);
                                child.setTypeface(ResourcesCompat.getFont(BannerInfoActivity.this, R.font.gilroy_bold));
                                child.setText(name);
                                container.addView(child);

                                AppCompatImageView childImage = new AppCompatImageView(BannerInfoActivity.this);
                                childImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                imageParams.setMargins(0, 0, 0, 100);
                                childImage.setLayoutParams(imageParams);
                                GradientDrawable shape = new GradientDrawable();
                                shape.setShape(GradientDrawable.RECTANGLE);
                                shape.setCornerRadius(32f);
                                shape.setColor(Color.TRANSPARENT);
                                childImage.setBackground(shape);
                                // Clipping to the outline of the rounded background shape gives
                                // the image its rounded corners.
                                childImage.setClipToOutline(true);
                                ImageLoader.load(childImage, slika);

                                // The id is copied into an effectively final local so the click
                                // listener can capture it.
                                String finalId = id;
                                childImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The restaurant id reaches the menu screen only through
                                        // the static CONST.restaurant_id, set just before the
                                        // start; the intent carries no extra.
                                        CONST.restaurant_id = finalId;
                                        startActivity(new Intent(BannerInfoActivity.this, RestaurantMenuListActivity.class));
                                    }
                                });

                                container.addView(childImage);
                            }
                        }

                        // This loop strips trailing CRLF pairs. For "Hi\r\n\r\n", cutting at the
                        // last "\r\n" gives "Hi\r\n", trim makes that "Hi", and the loop ends.
                        while (perfectString.endsWith("\r\n")) {
                            perfectString = perfectString.substring(0, perfectString.lastIndexOf("\r\n")).trim();
                        }

                        descriptionView.setText(perfectString.trim());
                    } catch (Exception e) {
                        // Parsing and view errors take the same path as network failures: progress
                        // hidden, an error shown, exception recorded.
                        onFailure(call, e);
                    }
                } else {
                    // The HttpException wraps the response, so the recorded exception keeps its
                    // HTTP status.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<PromoBannerPojo> call, Throwable t) {
                // This path also handles non-successful responses and exceptions caught in
                // onResponse.
                progressBar.setVisibility(View.GONE);
                CommonFunctions.shortToast(BannerInfoActivity.this, getString(R.string.label_error));
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    public final void handleIntent(Intent intent) {
        if (intent != null) {
            // A VIEW action means the screen was opened from a link; any other intent is read for
            // the extra instead.
            if (intent.getAction() != null && Objects.equals(intent.getAction(), Intent.ACTION_VIEW)) {
                try {
                    // The banner id is the second path segment of the link
                    String promoId = intent.getData().getPathSegments().get(1);
                    banner = new PromoBannerPojo(Integer.parseInt(promoId));
                    openedFromLink = true;
                } catch (IndexOutOfBoundsException | NumberFormatException | NullPointerException e) {
                    CommonFunctions.shortToast(this, getString(R.string.label_wrong_url));
                    FirebaseCrashlytics.getInstance().log(String.format("data [%s]", intent.getData()));
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    // When the link fails to parse, banner and openedFromLink keep whatever values
                    // they had before.
                    return;
                }
            } else if (intent.getExtras() != null) {
                // The result is null when the extras lack this key.
                banner = intent.getExtras().getParcelable(BANNER_DATA);
            }
        }
    }

    public final void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Handle collapsing toolbar title on offset changed
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // A value of -1 means the range has not been read yet; it is cached on the first
            // callback.
            public int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset is 0 when the bar is fully expanded and minus the scroll range when
                // it is fully collapsed. With a range of 300, an offset of -300 shows the banner
                // title, while -120 blanks it to a space. At 0 the title is left unchanged.
                if (totalScrollRange + i == 0) {
                    collapsingToolbar.setTitle(banner.getTitle());
                } else if (i < 0) {
                    collapsingToolbar.setTitle(" ");
                }
            }
        });
    }
}

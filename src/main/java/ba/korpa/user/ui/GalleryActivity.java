/*
 * Shows one image full screen with a title in the toolbar. showGallery packs the image path and
 * title into the "IMAGE" and "ARTICLE_TITLE" extras, and onCreate reads them back, sets the title
 * and hands the path to ImageLoader. Back and the toolbar home button both close the screen with a
 * fade.
 */
package ba.korpa.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.ImageLoader;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.R;

/**
 * Displays a single image with the article title in the toolbar.
 */
public class GalleryActivity extends BaseActivity {

    public static final String TAG = "GalleryActivity";

    public Toolbar toolbar;
    public AppCompatImageView galleryImage;

    /**
     * Display the selected image.
     */
    public static void showGallery(Context context, String imagePath, String articleTitle) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("IMAGE", imagePath);
        intent.putExtra("ARTICLE_TITLE", articleTitle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        bindViews();

        // Without an intent there is nothing to show, so the back callback closes the screen and
        // the rest of setup is skipped.
        if (getIntent() == null) {
            getOnBackPressedDispatcher().onBackPressed();
            return;
        }

        String title = getIntent().getStringExtra("ARTICLE_TITLE");
        // A null or empty title leaves the toolbar blank.
        toolbar.setTitle(TextUtils.isEmpty(title) ? "" : title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String imageUrl = getIntent().getStringExtra("IMAGE");
        ImageLoader.load(galleryImage, imageUrl);

        // Track screen
        AnalyticsUtils.getInstance().sendScreenView("Slika");
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        galleryImage = findViewById(R.id.galleryImageIV);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                // Uses the same fade as on entry.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // The home button goes through the back callback, so it closes the screen the same way.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}

/*
 * Shows a four-slide intro pager with images, titles and descriptions, advances it every 3333 ms
 * from a Timer until the last slide, and tells the session manager the app has been opened. The
 * timer task, the back callback and the page listener all read or write currentPage, and
 * onPageSelected keeps it in step with whatever page is showing. The start button says skip on the
 * first slide, says start on the fourth and is hidden in between. Pressing it opens
 * LoginNewActivity and closes this screen.
 */
package ba.korpa.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.viewpager.widget.ViewPager;

import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.R;
import ba.korpa.user.ui.adapter.IntroSlideAdapter;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

public class OnBoardActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String LOG_TAG = "OnBoardActivity";
    public MaterialButton startButton;
    public ViewPager pager;
    public CircleIndicator indicator;
    /**
     * Index of the shown slide, shared by the auto-slide task, the back callback and
     * onPageSelected; it is written only on the UI thread, because the timer task posts its change
     * through runOnUiThread.
     */
    public int currentPage = 0;
    /**
     * Created in onCreate and cancelled in onDestroy, so no timer thread outlives the activity.
     */
    public Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_board);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        initViews();
        sessionManager.firstTimeOpen();

        // Slide images
        ArrayList<Integer> images = new ArrayList<>();
        // The image, title and description lists are matched by index and must all hold four
        // entries; onPageSelected hard-codes 3 as the last slide, so adding a slide means changing
        // that index too.
        images.add(R.drawable.stepp1);
        images.add(R.drawable.stepp2);
        images.add(R.drawable.stepp3);
        images.add(R.drawable.stepp4);

        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.intro_title_1));
        titles.add(getString(R.string.intro_title_2));
        titles.add(getString(R.string.intro_title_3));
        titles.add(getString(R.string.intro_title_4));

        ArrayList<String> descriptions = new ArrayList<>();
        descriptions.add(getString(R.string.intro_description_1));
        descriptions.add(getString(R.string.intro_description_2));
        descriptions.add(getString(R.string.intro_description_3));
        descriptions.add(getString(R.string.intro_description_4));

        IntroSlideAdapter adapter = new IntroSlideAdapter(this, images, titles, descriptions);
        pager.setAdapter(adapter);
        // The indicator takes its dot count from the pager's adapter, so the adapter is set on the
        // pager first.
        indicator.setViewPager(pager);
        pager.addOnPageChangeListener(this);

        /** Auto slide page from start to finish **/
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread; a tick is skipped while the adapter reports
                // isOnHold.
                if (pager.getAdapter() == null || adapter.isOnHold)
                    return;

                // ViewPager may only be changed on the UI thread, so the page change is posted
                // there.
                runOnUiThread(() -> {
                    // With four slides the pages go 0, 1, 2, 3, and on the tick after reaching 3
                    // the task cancels itself.
                    if (currentPage < pager.getAdapter().getCount() - 1) {
                        pager.setCurrentItem(++currentPage, true);
                    } else {
                        // This stops only this TimerTask; the Timer's own thread lives on until
                        // onDestroy calls timer.cancel().
                        cancel();
                    }
                });
            }
        };
        timer = new Timer();
        // The first slide change comes 3333 ms after creation, and later ones every 3333 ms.
        timer.schedule(timerTask, 3333, 3333);
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    private void initViews() {
        startButton = findViewById(R.id.start_btn);
        pager = findViewById(R.id.pager);
        indicator = findViewById(R.id.indicator);

        startButton.setOnClickListener(this);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back moves one slide left, for example from 2 to 1; onPageSelected then sets
                // currentPage to the same value again. On the first slide, back closes the screen.
                if (currentPage > 0) {
                    pager.setCurrentItem(--currentPage);
                } else {
                    finish();
                    OnBoardActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        currentPage = i;
        if (i == 0) {
            startButton.setText(getString(R.string.label_skip_intro));
            startButton.setVisibility(View.VISIBLE);
        } else if (i == 3) {
            startButton.setText(getString(R.string.label_start_using_app));
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_btn:
                Intent intent = new Intent(this, LoginNewActivity.class);
                intent.putExtra("", "skip");
                startActivity(intent);
                finish();
                break;
        }
    }

}

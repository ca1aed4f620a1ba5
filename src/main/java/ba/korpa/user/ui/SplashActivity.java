/*
 * Shows the splash screen full screen, starts its image drawable when that drawable is animatable,
 * and follows the Lottie animation's progress. Once progress passes 0.91, it opens the onboarding
 * screen on first launch or the main screen otherwise, then finishes the whole task stack.
 */
package ba.korpa.user.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.R;

import com.airbnb.lottie.LottieAnimationView;

public class SplashActivity extends BaseActivity {

    public static final String TAG = "SplashActivity";

    public ImageView splashImageView;
    public LottieAnimationView animationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; Android throws if it is
        // requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        initViews();
        Drawable drawable = splashImageView.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
        animationView.addAnimatorUpdateListener(animation ->
                onAnimationProgress(animation));
    }

    private void initViews() {
        splashImageView = findViewById(R.id.splash_img);
        animationView = findViewById(R.id.animation_view);
    }

    // Leaves the splash screen once the animation is almost finished
    public final void onAnimationProgress(ValueAnimator animation) {
        // The animated value is cast to float. For example, 0.95 starts the next screen, while 0.5
        // does nothing.
        if (animation != null && animation.getAnimatedValue() != null && (float) animation.getAnimatedValue() > 0.91f) {

            if (sessionManager.isFirstTimeOpen()) {

                Intent onboard = new Intent(SplashActivity.this,
                        OnBoardActivity.class);
                startActivity(onboard);
            }
            else{

                Intent intent = new Intent(SplashActivity.this,
                        MainActivity.class);
                startActivity(intent);
            }

            // Removing the listeners stops later frames, which are also above the threshold, from
            // starting the next screen a second time.
            animationView.removeAllUpdateListeners();
            // finishAffinity closes this activity and the ones below it in the task, so pressing
            // back does not return to the splash.
            finishAffinity();
        }
    }

}

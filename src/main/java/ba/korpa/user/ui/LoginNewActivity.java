/*
 * Start screen with two buttons: one opens the phone login screen on top of this one, and the
 * other enters the app as a guest and clears the task so only the main screen is left.
 */
package ba.korpa.user.ui;

import android.content.Intent;
import android.os.Bundle;

import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Common.app.App;
import ba.korpa.user.R;

import com.google.android.material.button.MaterialButton;

/**
 * Login entry: log in leads to the phone screen (LoginConfirmActivity); going on as a guest marks
 * the session anonymous, so MainActivity does not send a logged-out user back here.
 */
public class LoginNewActivity extends BaseActivity {
    public static final String TAG = "LoginNewActivity";
    public MaterialButton loginButton;
    public MaterialButton guestButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        loginButton = findViewById(R.id.login_btn);
        guestButton = findViewById(R.id.guest_btn);

        // This screen stays below the phone screen, so Back there returns here.
        loginButton.setOnClickListener(v -> startActivity(new Intent(this, LoginConfirmActivity.class)));

        guestButton.setOnClickListener(v -> {
            // Set before MainActivity starts, so the main screen already sees the guest flag when
            // it checks the session.
            App.getInstance().isAnonymous = true;
            startActivity(new Intent(this, MainActivity.class));
            // Finishing every activity of the task means Back on the main screen leaves the app
            // instead of returning here.
            finishAffinity();
        });
    }
}

/*
 * Runs a phone-based password reset in two steps: the user enters a five-character code and has it
 * checked by the server, then enters a new password that is posted with that code. The screen
 * shows one of two panels, and both share one button whose label decides what a click does. The
 * first code request is sent when the SMS retriever reports over EventBus that it has started;
 * after that the resend text can request another code once its countdown ends. An incoming
 * verification SMS fills the code boxes and clicks the button itself. The five code boxes move
 * focus forward as characters are typed and back as they are deleted.
 */
package ba.korpa.user.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.CommonFunctions;
import ba.korpa.user.Common.activities.BaseActivity;
import ba.korpa.user.Common.app.App;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.OnSmsRetrieverInitialized;
import ba.korpa.user.Models.OtpPojo;
import ba.korpa.user.Models.SMSMessage;
import ba.korpa.user.Models.SuccessPojo;
import ba.korpa.user.R;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends BaseActivity implements View.OnKeyListener, View.OnClickListener {
    public static final String TAG = "ForgotPasswordActivity";
    public Toolbar toolbar;
    /**
     * Each code box is expected to hold one character; the code sent to the server is boxes 1 to 5
     * joined in that order.
     */
    public AppCompatEditText newPasswordEdit, confirmPasswordEdit, otpBox1, otpBox2, otpBox3, otpBox4, otpBox5;
    public AppCompatTextView resendOtpText, phoneText;
    public LinearLayout resetLayout, otpLayout;
    public MaterialButton resetButton;
    /**
     * phoneNumber comes from the "PhoneNumber" extra and is shown with a "+" in front. smsCode is
     * overwritten by both the SMS handler and the forgot_password response.
     */
    public String phoneNumber, smsCode, newPassword;
    public APIInterface apiInterface;
    /**
     * Kept so a running countdown can be cancelled before a new one starts and when the screen is
     * destroyed, which stops its ticks from touching views afterwards.
     */
    public CountDownTimer resendTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        overridePendingTransition(R.anim.enter_screen, R.anim.exit_screen);
        bindViews();

        try {
            // EventBus throws if the same subscriber is registered twice, so registration is
            // guarded. Any failure is only logged, and the screen keeps going without SMS events.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Starts in the code step, which sets the button label that onClick reads to choose
        // verification.
        showOtpLayout();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Its result comes back as an OnSmsRetrieverInitialized event, and on success that event
        // sends the first code request.
        App.startSmsRetriever(this);

        phoneNumber = getIntent().getStringExtra("PhoneNumber");
        apiInterface = APIClient.getApiClient().create(APIInterface.class);
        phoneText.setText("+" + phoneNumber);

         otpBox1.addTextChangedListener(new GenericTextWatcher(otpBox1));
         otpBox2.addTextChangedListener(new GenericTextWatcher(otpBox2));
         otpBox3.addTextChangedListener(new GenericTextWatcher(otpBox3));
         otpBox4.addTextChangedListener(new GenericTextWatcher(otpBox4));
         otpBox5.addTextChangedListener(new GenericTextWatcher(otpBox5));
         // The key listener handles delete on a box that is already empty. The text watchers
         // cannot see that case, because the text does not change.
         otpBox1.setOnKeyListener(this);
         otpBox2.setOnKeyListener(this);
         otpBox3.setOnKeyListener(this);
         otpBox4.setOnKeyListener(this);
         otpBox5.setOnKeyListener(this);

        // Track screen
        AnalyticsUtils.getInstance().sendScreenView("Zaboravljena šifra");
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate and stops the countdown so no callbacks arrive
        // after destroy.
        EventBus.getDefault().unregister(this);
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * On a delete key in boxes 2 to 5 that are already empty, focus moves to the previous box. Box
     * 1 has no previous box and is ignored. Returning false lets the edit text still handle the
     * key itself.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            switch (v.getId()) {
                case R.id.forgot_otp2_edt:
                    if (((AppCompatEditText) v).length() == 0) {
                        this.otpBox1.requestFocus();
                    }
                    break;
                case R.id.forgot_otp3_edt:
                    if (((AppCompatEditText) v).length() == 0) {
                        this.otpBox2.requestFocus();
                    }
                    break;
                case R.id.forgot_otp4_edt:
                    if (((AppCompatEditText) v).length() == 0) {
                        this.otpBox3.requestFocus();
                    }
                    break;
                case R.id.forgot_otp5_edt:
                    if (((AppCompatEditText) v).length() == 0) {
                        this.otpBox4.requestFocus();
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * One instance is attached to each code box, and the stored view tells afterTextChanged which
     * box changed.
     */
    public class GenericTextWatcher implements TextWatcher {
        public View view;

        public GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Unused
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Unused
        }

        /**
         * A length of 1 moves focus to the next box and a length of 0 moves it to the previous
         * one. Box 1 only moves forward and box 5 only moves back. For example, typing "7" into
         * box 2 focuses box 3, and clearing box 3 focuses box 2.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            switch (this.view.getId()) {
                case R.id.forgot_otp1_edt:
                    if (text.length() == 1) {
                        otpBox2.requestFocus();
                    }
                    break;
                case R.id.forgot_otp2_edt:
                    if (text.length() == 1) {
                        otpBox3.requestFocus();
                    } else if (text.length() == 0) {
                        otpBox1.requestFocus();
                    }
                    break;
                case R.id.forgot_otp3_edt:
                    if (text.length() == 1) {
                        otpBox4.requestFocus();
                    } else if (text.length() == 0) {
                        otpBox2.requestFocus();
                    }
                    break;
                case R.id.forgot_otp4_edt:
                    if (text.length() == 1) {
                        otpBox5.requestFocus();
                    } else if (text.length() == 0) {
                        otpBox3.requestFocus();
                    }
                    break;
                case R.id.forgot_otp5_edt:
                    if (text.length() == 0) {
                        otpBox4.requestFocus();
                    }
                    break;
            }
        }
    }

    /**
     * Must run before onCreate touches any view field, because every field used later is assigned
     * here.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        newPasswordEdit = findViewById(R.id.edt_new_pwd);
        confirmPasswordEdit = findViewById(R.id.edt_cnfm_pwd);
        resetButton = findViewById(R.id.txt_reset);
        resetLayout = findViewById(R.id.lay_reset);
        phoneText = findViewById(R.id.txt_mob_otp_verify);
        otpBox1 = findViewById(R.id.forgot_otp1_edt);
        otpBox2 = findViewById(R.id.forgot_otp2_edt);
        otpBox3 = findViewById(R.id.forgot_otp3_edt);
        otpBox4 = findViewById(R.id.forgot_otp4_edt);
        otpBox5 = findViewById(R.id.forgot_otp5_edt);
        resendOtpText = findViewById(R.id.resend_otp_txt);
        otpLayout = findViewById(R.id.lay_otp);

        resetButton.setOnClickListener(this);
        resendOtpText.setOnClickListener(this);

        // System back and the toolbar home button both land here. In the password step, back
        // returns to the code step rather than leaving the screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (resetLayout.getVisibility() == View.VISIBLE) {
                    showOtpLayout();
                } else {
                    finish();
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The label of the clicked view picks the action, so both the button and the resend text
        // behave differently depending on the current step or countdown.
        switch (view.getId()) {
            case R.id.resend_otp_txt:
                // While the countdown runs, the text shows the resend-code label plus seconds, so
                // clicks are ignored until onFinish restores the plain resend label.
                if (resendOtpText.getText().toString().equals(getString(R.string.label_resend_otp))) {
                    sendForgotPasswordOtp();
                }
                break;
            case R.id.txt_reset:
                if (resetButton.getText().toString().equalsIgnoreCase(getString(R.string.label_reset))) {
                    if (validatePasswords()) {
                        String otpOne = this.otpBox1.getText().toString();
                        String otpTwo = this.otpBox2.getText().toString();
                        String otpThree = this.otpBox3.getText().toString();
                        String otpFour = this.otpBox4.getText().toString();
                        String otpFive = this.otpBox5.getText().toString();
                        newPassword = newPasswordEdit.getText().toString();

                        HashMap<String, String> params = new HashMap<>();
                        params.put(CONST.Params.phone, phoneNumber);
                        params.put(CONST.Params.password, newPassword);
                        // For example, boxes holding 1, 2, 3, 4 and 5 send "12345", together with
                        // the phone and the new password, under the reset_password type.
                        params.put(CONST.Params.otp, otpOne + otpTwo + otpThree + otpFour + otpFive);

                        jsonRequestOtp("reset_password", params);
                    }
                } else if (resetButton.getText().toString().equalsIgnoreCase(getString(R.string.label_confirm_otp))) {
                    // With the confirm label the click verifies the code; success switches to the
                    // password step through showResetLayout.
                    jsonVerifyOtp();
                }
                break;
        }
    }

    /**
     * Counts down 10 seconds in one-second ticks. The counter lives in a one-element array so the
     * anonymous timer can decrement it. Each tick greys the text and shows the resend-code label
     * with the count, for example "… 10", then "… 9". onFinish restores the main color and the
     * plain resend label, which re-enables resend in onClick.
     */
    public final void startResendCountdown() {
        int[] seconds = {10};
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        resendOtpText.setText(getString(R.string.label_resend_otp));
        // 10 seconds × 1000 gives a 10000 ms total and a 1000 ms interval.
        resendTimer = new CountDownTimer((long) seconds[0] * 1000, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendOtpText.setTextColor(getResources().getColor(R.color.grey));
                resendOtpText.setText(getString(R.string.label_resend_code) + " " + String.valueOf(seconds[0]));
                seconds[0]--;
            }

            @Override
            public void onFinish() {
                resendOtpText.setTextColor(getResources().getColor(R.color.main_color));
                resendOtpText.setText(getString(R.string.label_resend_otp));
            }
        }.start();
    }

    /**
     * The checks run in order and the first failure shows its toast and returns false: new
     * password empty, confirmation empty, confirmation shorter than 8 characters, then the two not
     * equal. Because they must match, the new password has the same length as the confirmation.
     * For example, "abc123" fails on length, and "abc12345" entered twice passes.
     */
    public final boolean validatePasswords() {
        if (newPasswordEdit.getText().toString().isEmpty()) {
            CommonFunctions.shortToast(this, getString(R.string.label_enter_new_password));
            return false;
        }
        if (confirmPasswordEdit.getText().toString().isEmpty()) {
            CommonFunctions.shortToast(this, getString(R.string.label_enter_confirm_password));
            return false;
        }
        if (confirmPasswordEdit.getText().toString().length() < 8) {
            CommonFunctions.shortToast(this, getString(R.string.message_warning_minimum_length));
            return false;
        }
        if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
            CommonFunctions.shortToast(this, getString(R.string.message_warning_password_mismatch));
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Routes the toolbar home button through the back callback so it follows the same
        // step-aware behavior.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    public final void showOtpLayout() {
        resetLayout.setVisibility(View.GONE);
        otpLayout.setVisibility(View.VISIBLE);
        // The button label set here is what onClick compares against, so changing panels also
        // changes the button's action.
        resetButton.setText(getString(R.string.label_confirm_otp));
    }

    public final void showResetLayout() {
        otpLayout.setVisibility(View.GONE);
        resetLayout.setVisibility(View.VISIBLE);
        // Switching to this label makes the next button click validate the passwords and post
        // reset_password.
        resetButton.setText(getString(R.string.label_reset));
    }

    @Subscribe
    public void onSmsRetrieverInitialized(OnSmsRetrieverInitialized message) {
        // The first code request is sent only when the retriever started successfully.
        if (message.isSuccessful) {
            sendForgotPasswordOtp();
        }
    }

    /**
     * Fills the OTP boxes from a received verification SMS and submits the code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSMSRecieved(SMSMessage message) {
        // Only TYPE_VERIFICATION messages are used. The first five characters go into boxes 1 to 5
        // in order, and each setText fires that box's watcher, which moves focus. performClick
        // then runs onClick with the current label, which in the code step verifies the code.
        smsCode = message.getCodeFromSMS();
        char[] codeStringArray = smsCode.toCharArray();
        if (message.type.equalsIgnoreCase("TYPE_VERIFICATION") && codeStringArray != null && codeStringArray.length > 0) {
            this.otpBox1.setText(codeStringArray[0] + "");
            this.otpBox2.setText(codeStringArray[1] + "");
            this.otpBox3.setText(codeStringArray[2] + "");
            this.otpBox4.setText(codeStringArray[3] + "");
            this.otpBox5.setText(codeStringArray[4] + "");
            resetButton.performClick();
        }
    }

    /**
     * Sends only the phone number. The forgot_password type tells jsonRequestOtp's callback to
     * start the resend countdown on success.
     */
    public final void sendForgotPasswordOtp() {
        HashMap<String, String> params = new HashMap<>();
        params.put(CONST.Params.phone, phoneNumber);
        jsonRequestOtp("forgot_password", params);
    }

    /**
     * <p>JSON request to generate otp or reset the password</p>
     */
    public void jsonRequestOtp(String type, HashMap<String, String> params) {
        // Without a network the request is not sent, and the user only sees a toast.
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
            return;
        }

        // The same type string picks the request kind in sendOtp and, inside the callback, what a
        // successful response does. Retrofit on Android delivers these callbacks on the main
        // thread, so they can update views directly.
        Call<OtpPojo> call = apiInterface.sendOtp(type, params);
        call.enqueue(new Callback<OtpPojo>() {
            @Override
            public void onResponse(Call<OtpPojo> call, Response<OtpPojo> response) {
                if (response.code() == 200) {
                    try {
                        OtpPojo otpPojo = response.body();
                        if (otpPojo.getStatus()) {
                            if (type.equalsIgnoreCase("forgot_password")) {
                                // A new code restarts the 10-second resend lock, and the code the
                                // server returns is kept in smsCode.
                                startResendCountdown();
                                smsCode = otpPojo.getOtp();
                            } else if (type.equalsIgnoreCase("reset_password")) {
                                CommonFunctions.shortToast(getApplicationContext(), getString(R.string.label_password_reset));
                                // A successful reset shows a toast and closes the screen.
                                finish();
                            }
                        } else {
                            // A false status shows the server's own message and keeps the user on
                            // the current step.
                            CommonFunctions.shortToast(getApplicationContext(), otpPojo.getMessage());
                        }
                    } catch (Exception e) {
                        // Errors while reading the body, such as a null body, go through
                        // onFailure, which shows an error.
                        onFailure(call, e);
                    }
                } else if (response.code() == 401) {
                    // A 401 logs the user out. Other non-200 codes are ignored without any
                    // message.
                    sessionManager.logoutUser();
                }
            }

            @Override
            public void onFailure(Call<OtpPojo> call, Throwable t) {
                // Log error here since request failed
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
                // Both network failures and body-reading errors passed in from onResponse end here
                // with a generic error toast.
                CommonFunctions.shortToast(getApplicationContext(), getString(R.string.label_error));
            }
        });
    }

    /**
     * Sends the phone and the joined code from the five boxes. A true status moves to the password
     * step, a false one shows the server message, and a 401 logs out. Failures are logged but show
     * no toast.
     */
    public void jsonVerifyOtp() {
        if (!CommonFunctions.isNetworkAvailable(this)) {
            CommonFunctions.shortToast(this, getString(R.string.message_no_internet_connection));
            return;
        }

        String otpOne = this.otpBox1.getText().toString();
        String otpTwo = this.otpBox2.getText().toString();
        String otpThree = this.otpBox3.getText().toString();
        String otpFour = this.otpBox4.getText().toString();
        String otpFive = this.otpBox5.getText().toString();

        Call<SuccessPojo> call = apiInterface.verifyOtp(phoneNumber, otpOne + otpTwo + otpThree + otpFour + otpFive);
        call.enqueue(new Callback<SuccessPojo>() {
            @Override
            public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                if (response.code() == 200) {
                    try {
                        SuccessPojo otpPojo = response.body();
                        if (otpPojo.getStatus()) {
                            showResetLayout();
                        } else {
                            CommonFunctions.shortToast(getApplicationContext(), otpPojo.getMessage());
                        }
                    } catch (Exception e) {
                        // Errors while reading the body, such as a null body, are handed to
                        // onFailure, which logs them.
                        onFailure(call, e);
                    }
                } else if (response.code() == 401) {
                    sessionManager.logoutUser();
                }
            }

            @Override
            public void onFailure(Call<SuccessPojo> call, Throwable t) {
                // Log error here since request failed
                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }
}

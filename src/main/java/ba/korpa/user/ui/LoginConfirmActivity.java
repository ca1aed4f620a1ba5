/*
 * Runs a phone-number sign-in and sign-up screen as four panels, only one visible at a time: phone
 * entry, password for an existing account, five OTP boxes for a new number, and a new-account
 * password with policy consent. Panel visibility is the screen's only step state, and the single
 * next button goes through submitForm, which acts on whichever panel is showing. The server answer
 * to requestOTP picks the path: is_new_user "0" leads to password and login; any other value leads
 * to OTP, verifyOTP, the sign-up panel and register. A successful login or register stores the
 * session through saveLoginSession and replaces the whole task with MainActivity. An SMS event can
 * fill the OTP boxes and press next by itself.
 */
package ba.korpa.user.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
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
import ba.korpa.user.Models.LoginPojo;
import ba.korpa.user.Models.OtpPojo;
import ba.korpa.user.Models.SMSMessage;
import ba.korpa.user.Models.SuccessPojo;
import ba.korpa.user.R;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the next, forgot-password, resend, policy and terms views,
 * and as the key listener that moves focus back through the OTP boxes on backspace.
 */
public class LoginConfirmActivity extends BaseActivity implements View.OnKeyListener, View.OnClickListener {
    public static final String CLASS_TAG = LoginConfirmActivity.class.getSimpleName();

    // toolbar
    public Toolbar toolbar;
    // mobile number layout
    public AppCompatEditText mobileEdit;
    public LinearLayout mobileLayout;
    // password layout
    public AppCompatEditText passwordEdit;
    public LinearLayout passwordLayout;
    // otp layout
    public AppCompatTextView mobOtpVerifyText;
    public AppCompatEditText otpDigit1Edit;
    public AppCompatEditText otpDigit2Edit;
    public AppCompatEditText otpDigit3Edit;
    public AppCompatEditText otpDigit4Edit;
    public AppCompatEditText otpDigit5Edit;
    public AppCompatTextView resendOtpText;
    public LinearLayout otpLayout;
    // signup password layout
    public AppCompatEditText signUpPasswordEdit;
    public CheckBox policyCheckBox;
    public AppCompatTextView policyText;
    public AppCompatTextView termsText;
    // progress
    public ProgressBar progressBar;
    // button
    public MaterialButton nextButton;
    public AppCompatTextView forgotPasswordText;
    // sign-up layout
    public LinearLayout signUpPasswordLayout;
    // api
    public APIInterface apiService;
    // data
    public String phoneNumber;
    /**
     * Shared by login and register, and passed on to the stored session by saveLoginSession.
     */
    public String password;
    public String email;
    /**
     * Holds the server's is_new_user flag from the last successful requestOTP.
     */
    public String isNewUser;
    public String smsCode;
    // resend otp timer
    public CountDownTimer resendTimer;
    /**
     * Kept in a field so that showPhoneLayout can remove the watcher from its last call before
     * adding a new one.
     */
    public TextWatcher mobileWatcher;

    /**
     * Blocks resending for 10 seconds. While it runs, resendOtpText is grey and shows the
     * resend-code label followed by a count. When it finishes, the text goes back to exactly
     * label_resend_otp, which is the value onClick compares against before it allows another
     * requestOTP.
     */
    private void startResendTimer() {

        int timerInterval = 1000;  // 1 second
        int timerDuration = 10;  // 10 seconds
        // A one-element array, because the anonymous timer can only capture an effectively final
        // local and still needs to decrement the count. It starts at 10 and drops by one on each
        // tick.
        int[] timeLeft = {timerDuration};

        // Cancels any running timer first, so two countdowns never write to the same text view
        // after a resend.
        if (resendTimer != null) {

            resendTimer.cancel();
        }

        resendOtpText.setText(getString(R.string.label_resend_otp));

        // The duration is in milliseconds, so 10 * 1000L gives 10000 ms, and ticks come every 1000
        // ms.
        resendTimer = new CountDownTimer(timerDuration * 1000L, timerInterval) {

            public void onTick(long millisUntilFinished) {

                resendOtpText.setTextColor(getResources().getColor(R.color.grey));
                resendOtpText.setText(getString(R.string.label_resend_code) + " " + String.valueOf(timeLeft[0]));

                timeLeft[0]--;
            }

            public void onFinish() {

                resendOtpText.setTextColor(getResources().getColor(R.color.main_color));
                resendOtpText.setText(getString(R.string.label_resend_otp));
            }

        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_confirm);

        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);

        // Must run before setSupportActionBar, because that call needs the toolbar field that
        // bindViews fills.
        bindViews();
        // Keeps the soft keyboard open, since every panel starts with a text field taking focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Always starts on the phone panel, whatever state the views were inflated in.
        showPhoneLayout();

        // Runs before any OTP is requested, so a code that arrives as a message can reach
        // onSMSRecieved.
        App.startSmsRetriever(LoginConfirmActivity.this);
        apiService = APIClient.getApiClient().create(APIInterface.class);

        try {

            // The push token arrives asynchronously. It is stored only when the task succeeds and
            // the token is not empty, and login and register later read it back from
            // sessionManager as device_token.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {

                if (task.isSuccessful()) {

                    String deviceToken = task.getResult();

                    if (!TextUtils.isEmpty(deviceToken)) {

                        sessionManager.saveDeviceToken(deviceToken);
                    }

                } else {

                    Log.e(CLASS_TAG, String.valueOf(task.getException()));
                }
            });

        } catch (Throwable e) {

            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // for OTP
        otpDigit1Edit.addTextChangedListener(new GenericTextWatcher(otpDigit1Edit));
        otpDigit2Edit.addTextChangedListener(new GenericTextWatcher(otpDigit2Edit));
        otpDigit3Edit.addTextChangedListener(new GenericTextWatcher(otpDigit3Edit));
        otpDigit4Edit.addTextChangedListener(new GenericTextWatcher(otpDigit4Edit));
        otpDigit5Edit.addTextChangedListener(new GenericTextWatcher(otpDigit5Edit));

        // The key listener covers backspace on a box that is already empty. No text changes then,
        // so the watchers never fire.
        otpDigit1Edit.setOnKeyListener(this);
        otpDigit2Edit.setOnKeyListener(this);
        otpDigit3Edit.setOnKeyListener(this);
        otpDigit4Edit.setOnKeyListener(this);
        otpDigit5Edit.setOnKeyListener(this);

        // Pre-fills "+" and the area code, and puts the cursor at the end so the user's typing is
        // appended after the prefix.
        mobileEdit.setText("+" + CONST.phoneAreaCode);
        mobileEdit.setSelection(mobileEdit.length());

        // *** Analytics ***

        AnalyticsUtils.getInstance().sendScreenView("Prijava/Registracija");
    }

    @Override
    public void onDestroy() {
        // Stops pending ticks, which would otherwise keep updating resendOtpText after the
        // activity is gone.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Sends the toolbar up arrow through the dispatcher, so it gets the same panel-by-panel
        // back handling registered in bindViews.
        if (item.getItemId() == android.R.id.home) {

            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.next_btn:

                submitForm();
                break;

            case R.id.txt_forgot_password:

                Intent forgotPasswordIntent = new Intent(LoginConfirmActivity.this, ForgotPasswordActivity.class);
                // Passes the current phoneNumber field, which is null if the phone panel has never
                // been submitted.
                forgotPasswordIntent.putExtra("PhoneNumber", phoneNumber);
                startActivity(forgotPasswordIntent);
                break;

            case R.id.resend_otp_txt:

                // A resend is allowed only while the text equals the plain resend label. During
                // the countdown the text has a number added, so taps do nothing.
                if (resendOtpText.getText().toString()
                        .equals(getString(R.string.label_resend_otp))) {

                    requestOTP();
                }

                break;

            case R.id.policy_txt:

                // Opens the stored privacy-policy address in whatever app handles ACTION_VIEW for
                // it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sessionManager.getPrivacyPolicyUrl())));
                break;

            case R.id.terms_txt:

                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(sessionManager.getUrl("https://store.example/uslovi-koristenja"))));
                break;
        }
    }

    private void bindViews() {

        toolbar = findViewById(R.id.toolbar);
        mobileEdit = findViewById(R.id.edt_mobile);
        mobileLayout = findViewById(R.id.lay_mobile);
        passwordEdit = findViewById(R.id.edt_password);
        passwordLayout = findViewById(R.id.lay_password);
        mobOtpVerifyText = findViewById(R.id.txt_mob_otp_verify);
        otpDigit1Edit = findViewById(R.id.forgot_otp1_edt);
        otpDigit2Edit = findViewById(R.id.forgot_otp2_edt);
        otpDigit3Edit = findViewById(R.id.forgot_otp3_edt);
        otpDigit4Edit = findViewById(R.id.forgot_otp4_edt);
        otpDigit5Edit = findViewById(R.id.forgot_otp5_edt);
        resendOtpText = findViewById(R.id.resend_otp_txt);
        otpLayout = findViewById(R.id.lay_otp);
        signUpPasswordEdit = findViewById(R.id.edt_signup_password);
        policyCheckBox = findViewById(R.id.policy_checkbox);
        policyText = findViewById(R.id.policy_txt);
        termsText = findViewById(R.id.terms_txt);
        progressBar = findViewById(R.id.progressBar);
        nextButton = findViewById(R.id.next_btn);
        forgotPasswordText = findViewById(R.id.txt_forgot_password);
        signUpPasswordLayout = findViewById(R.id.lay_sign_up_password);

        nextButton.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        resendOtpText.setOnClickListener(this);
        policyText.setOnClickListener(this);
        termsText.setOnClickListener(this);

        // With the callback enabled, system back is decided here. On the phone panel the screen
        // closes. On any other panel it returns straight to the phone panel rather than the step
        // before; for example, back from the sign-up panel skips the OTP panel.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (mobileLayout.getVisibility() == View.VISIBLE) {
                    finish();
                    overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                } else {
                    showPhoneLayout();
                }
            }
        });
    }

    public final void saveLoginSession(LoginPojo loginPojo) {

        // Formats the wallet amount once and uses the same string for both createLoginSession and
        // setWalletAmount.
        String walletAmount = CommonFunctions.decimalFormat(loginPojo.getWalletamount());

        // The password argument is the field entered on this screen, not a value from the server
        // response.
        sessionManager.createLoginSession(
                loginPojo.getAuthid(),
                loginPojo.getAuthtoken(),
                loginPojo.getUserName(),
                loginPojo.getEmail(),
                loginPojo.getPhone(),
                loginPojo.getProfileImage(),
                password,
                walletAmount,
                loginPojo.getReferralcode(),
                String.valueOf(loginPojo.getIsrefentered()),
                String.valueOf(loginPojo.getDiscount())
        );

        // These setters store values that were also just passed to createLoginSession, as typed
        // values rather than the strings built above.
        sessionManager.setWalletAmount(walletAmount);
        sessionManager.setIsRefCodeEntered(loginPojo.getIsrefentered());
        sessionManager.setDiscount(loginPojo.getDiscount());
        sessionManager.setReferralCode(loginPojo.getReferralcode());
        sessionManager.setLastVersionCode(94);
    }

    public final void showPhoneLayout() {

        signUpPasswordLayout.setVisibility(View.GONE);
        otpLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        mobileLayout.setVisibility(View.VISIBLE);
        // Focus goes to the phone field so the always-visible keyboard types into it.
        mobileEdit.requestFocus();

        // The watcher of an earlier call is replaced, not added to.
        mobileEdit.removeTextChangedListener(mobileWatcher);
        mobileEdit.addTextChangedListener(mobileWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // not required
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Keeps the field from ever being empty. Clearing everything puts "+" back and
                // moves the cursor after it. The nested setText runs this callback again with
                // length 1, so there is no loop.
                if (s.length() == 0) {

                    mobileEdit.setText("+");
                    mobileEdit.setSelection(mobileEdit.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // not required
            }
        });
    }

    public final void submitForm() {

        // The branches follow panel visibility. Only one panel is visible at a time, so exactly
        // one action runs, and nothing runs if validation fails.
        if (mobileLayout.getVisibility() == View.VISIBLE) {

            if (validatePhone()) {

                // Stores the formatted number rather than the raw text, so every later request
                // sends the same value.
                phoneNumber = CommonFunctions.formatPhoneNumber(mobileEdit.getText().toString());
                requestOTP();
            }

        } else if (passwordLayout.getVisibility() == View.VISIBLE) {

            if (validatePassword()) {

                // The trim happens only here, after validatePassword has checked the untrimmed
                // length.
                password = passwordEdit.getText().toString().trim();
                login();
            }

        } else if (otpLayout.getVisibility() == View.VISIBLE) {

            if (validateOtp()) {

                verifyOTP();
            }

        } else if (signUpPasswordLayout.getVisibility() == View.VISIBLE) {

            if (validateSignUpPassword() && validatePolicy()) {

                password = signUpPasswordEdit.getText().toString().trim();
                // Registration always sends an empty email, because this screen has no email
                // field.
                email = "";
                register();
            }
        }
    }

    public final boolean validatePhone() {

        // Counts the raw text, including the leading "+". For example, "+1234567890" (11
        // characters) passes and "+123456789" (10) fails.
        if (mobileEdit.getText().toString().isEmpty()
                || mobileEdit.getText().toString().length() < 11) {

            CommonFunctions.shortToast(LoginConfirmActivity.this,
                    getString(R.string.message_enter_valid_phone_number));
            return false;
        }

        return true;
    }

    public final void showOtpLayout() {

        signUpPasswordLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        mobileLayout.setVisibility(View.GONE);
        otpLayout.setVisibility(View.VISIBLE);
        // Focus starts at the first box, so the watcher chain can move it forward digit by digit.
        otpDigit1Edit.requestFocus();
    }

    public final boolean validateOtp() {

        String otpDigit1 = otpDigit1Edit.getText().toString();
        String otpDigit2 = otpDigit2Edit.getText().toString();
        String otpDigit3 = otpDigit3Edit.getText().toString();
        String otpDigit4 = otpDigit4Edit.getText().toString();
        String otpDigit5 = otpDigit5Edit.getText().toString();

        // Only checks that each of the five boxes is non-empty. The content itself is left for the
        // server to judge in verifyOTP.
        if (otpDigit1.isEmpty() || otpDigit2.isEmpty() || otpDigit3.isEmpty()
                || otpDigit4.isEmpty() || otpDigit5.isEmpty()) {

            CommonFunctions.shortToast(LoginConfirmActivity.this,
                    getString(R.string.label_enter_valid_otp));
            return false;
        }

        return true;
    }

    // method to go to Password Layout
    public final void showPasswordLayout() {

        signUpPasswordLayout.setVisibility(View.GONE);
        otpLayout.setVisibility(View.GONE);
        mobileLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.VISIBLE);
        passwordEdit.requestFocus();
    }

    public final boolean validatePassword() {

        // Requires at least 4 characters before trimming, so four spaces pass here and trim to an
        // empty password in submitForm.
        if (passwordEdit.getText().toString().isEmpty() || passwordEdit.getText().toString().
                length() < 4) {

            CommonFunctions.shortToast(LoginConfirmActivity.this,
                    getString(R.string.message_warning_incorrect_password));
            return false;
        }

        return true;
    }

    public final boolean validatePolicy() {

        // Registration cannot proceed until the policy box is ticked. submitForm checks the
        // password rule first, and this runs only if that passed.
        if (!policyCheckBox.isChecked()) {

            CommonFunctions.shortToast(LoginConfirmActivity.this,
                    getString(R.string.message_accept_policy));

            return false;
        }

        return true;
    }

    public final void showSignUpLayout() {

        otpLayout.setVisibility(View.GONE);
        mobileLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        signUpPasswordLayout.setVisibility(View.VISIBLE);
        signUpPasswordEdit.requestFocus();
    }

    public final boolean validateSignUpPassword() {

        // Same 4-character untrimmed rule as validatePassword, applied to the sign-up field.
        if (signUpPasswordEdit.getText().toString().isEmpty() || signUpPasswordEdit.getText().
                toString().length() < 4) {

            CommonFunctions.shortToast(LoginConfirmActivity.this,
                    getString(R.string.message_warning_incorrect_password));
            return false;
        }

        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Backspace on an empty box moves focus to the previous box. Box 1 has no case because
        // nothing comes before it.
        if (keyCode == KeyEvent.KEYCODE_DEL) {

            switch (v.getId()) {

                case R.id.forgot_otp2_edt:

                    if (((EditText) v).length() == 0) {

                        otpDigit1Edit.requestFocus();
                    }

                    break;

                case R.id.forgot_otp3_edt:

                    if (((EditText) v).length() == 0) {

                        otpDigit2Edit.requestFocus();
                    }

                    break;

                case R.id.forgot_otp4_edt:

                    if (((EditText) v).length() == 0) {

                        otpDigit3Edit.requestFocus();
                    }

                    break;

                case R.id.forgot_otp5_edt:

                    if (((EditText) v).length() == 0) {

                        otpDigit4Edit.requestFocus();
                    }

                    break;
            }
        }

        // Returning false leaves the key to normal handling, so backspace in a non-empty box still
        // deletes the digit, and its watcher then handles the focus change.
        return false;
    }

    /**
     * Runs on the main thread, so it can write to the OTP views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSMSRecieved(SMSMessage message) {

        smsCode = message.getCodeFromSMS();
        char[] smsCharArray = smsCode.toCharArray();

        // Only registration-type messages fill the boxes. Other types are read but otherwise
        // ignored.
        if (message.type.equalsIgnoreCase("TYPE_REGISTRATION")) {

            if (smsCharArray != null && smsCharArray.length > 0) {

                // Puts one character in each box, in order. For a code "12345", box 1 gets "1" and
                // box 5 gets "5". Each setText also fires that box's watcher and moves focus.
                otpDigit1Edit.setText(smsCharArray[0] + "");
                otpDigit2Edit.setText(smsCharArray[1] + "");
                otpDigit3Edit.setText(smsCharArray[2] + "");
                otpDigit4Edit.setText(smsCharArray[3] + "");
                otpDigit5Edit.setText(smsCharArray[4] + "");

                // The simulated click goes through onClick and submitForm, so it verifies only if
                // the OTP panel is the visible one.
                nextButton.performClick();
            }
        }
    }

    /**
     * One watcher per OTP box. It remembers the box it was created with and picks the focus target
     * from that box's id: one character moves to the next box, empty moves to the previous one.
     * For example, typing 7 into box 3 moves focus to box 4, and clearing box 3 moves it to box 2.
     */
    public class GenericTextWatcher implements TextWatcher {

        public View view;

        public GenericTextWatcher(View view) {

            this.view = view;
        }

        public void afterTextChanged(Editable editable) {

            String text = editable.toString();

            switch (view.getId()) {

                case R.id.forgot_otp1_edt:

                    // Box 1 only moves forward, since there is no earlier box.
                    if (text.length() == 1) {

                        otpDigit2Edit.requestFocus();
                    }

                    break;

                case R.id.forgot_otp2_edt:

                    if (text.length() == 1) {

                        otpDigit3Edit.requestFocus();

                    } else if (text.length() == 0) {

                        otpDigit1Edit.requestFocus();
                    }

                    break;

                case R.id.forgot_otp3_edt:

                    if (text.length() == 1) {

                        otpDigit4Edit.requestFocus();

                    } else if (text.length() == 0) {

                        otpDigit2Edit.requestFocus();
                    }

                    break;

                case R.id.forgot_otp4_edt:

                    if (text.length() == 1) {

                        otpDigit5Edit.requestFocus();

                    } else if (text.length() == 0) {

                        otpDigit3Edit.requestFocus();
                    }

                    break;

                case R.id.forgot_otp5_edt:

                    // Box 5 only moves back. A digit typed here keeps focus, so next is pressed
                    // from the last box.
                    if (text.length() == 0) {

                        otpDigit4Edit.requestFocus();
                    }

                    break;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // not required
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // not required
        }
    }

    public void requestOTP() {

        // No request and no progress bar without a network. The user only gets a toast.
        if (!CommonFunctions.isNetworkAvailable(LoginConfirmActivity.this)) {

            CommonFunctions.shortToast(LoginConfirmActivity.this,
                    getString(R.string.message_no_internet_connection));
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        // The only parameter is the phone number. The answer decides between the existing-user and
        // new-user paths.
        params.put(CONST.Params.phone, phoneNumber);

        Call<OtpPojo> call = apiService.sendOtp("send_otp", params);

        call.enqueue(new Callback<OtpPojo>() {
            @Override
            public void onResponse(@NonNull Call<OtpPojo> call, @NonNull Response<OtpPojo> response) {

                progressBar.setVisibility(View.GONE);

                // Only a 200 is parsed. A 401 logs the user out, and any other code only hides the
                // progress bar.
                if (response.code() == 200) {

                    try {

                        OtpPojo otpPojo = response.body();

                        if (otpPojo.getStatus()) {

                            isNewUser = otpPojo.getIs_new_user();

                            // Only the exact string "0" counts as an existing account. Any other
                            // value, including null, leads to the OTP path and starts the resend
                            // countdown.
                            if ("0".equals(isNewUser)) {

                                showPasswordLayout();

                            } else {

                                showOtpLayout();
                                startResendTimer();

                                // Leaves the sent-to text alone if it already names this number,
                                // for example after a resend.
                                if (!mobOtpVerifyText.getText().toString().contains(phoneNumber)) {

                                    mobOtpVerifyText.setText(String.format("%s +%s", getString(R.string.label_otp_sent_to), phoneNumber));
                                }
                            }

                        } else {

                            CommonFunctions.shortToast(getApplicationContext(), otpPojo.getMessage());
                        }

                    } catch (Exception e) {

                        // Failures while reading the body, such as a NullPointerException from a
                        // null body at getStatus, go to onFailure, which hides the progress bar
                        // and records the exception.
                        onFailure(call, e);
                    }

                } else if (response.code() == 401) {

                    sessionManager.logoutUser();
                }
            }

            @Override
            public void onFailure(@NonNull Call<OtpPojo> call, @NonNull Throwable t) {

                progressBar.setVisibility(View.GONE);

                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    public void login() {

        if (!CommonFunctions.isNetworkAvailable(LoginConfirmActivity.this)) {

            CommonFunctions.shortToast(LoginConfirmActivity.this,
                    getString(R.string.message_no_internet_connection));
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put(CONST.Params.phone, phoneNumber);
        params.put(CONST.Params.password, password);
        // The same login_type value "0" is sent by register.
        params.put(CONST.Params.login_type, "0");
        // Whatever token onCreate stored, if the asynchronous fetch finished in time.
        params.put(CONST.Params.device_token, sessionManager.getDeviceToken());
        params.put(CONST.Params.device_type, "android");

        Call<LoginPojo> call = apiService.signIn("login", params);

        call.enqueue(new Callback<LoginPojo>() {
            @Override
            public void onResponse(@NonNull Call<LoginPojo> call, @NonNull Response<LoginPojo> response) {

                progressBar.setVisibility(View.GONE);

                if (response.code() == 200) {

                    try {

                        LoginPojo loginPojo = response.body();

                        if (loginPojo.getStatus()) {

                            saveLoginSession(loginPojo);

                            Intent loginIntent = new Intent(LoginConfirmActivity.this, MainActivity.class);
                            startActivity(loginIntent);
                            // finishAffinity removes this screen and the screens under it, so back
                            // from MainActivity cannot return to sign-in.
                            finishAffinity();

                        } else {

                            CommonFunctions.shortToast(getApplicationContext(), loginPojo.getMessage());
                        }

                    } catch (Exception e) {

                        // Reading errors are routed to onFailure, as in requestOTP, so they are
                        // recorded instead of crashing the callback.
                        onFailure(call, e);
                    }

                } else if (response.code() == 401) {

                    sessionManager.logoutUser();
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginPojo> call, @NonNull Throwable t) {

                progressBar.setVisibility(View.GONE);

                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    public void verifyOTP() {

        if (!CommonFunctions.isNetworkAvailable(LoginConfirmActivity.this)) {

            CommonFunctions.shortToast(LoginConfirmActivity.this,
                    getString(R.string.message_no_internet_connection));
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        String otpDigit1 = otpDigit1Edit.getText().toString();
        String otpDigit2 = otpDigit2Edit.getText().toString();
        String otpDigit3 = otpDigit3Edit.getText().toString();
        String otpDigit4 = otpDigit4Edit.getText().toString();
        String otpDigit5 = otpDigit5Edit.getText().toString();

        // Joins the boxes in order. Boxes holding 1, 2, 3, 4 and 5 give "12345", which goes with
        // phoneNumber as two direct arguments rather than a parameter map.
        String otpCode = otpDigit1 + otpDigit2 + otpDigit3 + otpDigit4 + otpDigit5;

        Call<SuccessPojo> call = apiService.verifyOtp(phoneNumber, otpCode);

        call.enqueue(new Callback<SuccessPojo>() {
            @Override
            public void onResponse(@NonNull Call<SuccessPojo> call, @NonNull Response<SuccessPojo> response) {

                progressBar.setVisibility(View.GONE);

                if (response.code() == 200) {

                    try {

                        SuccessPojo otpVerifyPojo = response.body();

                        if (otpVerifyPojo.getStatus()) {

                            // Success only moves to the sign-up panel. No session exists until
                            // register succeeds.
                            showSignUpLayout();

                        } else {

                            CommonFunctions.shortToast(getApplicationContext(), otpVerifyPojo.getMessage());
                        }

                    } catch (Exception e) {

                        // Routed to onFailure, which hides the progress bar and records the
                        // exception.
                        onFailure(call, e);
                    }

                } else if (response.code() == 401) {

                    sessionManager.logoutUser();
                }
            }

            @Override
            public void onFailure(@NonNull Call<SuccessPojo> call, @NonNull Throwable t) {

                progressBar.setVisibility(View.GONE);

                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

    public void register() {

        if (!CommonFunctions.isNetworkAvailable(LoginConfirmActivity.this)) {

            CommonFunctions.shortToast(LoginConfirmActivity.this,
                    getString(R.string.message_no_internet_connection));
            return;
        }

        // The progress bar shows until a callback hides it. Every branch of both callbacks hides
        // it first.
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put(CONST.Params.phone, phoneNumber);
        params.put(CONST.Params.password, password);
        params.put(CONST.Params.login_type, "0");
        params.put(CONST.Params.email, email);
        params.put(CONST.Params.device_token, sessionManager.getDeviceToken());
        params.put(CONST.Params.device_type, "android");

        // Uses the same signIn call as login, with the action "register" and the extra email
        // parameter, and expects the same LoginPojo shape, so saveLoginSession serves both.
        Call<LoginPojo> call = apiService.signIn("register", params);

        call.enqueue(new Callback<LoginPojo>() {
            @Override
            public void onResponse(@NonNull Call<LoginPojo> call, @NonNull Response<LoginPojo> response) {

                progressBar.setVisibility(View.GONE);

                if (response.code() == 200) {

                    try {

                        LoginPojo registerPojo = response.body();

                        if (registerPojo.getStatus()) {

                            // The session is saved before the analytics event and navigation, so
                            // MainActivity starts with the new account's stored data.
                            saveLoginSession(registerPojo);

                            // Reports the registration with the returned phone number as the event
                            // name and the configured country code.
                            AnalyticsUtils.Event.withType(AnalyticsUtils.Event.Type.REGISTER)
                                    .setName(registerPojo.getPhone())
                                    .setValue(2.0)
                                    .setCountry(CONST.countryCode)
                                    .sendEvent();

                            Intent registerIntent = new Intent(LoginConfirmActivity.this, MainActivity.class);
                            startActivity(registerIntent);
                            // Clears the task as login does, so back cannot return to the finished
                            // sign-up panel.
                            finishAffinity();

                        } else {

                            CommonFunctions.shortToast(getApplicationContext(), registerPojo.getMessage());
                        }

                    } catch (Exception e) {

                        onFailure(call, e);
                    }

                } else if (response.code() == 401) {

                    // A 401 here ends any session through logoutUser, as in the other three
                    // requests.
                    sessionManager.logoutUser();
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginPojo> call, @NonNull Throwable t) {

                progressBar.setVisibility(View.GONE);

                FirebaseCrashlytics.getInstance().recordException(t);
                t.printStackTrace();
            }
        });
    }

}

/*
 * Drives the account screens end to end under Robolectric against the StubServer held by AppTest:
 * splash and slides, password login, SMS sign-up, password reset, guest entry and log out. Each
 * test opens a screen, fills its views, taps through the inherited helpers and then checks the
 * next started intent, toasts, the SessionManager store and the stub's users and sms lists. SMS
 * codes are never fixed in the tests: they are read back from the last message the stub recorded,
 * then either broadcast to the app or typed into the digit boxes. Several tests depend on seeded
 * users such as 38761111111 with password lozinka123.
 */
package ba.korpa.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ba.korpa.user.AppTest;
import ba.korpa.user.Common.SessionManager;
import ba.korpa.user.Common.app.App;
import ba.korpa.user.R;
import server.StubServer;

/** The account jobs: first open, log in, register, forgot password, guest, log out. */
public class LoginTest extends AppTest {

    @Test
    public void firstOpenShowsTheSlidesThenTheLoginScreen() throws Exception {
        // The splash's own start intent is taken by waitForNext below, so OnBoardActivity is built
        // with the intent the splash actually started.
        Robolectric.buildActivity(SplashActivity.class).setup();
        OnBoardActivity onBoard = Robolectric.buildActivity(OnBoardActivity.class, waitForNext()).setup().get();
        assertEquals("Skip", onBoard.startButton.getText().toString());

        // The slides are expected to advance on their own; this loops for at most six seconds of
        // wall-clock time, moving the looper on by 100 ms each pass and also sleeping for real,
        // until the pager leaves page 0.
        for (long end = System.currentTimeMillis() + 6000; onBoard.pager.getCurrentItem() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(1, onBoard.pager.getCurrentItem());
        assertFalse(onBoard.startButton.isShown());
        // On any page past the first, back is expected to go back one slide and leave the activity
        // open.
        onBoard.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(0, onBoard.pager.getCurrentItem());

        // On page 3 the button reads "Start", and tapping it opens the login entry and finishes
        // the slides.
        onBoard.pager.setCurrentItem(3);
        assertEquals("Start", onBoard.startButton.getText().toString());
        tap(onBoard, R.id.start_btn);
        assertEquals(LoginNewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(onBoard.isFinishing());
    }

    @Test
    public void aLaterOpenGoesFromTheSplashToTheMainScreen() throws Exception {
        // With firstTimeOpen recorded beforehand, the splash is expected to skip the slides and go
        // to MainActivity.
        new SessionManager(RuntimeEnvironment.getApplication()).firstTimeOpen();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), waitForNext().getComponent().getClassName());
    }

    @Test
    public void anExistingUserLogsInWithThePassword() throws Exception {
        // The stub's user record is changed before login so that the server's answer carries
        // discount 2.5 and referral_entered 1, which the session is checked for at the end.
        JsonObject user = server.find("users", "phone", "38761111111");
        user.addProperty("discount", 2.5);
        user.addProperty("referral_entered", 1);
        LoginNewActivity entry = open(LoginNewActivity.class, null);
        tap(entry, R.id.login_btn);
        LoginConfirmActivity screen = open(LoginConfirmActivity.class, nextStarted());

        // The local form "061 111 111" must reach the session as 38761111111, so the screen is
        // expected to turn it into the full international number.
        screen.mobileEdit.setText("061 111 111");
        tap(screen, R.id.next_btn);
        // A number the server knows leads to the password step, not the code step.
        assertTrue(screen.passwordLayout.isShown());
        screen.passwordEdit.setText("lozinka123");
        tap(screen, R.id.next_btn);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        SessionManager session = new SessionManager(screen);
        assertTrue(session.isLoggedIn());
        assertEquals("1", session.getUserDetails().get(SessionManager.KEY_USER_ID));
        assertEquals(StubServer.str(user, "auth_token"), session.getUserDetails().get(SessionManager.KEY_AUTH_TOKEN));
        assertEquals("38761111111", session.getUserDetails().get(SessionManager.KEY_USER_MOBILE));
        assertEquals("10.00", session.getWalletAmount());
        assertEquals("LEJLA5", session.getReferralCode());
        assertEquals(2.5, session.getDiscount(), 0);
        assertEquals(1, session.getIsRefCodeEntered(), 0);
        // The session must not keep the typed password in any of its preferences.
        assertFalse(session.prefs.getAll().containsValue("lozinka123"));
    }

    @Test
    public void theSessionKeepsTheReferralValuesTheLoginPasses() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // The last three arguments go in as strings ("LEJLA5", "1", "2.5") and must come back as
        // the referral code, the number 1 and the double 2.5.
        session.createLoginSession(1, "tok", "Lejla", "lejla@example.com", "38761111111", "", "lozinka123",
                "10.00", "LEJLA5", "1", "2.5");
        assertEquals("LEJLA5", session.getReferralCode());
        assertEquals(1, session.getIsRefCodeEntered(), 0);
        assertEquals(2.5, session.getDiscount(), 0);
    }

    @Test
    public void aNewUserRegistersWithTheCodeFromTheSms() throws Exception {
        // An unknown number leads to the code step, and the label repeats the number exactly as
        // typed.
        LoginConfirmActivity screen = open(LoginConfirmActivity.class, null);
        screen.mobileEdit.setText("+38762333444");
        tap(screen, R.id.next_btn);
        assertTrue(screen.otpLayout.isShown());
        assertEquals("Enter the code we sent to +38762333444", screen.mobOtpVerifyText.getText().toString());

        // The code arrives as a retriever broadcast of the stub's last SMS, and no digits are
        // typed, so the screen must read the code out of the text itself.
        receiveSms(lastSms());
        assertTrue(screen.signUpPasswordLayout.isShown());
        screen.signUpPasswordEdit.setText("sifra2024");
        tap(screen, R.id.next_btn);
        // The first attempt is made with the policy box unticked; the screen must refuse it with a
        // toast.
        assertEquals(screen.getString(R.string.message_accept_policy), ShadowToast.getTextOfLatestToast());
        tap(screen, R.id.policy_checkbox);
        tap(screen, R.id.next_btn);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        JsonObject user = server.find("users", "phone", "38762333444");
        assertEquals("sifra2024", StubServer.str(user, "password"));
        SessionManager session = new SessionManager(screen);
        assertTrue(session.isLoggedIn());
        assertEquals(StubServer.str(user, "id"), session.getUserDetails().get(SessionManager.KEY_USER_ID));
    }

    @Test
    public void theCodeIsTypedAndResentAfterTheCountdown() throws Exception {
        LoginConfirmActivity screen = open(LoginConfirmActivity.class, null);
        screen.mobileEdit.setText("+38762333444");
        tap(screen, R.id.next_btn);
        // A tap before the countdown ends must not send a second SMS, so the count stays at 1.
        tap(screen, R.id.resend_otp_txt);
        assertEquals(1, server.list("sms").size());
        // Eleven seconds of looper time is enough for the countdown to end and for the label to
        // turn into "Resend code".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("Resend code", screen.resendOtpText.getText().toString());
        tap(screen, R.id.resend_otp_txt);
        assertEquals(2, server.list("sms").size());

        // The wrong code is picked so it always differs from the one just sent: "54321" if the
        // real code is "12345", otherwise "12345".
        typeCode("12345".equals(code(lastSms())) ? "54321" : "12345", screen.otpDigit1Edit, screen.otpDigit2Edit,
                screen.otpDigit3Edit, screen.otpDigit4Edit, screen.otpDigit5Edit);
        tap(screen, R.id.next_btn);
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.otpLayout.isShown());

        // back to the number: a new number replaces the old one in the label
        screen.getOnBackPressedDispatcher().onBackPressed();
        // After going back, a second number must get its own SMS and label; the code typed next
        // comes from that latest SMS.
        screen.mobileEdit.setText("+38762555666");
        tap(screen, R.id.next_btn);
        assertEquals("Enter the code we sent to +38762555666", screen.mobOtpVerifyText.getText().toString());
        typeCode(code(lastSms()), screen.otpDigit1Edit, screen.otpDigit2Edit, screen.otpDigit3Edit,
                screen.otpDigit4Edit, screen.otpDigit5Edit);
        tap(screen, R.id.next_btn);
        assertTrue(screen.signUpPasswordLayout.isShown());
    }

    @Test
    public void theLoginScreenChecksWhatIsTypedAndTheServersAnswers() throws Exception {
        LoginConfirmActivity screen = open(LoginConfirmActivity.class, null);
        // "+38761" fails the screen's own check, while "+3876111111" passes it and is rejected by
        // the server, and the screen stays on the number step.
        screen.mobileEdit.setText("+38761");
        tap(screen, R.id.next_btn);
        assertEquals(screen.getString(R.string.message_enter_valid_phone_number), ShadowToast.getTextOfLatestToast());
        screen.mobileEdit.setText("+3876111111");
        tap(screen, R.id.next_btn);
        assertEquals("Invalid phone number", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.mobileLayout.isShown());

        screen.mobileEdit.setText("+38761111111");
        tap(screen, R.id.next_btn);
        // "abc" is refused by the screen before any request; "lozinka999" reaches the server and
        // is refused there, and no screen is started.
        screen.passwordEdit.setText("abc");
        tap(screen, R.id.next_btn);
        assertEquals(screen.getString(R.string.message_warning_incorrect_password), ShadowToast.getTextOfLatestToast());
        screen.passwordEdit.setText("lozinka999");
        tap(screen, R.id.next_btn);
        assertEquals("Wrong phone number or password", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.passwordLayout.isShown());
        assertNull(nextStarted());

        // Back walks the steps in reverse: from the password step to the number step, and from the
        // number step it closes the screen.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.mobileLayout.isShown());
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeFromTheSms() throws Exception {
        ForgotPasswordActivity screen = openForgotPassword();
        // The reset screen shows the number carried over from the login screen, and it has already
        // had an SMS sent.
        assertEquals("+38761111111", screen.phoneText.getText().toString());
        assertTrue(lastSms().contains("verif"));

        receiveSms(lastSms());
        assertTrue(screen.resetLayout.isShown());
        screen.newPasswordEdit.setText("novalozinka");
        screen.confirmPasswordEdit.setText("novalozinka");
        // After the reset succeeds, the stub must hold the new password and the screen closes with
        // a toast.
        tap(screen, R.id.txt_reset);

        assertEquals(screen.getString(R.string.label_password_reset), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("novalozinka", StubServer.str(server.find("users", "phone", "38761111111"), "password"));
    }

    @Test
    public void theResetChecksTheCodeAndBothPasswords() throws Exception {
        ForgotPasswordActivity screen = openForgotPassword();
        String code = code(lastSms());
        // A wrong code must keep the code step up; only then is the right code typed and the same
        // button tapped to move on.
        typeCode(code.equals("12345") ? "54321" : "12345", screen.otpBox1, screen.otpBox2, screen.otpBox3, screen.otpBox4, screen.otpBox5);
        tap(screen, R.id.txt_reset);
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.otpLayout.isShown());

        typeCode(code, screen.otpBox1, screen.otpBox2, screen.otpBox3, screen.otpBox4, screen.otpBox5);
        tap(screen, R.id.txt_reset);
        // "kratka" in both fields fails the length check; then the two fields differ and fail the
        // match check, and the stored password stays lozinka123.
        screen.newPasswordEdit.setText("kratka");
        screen.confirmPasswordEdit.setText("kratka");
        tap(screen, R.id.txt_reset);
        assertEquals(screen.getString(R.string.message_warning_minimum_length), ShadowToast.getTextOfLatestToast());
        screen.confirmPasswordEdit.setText("novalozinka");
        tap(screen, R.id.txt_reset);
        assertEquals(screen.getString(R.string.message_warning_password_mismatch), ShadowToast.getTextOfLatestToast());
        assertEquals("lozinka123", StubServer.str(server.find("users", "phone", "38761111111"), "password"));

        // Back from the password step returns to the code step, not straight out.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.otpLayout.isShown());
    }

    @Test
    public void aGuestGoesOnAndIsAskedToLogInForTheOrders() throws Exception {
        LoginNewActivity entry = open(LoginNewActivity.class, null);
        // Guest entry marks the App instance anonymous and moves on to MainActivity without a
        // session.
        tap(entry, R.id.guest_btn);
        assertTrue(App.getInstance().isAnonymous);
        assertTrue(entry.isFinishing());
        MainActivity main = open(MainActivity.class, nextStarted());
        tap(main, R.id.action_profile);
        tap(main, R.id.menu_my_orders);

        // My orders is expected to show a dialog instead of the list; its "Log in" button leads
        // back to the login entry and finishes the main screen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Log in", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(LoginNewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void logOutFromTheProfileEndsTheSession() throws Exception {
        // login comes from AppTest; the returned stub record lets the test check at the end that
        // the server's token was cleared.
        JsonObject user = login("38761111111");
        MainActivity main = open(MainActivity.class, null);
        tap(main, R.id.action_profile);
        tap(main, R.id.menu_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        Intent next = nextStarted();
        assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly CLEAR_TOP with NEW_TASK, so the login entry starts a fresh
        // task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(main.isFinishing());
        assertFalse(new SessionManager(main).isLoggedIn());
        assertNull(StubServer.str(user, "auth_token"));
    }

    // ---- helpers

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // A null intent is passed for screens opened directly; the activity is settled before it
        // is returned because every caller reads its views straight away.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** From the password step of a known phone, the forgot-password link; the code goes out by SMS. */
    private ForgotPasswordActivity openForgotPassword() throws Exception {
        // The forgot-password link is reached from the password step, which means a known number
        // must be entered first.
        LoginConfirmActivity login = open(LoginConfirmActivity.class, null);
        login.mobileEdit.setText("+38761111111");
        tap(login, R.id.next_btn);
        tap(login, R.id.txt_forgot_password);
        return open(ForgotPasswordActivity.class, nextStarted());
    }

    /** Runs the main looper until the app starts a screen (the splash waits for its animation). */
    private static Intent waitForNext() throws Exception {
        // Polls for up to ten seconds of wall-clock time, moving the looper on 100 ms each pass;
        // on timeout it returns null, and a caller's getComponent then throws, which fails the
        // test.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = nextStarted();
            if (next != null) return next;
        }
        return null;
    }

    private String lastSms() {
        // Takes the last recorded SMS; an empty list makes get(-1) throw.
        JsonArray sms = server.list("sms");
        return StubServer.str(sms.get(sms.size() - 1).getAsJsonObject(), "text");
    }

    private static String code(String sms) {
        // Takes the text from two characters after the first ':' up to the first '.', e.g. "Code:
        // 48213." gives "48213", so the colon must be followed by one space and a period must come
        // later.
        return sms.substring(sms.indexOf(':') + 2, sms.indexOf('.'));
    }

    /** The SMS as the SMS Retriever hands it to the app: the SMS_RETRIEVED broadcast. */
    private static void receiveSms(String text) throws Exception {
        // The status is set to SUCCESS and the text put under EXTRA_SMS_MESSAGE, as the retriever
        // does; then the looper is settled so the app's receiver runs before the test checks the
        // screen.
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        intent.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        settle();
    }

    /** Types one digit into each box. */
    private static void typeCode(String code, EditText... boxes) {
        // The code must be at least as long as the number of boxes; any extra characters are
        // ignored.
        for (int i = 0; i < boxes.length; i++) boxes[i].setText(code.substring(i, i + 1));
    }
}

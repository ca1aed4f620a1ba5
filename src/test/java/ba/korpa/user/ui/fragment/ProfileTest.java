/*
 * Tests the profile tab of the main screen and the language logic of the splash and home screens
 * against the stub server. profileTab logs a user in, or marks a guest, sets the app language,
 * builds MainActivity and switches to the profile tab. Later taps are checked through started
 * intents, toasts and the texts of the latest dialog. Language tests read the session, Locale
 * default and CONST fields, which the app sets from the stored language or from the server's
 * IP-based city. The restart test blocks System.exit with a temporary SecurityManager, so the
 * restart path can run inside the test JVM.
 */
package ba.korpa.user.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

import ba.korpa.user.AppTest;
import ba.korpa.user.Start;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.SessionManager;
import ba.korpa.user.Common.app.App;
import ba.korpa.user.R;
import ba.korpa.user.ui.CreditLogActivity;
import ba.korpa.user.ui.FavouritesActivity;
import ba.korpa.user.ui.HelpActivity;
import ba.korpa.user.ui.LoginNewActivity;
import ba.korpa.user.ui.MainActivity;
import ba.korpa.user.ui.OrdersActivity;
import ba.korpa.user.ui.ReferralActivity;
import ba.korpa.user.ui.SplashActivity;
import server.StubServer;

public class ProfileTest extends AppTest {
    /**
     * Phones of the two server users: one with a 10.00 KM wallet and a bs profile, the other used
     * with the mkd language.
     */
    private static final String LEJLA = "38761111111";
    private static final String MARKO = "38970222222";

    private SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** The main screen on its profile tab: a user's (with that language) or, for a null phone, a guest's. */
    private Activity profileTab(String phone, String language) throws Exception {
        // A null phone skips login and sets the guest flag instead, so the tab shows its guest
        // layout.
        if (phone == null) App.getInstance().isAnonymous = true;
        else login(phone);
        // The language is stored before the screen is built, so the screen starts in it.
        session().setLanguage(language);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        tap(main, R.id.action_profile);
        return main;
    }

    private static ProfileFragment profile(Activity main) {
        // The main screen tags each tab's fragment with its menu id as a string.
        return (ProfileFragment) ((MainActivity) main).getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.action_profile));
    }

    private static List<String> dialogTexts() {
        return Start.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Taps the view of the latest dialog that shows this text. */
    private static void tapInDialog(String text) throws Exception {
        // Throws if no view in the dialog has exactly this text, since withText then returns null.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        settle();
    }

    /**
     * Depth-first search returning the first TextView whose whole text equals the given one; null
     * if none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Presses a button of the latest dialog and lets the resulting requests run.
     */
    private static void answer(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    @Test
    public void profileShowsTheUserWalletAndMedals() throws Exception {
        Activity main = profileTab(LEJLA, "bs");

        List<String> texts = texts(main);
        // Name, medal level and wallet come from the server's user record; the wallet is formatted
        // with two decimals.
        assertTrue(texts.containsAll(List.of("Lejla Begović", "Početnik", "10.00 KM")));
        tap(main, R.id.header_medal_animation);
        assertTrue(dialogTexts().containsAll(List.of("Medalje", "Početnik", "Gurman", "Majstor ukusa")));
        tap(main, R.id.menu_wallet_balance);
        assertEquals(CreditLogActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(main, R.id.menu_my_orders);
        assertEquals(OrdersActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(main, R.id.menu_my_favourites);
        assertEquals(FavouritesActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(main, R.id.menu_help);
        // Help opens a web screen with the help address and a title taken from the extras.
        Intent help = nextStarted();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("https://shop.example/pomoc", help.getStringExtra("URL"));
        assertEquals("Help", help.getStringExtra("TITLE"));
    }

    @Test
    public void premiumRowShowsTheDaysLeft() throws Exception {
        // The end date is set relative to today, so the row always reports exactly 10 days left.
        server.find("users", "phone", LEJLA).addProperty("premium_until", LocalDate.now().plusDays(10).toString());
        Activity main = profileTab(LEJLA, "bs");
        tap(main, R.id.menu_premium);
        assertTrue(dialogTexts().contains("Your Premium membership is valid for 10 more days."));
        // Loading a premium user also sets the global premium flag.
        assertTrue(CONST.isPremium);
    }

    @Test
    public void referralCardOpensTheReferralScreen() throws Exception {
        Activity main = profileTab(MARKO, "mkd");
        assertTrue(texts(main).contains("Pozovi prijatelja"));
        tap(main, R.id.referral_card_layout);
        assertEquals(ReferralActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void guestIsAskedToLogIn() throws Exception {
        // A guest sees no wallet row; tapping a menu row explains that login is needed.
        Activity guest = profileTab(null, "bs");
        assertFalse(texts(guest).contains("Wallet balance"));
        tap(guest, R.id.menu_my_favourites);
        assertTrue(dialogTexts().contains("Log in to see these details."));
        tap(guest, R.id.login_btn);
        assertEquals(LoginNewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void profileShowsOfflineAndWhenTheWalletRequestFails() throws Exception {
        // the server fails (500) on the wallet, as it does when it has no medal to award
        server.data.remove("medals");
        // The profile layout is still shown when the wallet request fails.
        Activity main = profileTab(LEJLA, "bs");
        assertTrue(main.findViewById(R.id.profile_layout).isShown());

        // A second screen is built for the same user, with no network set before the tab is
        // opened.
        login(LEJLA);
        Activity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        setNetwork(offline, null);
        tap(offline, R.id.action_profile);
        // Offline, a toast is shown but the profile layout stays visible.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(offline.findViewById(R.id.profile_layout).isShown());
    }

    @Test
    public void editedNameAndEmailAreSavedAndShown() throws Exception {
        Activity main = profileTab(LEJLA, "bs");
        tap(main, R.id.header_layout);
        // Tapping the header opens an edit bottom sheet held by the profile fragment.
        Dialog sheet = profile(main).editFragment.requireDialog();
        ((EditText) sheet.findViewById(R.id.edt_username)).setText("Lejla B.");
        ((EditText) sheet.findViewById(R.id.edt_email)).setText("lejla@example.com");
        sheet.findViewById(R.id.btn_update).performClick();
        settle();

        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(main).contains("Lejla B."));
        JsonObject user = server.find("users", "phone", LEJLA);
        assertEquals("Lejla B.", StubServer.str(user, "name"));
        assertEquals("lejla@example.com", StubServer.str(user, "email"));
        // The new name is written to the server, shown in the header and stored in the session's
        // user details.
        assertEquals("Lejla B.", session().getUserDetails().get("user_name"));
    }

    @Test
    public void anEditSheetRecreatedWithTheScreenSavesAndCloses() throws Exception {
        login(LEJLA);
        session().setLanguage("bs");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        tap(controller.get(), R.id.action_profile);
        tap(controller.get(), R.id.header_layout);
        // the device turns: the screen, its profile and the sheet are made anew
        controller.recreate();
        settle();
        MainActivity main = controller.get();
        ProfileEditFragment sheet = (ProfileEditFragment) profile(main).getChildFragmentManager().getFragments().get(0);
        ((EditText) sheet.requireDialog().findViewById(R.id.edt_username)).setText("Lejla B.");
        sheet.requireDialog().findViewById(R.id.btn_update).performClick();
        settle();

        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        // After saving, the restored sheet dismisses itself and the profile built with the new
        // screen shows the new name.
        assertFalse(sheet.isAdded());
        assertEquals("Lejla B.", session().getUserDetails().get("user_name"));
        assertEquals("Lejla B.", ((TextView) profile(main).requireView().findViewById(R.id.header_user_txt)).getText().toString());
    }

    @Test
    public void editChecksTheFieldsAndShowsTheServersRefusal() throws Exception {
        Activity main = profileTab(LEJLA, "bs");
        tap(main, R.id.header_layout);
        Dialog sheet = profile(main).editFragment.requireDialog();
        ((EditText) sheet.findViewById(R.id.edt_username)).setText(" ");
        sheet.findViewById(R.id.btn_update).performClick();
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());

        ((EditText) sheet.findViewById(R.id.edt_username)).setText("Lejla");
        ((EditText) sheet.findViewById(R.id.edt_email)).setText("marko.petrovski@example.com");
        sheet.findViewById(R.id.btn_update).performClick();
        settle();
        // The server refuses an email another user has; its message is shown, the sheet stays open
        // and the stored email is unchanged.
        assertEquals("Ovaj email već koristi drugi korisnik.", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
        assertEquals("lejla.begovic@example.com", StubServer.str(server.find("users", "phone", LEJLA), "email"));
    }

    @Test
    public void firstRunTakesTheLanguageFromTheIpCountry() throws Exception {
        // City 2 sets the language for the first run. The session language, Locale default,
        // currency and country code all follow from it.
        server.settings().addProperty("ip_city_id", 2);
        Robolectric.buildActivity(SplashActivity.class).setup();
        settle();

        assertEquals("mkd", session().getLanguage());
        assertEquals("mkd", Locale.getDefault().getLanguage());
        assertEquals("ден", CONST.currency);
        assertEquals("MK", CONST.countryCode);
        // The header sends "mk" although the stored language is "mkd", so the app maps its
        // language codes before sending them.
        assertEquals("mk", session().getHeader().get("lang"));
    }

    @Test
    public void languageChosenInTheProfileRestartsTheApp() throws Exception {
        Activity main = profileTab(MARKO, "mkd");
        tap(main, R.id.menu_language);
        // The language dialog lists the languages of this user's country.
        assertTrue(dialogTexts().containsAll(List.of("English", "Македонски", "Shqip")));
        tapInDialog("Shqip");
        assertTrue(dialogTexts().contains("The app will restart to change the language. Continue?"));

        // CommonFunctions.restart ends the process after starting the app anew: the exit is refused here.
        SecurityManager before = System.getSecurityManager();
        // Allows every permission check except exit, so only System.exit is turned into an
        // exception.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        // The exception escapes the button click; it shows that the process would have ended.
        boolean exited = false;
        try {
            answer(DialogInterface.BUTTON_POSITIVE);
        } catch (SecurityException exit) {
            exited = true;
        } finally {
            // The previous manager is put back even if the click throws something else, so later
            // tests can exit normally.
            System.setSecurityManager(before);
        }
        assertTrue(exited);
        // Before exiting, the app starts the splash screen again and stores "sq" as both app and
        // menu language.
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("sq", session().getLanguage());
        assertEquals("sq", session().getMenuLanguage());
        // "sq" is sent to the server as "al", and the currency stays that of the country.
        assertEquals("al", session().getHeader().get("lang"));
        assertEquals("ден", CONST.currency);
    }

    @Test
    public void menuLanguageOnlyChangesTheMenus() throws Exception {
        Activity main = profileTab(LEJLA, "bs");
        tap(main, R.id.menu_language);
        // The bs profile offers English as a menu language only: it changes the menu language,
        // keeps the app language and starts no screen.
        tapInDialog("English");

        assertEquals("en", session().getMenuLanguage());
        assertEquals("en", CONST.menuLanguage);
        assertEquals("bs", session().getLanguage());
        assertNull(nextStarted());
    }

    @Test
    public void homeSetsTheServersLanguageWhenTheAppHasNone() throws Exception {
        // City 99 gives the server no language for the first run, so the app keeps none until the
        // home screen applies the user's "bs".
        server.settings().addProperty("ip_city_id", 99);
        login(LEJLA);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity first = controller.get();
        controller.setup();
        settle();

        assertEquals("bs", session().getLanguage());
        // Applying the language recreates the home screen, so the controller now holds a new
        // instance.
        assertNotSame(first, controller.get());
        assertEquals("bs", Locale.getDefault().getLanguage());
        assertEquals("KM", CONST.currency);
        assertEquals("BA", CONST.countryCode);
    }
}

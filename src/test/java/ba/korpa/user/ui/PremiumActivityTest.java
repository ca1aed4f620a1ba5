/*
 * Drives the premium subscription screen and the profile's premium dialog through Robolectric
 * against a stub server. Each test logs in, opens the screen with open(), and checks the texts,
 * dialogs and toasts, and the premium_until and premium_canceled fields the server stores. Card
 * payments go through the Monri stub, which declines unless an approved status is set just before.
 */
package ba.korpa.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.monri.android.Monri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import ba.korpa.user.AppTest;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.R;
import ba.korpa.user.Start;
import server.StubServer;

public class PremiumActivityTest extends AppTest {

    @Test
    public void subscribeYearlyWithTheSavedCard() throws Exception {
        login("38761111111");
        CONST.currency = "KM";
        PremiumActivity screen = open();

        List<String> texts = texts(screen);
        // These texts come from the server's premium settings, which
        // aServerErrorShowsTheErrorWhoseOkClosesTheScreen removes to force an error.
        assertTrue(texts.contains("Premium,\n besplatna dostava"));
        assertTrue(texts.contains("Prioritetna podrška"));
        assertTrue(texts.contains("4.99 KM"));
        assertTrue(texts.contains("49.99 KM"));
        assertTrue(texts.contains("Uštedite 17%"));
        assertTrue(texts.contains("424242******4242"));
        // The yearly plan is chosen, and the terms box must be ticked before the card button goes
        // on.
        screen.findViewById(R.id.premium_plan_yearly_card).performClick();
        screen.findViewById(R.id.premium_terms_agree_checkbox).performClick();
        tap(screen, R.id.button_card);

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm).contains("Do you want to pay 49.99 KM with the selected card?"));
        Monri.setNextPaymentStatus("approved");
        // The positive button of the confirm dialog starts the payment with the selected saved
        // card.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        // the success animation, closed at its end
        TextView success = ShadowDialog.getLatestDialog().findViewById(R.id.payment_success_msg);
        assertEquals("Dobrodošli u Premium!", success.getText().toString());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        JsonObject user = server.find("users", "id", 1);
        // A yearly plan sets premium_until to the server's date plus twelve months.
        assertEquals(server.now().toLocalDate().plusMonths(12).toString(), StubServer.str(user, "premium_until"));
    }

    @Test
    public void subscribeMonthlyWithANewCardAfterTheTermsAndADecline() throws Exception {
        login("38761111111");
        PremiumActivity screen = open();
        tap(screen, R.id.button_card);
        // Without the terms ticked, the card button only shows this toast and creates no premium
        // order.
        assertEquals("Prihvatite uslove pretplate", ShadowToast.getTextOfLatestToast());
        assertTrue(server.list("premium_orders").isEmpty());

        // the new-card row of the saved cards' dialog
        ((ViewGroup) screen.findViewById(R.id.card_layout)).getChildAt(0).performClick();
        ViewGroup cards = ShadowDialog.getLatestDialog().findViewById(R.id.savedCardsListLayout);
        // The last row of the saved cards' dialog is the new-card choice, and choosing it shows
        // the new-card label on the screen.
        cards.getChildAt(cards.getChildCount() - 1).performClick();
        assertTrue(texts(screen).contains("Nova kartica"));
        screen.findViewById(R.id.premium_terms_agree_checkbox).performClick();
        tap(screen, R.id.button_card);

        // Paying with a new card hides the card button and shows the card form.
        assertFalse(screen.findViewById(R.id.button_card).isShown());
        tap(screen, R.id.newCardBtn);
        ViewGroup widget = screen.findViewById(R.id.creditCardWidget);
        ((EditText) widget.getChildAt(0)).setText("5555 5555 5555 4444");
        ((EditText) widget.getChildAt(1)).setText("01/38");
        ((EditText) widget.getChildAt(2)).setText("321");
        tap(screen, R.id.payBtn);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(texts(failed).contains("The payment was declined"));
        failed.findViewById(android.R.id.button1).performClick();
        settle();
        assertTrue(screen.findViewById(R.id.payBtn).isEnabled());
        // A declined payment leaves the user without premium.
        assertNull(StubServer.str(server.find("users", "id", 1), "premium_until"));

        Monri.setNextPaymentStatus("approved");
        tap(screen, R.id.payBtn);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A monthly plan, the default here, sets premium_until one month ahead.
        assertEquals(server.now().toLocalDate().plusMonths(1).toString(), StubServer.str(server.find("users", "id", 1), "premium_until"));
    }

    @Test
    public void aDeclinedSavedCardCanBeTriedAgain() throws Exception {
        login("38761111111");
        CONST.currency = "KM";
        PremiumActivity screen = open();
        screen.findViewById(R.id.premium_terms_agree_checkbox).performClick();
        tap(screen, R.id.button_card);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(texts(failed).contains("The payment was declined"));
        failed.findViewById(android.R.id.button1).performClick();
        settle();
        // After the decline dialog closes, the card button is enabled again for another try.
        assertTrue(screen.findViewById(R.id.button_card).isEnabled());
    }

    @Test
    public void aServerErrorShowsTheErrorWhoseOkClosesTheScreen() throws Exception {
        login("38761111111");
        // the server fails (500) on the premium offer
        server.settings().remove("premium_benefits");
        PremiumActivity screen = open();

        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(error).contains(screen.getString(R.string.message_server_error)));
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The error dialog's OK finishes the premium screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelPremiumFromTheProfile() throws Exception {
        JsonObject user = login("38761111111");
        String until = server.now().toLocalDate().plusDays(20).toString();
        // Twenty days of premium remain, so the profile's premium entry opens the info dialog
        // instead of the subscription screen.
        user.addProperty("premium_until", until);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        tap(main, R.id.action_profile);
        tap(main, R.id.menu_premium);

        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(texts(info).get(1).startsWith("Your Premium membership is valid for "));
        info.findViewById(R.id.premium_cancel_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm).contains("Premium ostaje aktivan do kraja plaćenog perioda."));
        // In this confirm dialog the negative button is the one that cancels the subscription.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();

        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        String date = LocalDate.parse(until).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        // The end date in the message uses the dd.MM.yyyy pattern.
        assertTrue(texts(done).contains("Pretplata je otkazana. Premium vrijedi do " + date + "."));
        assertTrue(StubServer.bool(user, "premium_canceled"));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        tap(main, R.id.menu_premium);
        // Once canceled, the info dialog no longer offers the cancel button.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.premium_cancel_btn).isShown());
    }

    // ---- helpers

    private PremiumActivity open() throws Exception {
        // settle runs pending work so the premium offer request has been answered when the screen
        // is returned.
        PremiumActivity screen = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        settle();
        return screen;
    }

    private static List<String> texts(Dialog dialog) {
        return Start.texts(dialog.getWindow().getDecorView());
    }
}

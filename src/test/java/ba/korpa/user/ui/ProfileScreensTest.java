/*
 * Robolectric tests drive the profile screens (saved addresses, address entry, credit log,
 * favourites and referral) against the stub server, and check both what the views show and what
 * the server or session ends up storing. Most tests first call user(), which logs in, sets the
 * language and stores one seeded address as the last address; guest tests skip it. Each screen is
 * built through open(), which takes the activity to resumed and then settles, so assertions see
 * loaded data. The dialog helpers act on the most recently shown dialog, so they must follow the
 * action that opened it.
 */
package ba.korpa.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ba.korpa.user.AppTest;
import ba.korpa.user.DeviceGeocoder;
import ba.korpa.user.Start;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.SessionManager;
import ba.korpa.user.Models.Address;
import ba.korpa.user.R;
import server.StubServer;

public class ProfileScreensTest extends AppTest {
    /**
     * Phone numbers of two seeded users: LEJLA's tests find two saved addresses, credit entries
     * and favourites, while MARKO's find one address, an empty credit log, no favourites and a
     * refused code.
     */
    private static final String LEJLA = "38761111111";
    private static final String MARKO = "38970222222";

    /**
     * A new SessionManager over the Robolectric application is built on every call rather than
     * kept in a field.
     */
    private SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** Logs the user in with that language and the seeded address with that id as the last one. */
    private void user(String phone, String language, int addressId) {
        login(phone);
        session().setLanguage(language);
        // The seeded row is looked up in the stub server's table and serialized with the server's
        // Gson, so the session holds the same JSON shape that Address.create parses later in the
        // tests.
        session().setLastAddress(StubServer.GSON.toJson(server.find("addresses", "id", addressId)));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        // setup() runs the activity through create, start and resume; settle() then lets the
        // requests started on the way finish before the caller asserts.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> dialogTexts() {
        // Collects every text under the latest dialog's decor view, so a check matches its title,
        // message or buttons alike.
        return Start.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void answer(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    /** Taps the view with that id in a row of the list, or the row itself for View.NO_ID. */
    private static void tapRow(Activity screen, int list, int row, int id) throws Exception {
        // getChildAt indexes laid-out children, not adapter positions, so only rows already on
        // screen can be tapped; the lists here are short enough for that.
        View view = ((RecyclerView) screen.findViewById(list)).getChildAt(row);
        (id == View.NO_ID ? view : view.findViewById(id)).performClick();
        settle();
    }

    @Test
    public void savedAddressesAreDeletedAndChosen() throws Exception {
        // Address 2 is the last address, so the deletion below removes the one the session points
        // at.
        user(LEJLA, "bs", 2);
        AddressActivity screen = open(AddressActivity.class);
        assertTrue(texts(screen).containsAll(List.of("Ferhadija 12", "Zmaja od Bosne 8")));

        // Row 1 is the second saved address; its delete button only opens a confirmation, and
        // nothing is removed until the positive button is pressed.
        tapRow(screen, R.id.saved_addresses_recycler, 1, R.id.delete_btn);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(texts(screen).contains("Zmaja od Bosne 8"));
        assertNull(server.find("addresses", "id", 2));
        // After the last address is deleted, the session falls back to the remaining saved
        // address, id 1.
        assertEquals(1, Address.create(session().getLastAddress()).getId());

        // Clearing the last address first makes the next assertion prove that tapping the row
        // stored id 1, not that the earlier fallback survived.
        session().setLastAddress("");
        tapRow(screen, R.id.saved_addresses_recycler, 0, R.id.address_linear);
        assertEquals(1, Address.create(session().getLastAddress()).getId());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchedPlaceOpensTheNewAddressScreen() throws Exception {
        user(LEJLA, "bs", 1);
        AddressActivity screen = open(AddressActivity.class);
        type(screen, R.id.address_edit, "Ferhadija 12");
        // Typing only triggers the search; settling is needed before the place results appear in
        // the list.
        settle();
        assertTrue(texts(screen).containsAll(List.of("Ferhadija 12", "Sarajevo, Bosnia and Herzegovina")));

        tapRow(screen, R.id.address_search_recycler, 0, R.id.place_linear);
        Intent next = nextStarted();
        assertEquals(AddAddressActivity.class.getName(), next.getComponent().getClassName());
        // The chosen place goes to AddAddressActivity as one line that joins the name and the
        // secondary text, with the coordinates sent as strings.
        assertEquals("Ferhadija 12, Sarajevo, Bosnia and Herzegovina", next.getStringExtra("address_from_search"));
        assertEquals("43.8563", next.getStringExtra("latitude"));
        // the new address saved, this screen closes too
        shadowOf(screen).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void guestHasNoSavedAddressesAndDeletingTheLastClearsTheAddress() throws Exception {
        // No login before opening, so this screen runs as a guest.
        AddressActivity guest = open(AddressActivity.class);
        assertFalse(guest.findViewById(R.id.saved_addresses_layout).isShown());

        // MARKO has exactly one saved address, id 3, so deleting row 0 empties the list.
        user(MARKO, "mkd", 3);
        AddressActivity screen = open(AddressActivity.class);
        tapRow(screen, R.id.saved_addresses_recycler, 0, R.id.delete_btn);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(screen).contains("You have no saved addresses yet."));
        // With no saved address left, the last address is cleared to the empty string instead of
        // falling back to another one.
        assertEquals("", session().getLastAddress());
    }

    @Test
    public void addressFromASearchResultIsSaved() throws Exception {
        user(LEJLA, "bs", 1);
        // The same extras AddressActivity sends after a search result is tapped.
        AddAddressActivity screen = open(AddAddressActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class)
                .putExtra("address_from_search", "Ferhadija 12, Sarajevo, Bosnia and Herzegovina")
                .putExtra("latitude", "43.8589").putExtra("longitude", "18.4238"));
        // The first part of the search line is split into street and house number, which fill the
        // location and landmark fields.
        assertEquals("Ferhadija", text(screen, R.id.addr_location_edt));
        assertEquals("12", text(screen, R.id.addr_landmark_edt));
        type(screen, R.id.addr_flat_no_edt, "3");
        type(screen, R.id.addr_additional_info_edt, "Zvono: Begović");
        tap(screen, R.id.address_type_home_txt);
        // The first save tap only reveals the pin-check hint; the second opens the "Entered data"
        // confirmation, and only its positive answer posts.
        tap(screen, R.id.save_btn_container);
        assertTrue(screen.findViewById(R.id.check_pin_txt).isShown());
        tap(screen, R.id.save_btn_container);
        assertTrue(dialogTexts().contains("Entered data"));
        answer(DialogInterface.BUTTON_POSITIVE);

        // Id 4 is the next one after the three seeded addresses.
        JsonObject saved = server.find("addresses", "id", 4);
        // The saved address joins the street with the city, not the whole search line.
        assertEquals("Ferhadija, Sarajevo", StubServer.str(saved, "address"));
        assertEquals("12", StubServer.str(saved, "landmark"));
        assertEquals("3", StubServer.str(saved, "flat_no"));
        // Choosing "home" stores type 1; "work" stores type 2, as the guest test below shows.
        assertEquals(1, StubServer.num(saved, "type"));
        assertEquals(1, StubServer.num(saved, "user_id"));
        assertEquals(4, Address.create(session().getLastAddress()).getId());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void guestsAddressFromTheCurrentPositionIsKeptLocally() throws Exception {
        // A guest opening the screen with no extras is first asked whether to use the current
        // position, answered by the dialog below.
        AddAddressActivity screen = open(AddAddressActivity.class);
        assertTrue(dialogTexts().contains("My current location"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Ferhadija", text(screen, R.id.addr_location_edt));
        assertEquals("12", text(screen, R.id.addr_landmark_edt));
        type(screen, R.id.addr_flat_no_edt, "1");
        tap(screen, R.id.address_type_work_txt);
        tap(screen, R.id.save_btn_container);
        tap(screen, R.id.save_btn_container);
        answer(DialogInterface.BUTTON_POSITIVE);

        // A guest's address lives only in the session's last address, not on the server.
        Address kept = Address.create(session().getLastAddress());
        assertEquals("Ferhadija", kept.getAddress());
        assertEquals("12", kept.getLandmark());
        assertEquals(2, kept.getType());
        // The latitude comes from the device geocoder's result, not from any extra.
        assertEquals(43.8563, kept.getLat(), 1e-6);
        // The table still has only the three seeded rows, so nothing was posted for the guest.
        assertEquals(3, server.list("addresses").size());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void editedAddressIsCheckedAndAPlaceOutsideTheCitiesRefused() throws Exception {
        user(LEJLA, "bs", 2);
        AddAddressActivity screen = open(AddAddressActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class)
                .putExtra("address_data_json", session().getLastAddress()));
        assertEquals("Zmaja od Bosne, Sarajevo", text(screen, R.id.addr_location_edt));
        assertEquals("8", text(screen, R.id.addr_landmark_edt));
        assertEquals("Recepcija", text(screen, R.id.addr_additional_info_edt));
        assertTrue(((CheckBox) screen.findViewById(R.id.addr_lift_available)).isChecked());

        // Emptying the floor makes the first save tap stop at a toast rather than showing the pin
        // hint.
        type(screen, R.id.addr_flat_no_edt, "");
        tap(screen, R.id.save_btn_container);
        assertEquals("Please enter the floor and the name on the bell", ShadowToast.getTextOfLatestToast());

        // the geocoder places the street in Zagreb, where no city is served
        android.location.Address zagreb = DeviceGeocoder.addresses.get(0);
        zagreb.setAddressLine(0, "Ilica 1, Zagreb");
        zagreb.setLatitude(45.8131);
        zagreb.setLongitude(15.9775);
        type(screen, R.id.addr_flat_no_edt, "7");
        tap(screen, R.id.address_type_work_txt);
        tap(screen, R.id.save_btn_container);
        tap(screen, R.id.save_btn_container);
        // The first yes confirms the entered data; the screen then asks to check the address, and
        // only the second yes reaches the city check that refuses it.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogTexts().contains("Check the address"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Na ovu adresu još ne dostavljamo.", ShadowToast.getTextOfLatestToast());
        // A refused address keeps the screen open and adds no row to the table.
        assertFalse(screen.isFinishing());
        assertEquals(3, server.list("addresses").size());
    }

    @Test
    public void creditCodeAddsToTheWalletAndTheLog() throws Exception {
        user(LEJLA, "bs", 1);
        CreditLogActivity screen = open(CreditLogActivity.class);
        assertTrue(texts(screen).containsAll(List.of("Bonus za preporuku", "05.04.2024 18:00", "10.00 KM")));

        tap(screen, R.id.credit_coupon_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.credit_coupon)).setText("KREDIT5");
        dialog.findViewById(R.id.credit_coupon_btn).performClick();
        settle();
        // The accepted code closes its dialog, adds a log entry named after the code and raises
        // the stored wallet amount, which ends at 15.0.
        assertEquals("Dodano 5.00 KM", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(texts(screen).containsAll(List.of("Kredit kod KREDIT5", "5.00 KM")));
        assertEquals(15.0, StubServer.dbl(server.find("users", "phone", LEJLA), "wallet_amount"), 0);
    }

    @Test
    public void emptyLogAndARefusedCode() throws Exception {
        user(MARKO, "mkd", 3);
        CreditLogActivity screen = open(CreditLogActivity.class);
        assertTrue(texts(screen).contains("No credit entries yet."));

        tap(screen, R.id.credit_coupon_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.credit_coupon)).setText("KREDIT5");
        dialog.findViewById(R.id.credit_coupon_btn).performClick();
        settle();
        assertEquals("Kod nije ispravan.", ShadowToast.getTextOfLatestToast());
        // A refused code leaves the dialog open for another try, and the wallet stays at zero.
        assertTrue(dialog.isShowing());
        assertEquals(0.0, StubServer.dbl(server.find("users", "phone", MARKO), "wallet_amount"), 0);
    }

    @Test
    public void aWaitLeftWithBackShowsAgainForTheNextCode() throws Exception {
        user(MARKO, "mkd", 3);
        CreditLogActivity screen = open(CreditLogActivity.class);
        tap(screen, R.id.credit_coupon_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.credit_coupon)).setText("KREDIT5");
        dialog.findViewById(R.id.credit_coupon_btn).performClick();
        // Dismissing the wait with back before settling does not cancel the request; its refusal
        // toast still arrives.
        screen.progressDialog.onBackPressed();
        settle();
        assertEquals("Kod nije ispravan.", ShadowToast.getTextOfLatestToast());

        // The second request must show the progress dialog again and hide it once the response
        // comes, so a wait closed with back is not left in a state that blocks later waits.
        dialog.findViewById(R.id.credit_coupon_btn).performClick();
        assertTrue(screen.isProgressDialogShowing());
        settle();
        assertFalse(screen.isProgressDialogShowing());
    }

    @Test
    public void favouriteOpensItsRestaurant() throws Exception {
        user(LEJLA, "bs", 1);
        FavouritesActivity screen = open(FavouritesActivity.class);
        // The fifth restaurant's name is read from the server data rather than written out.
        String fifth = StubServer.str(server.find("restaurants", "id", 5), "name");
        assertTrue(texts(screen).containsAll(List.of("Pizzeria Lipa", fifth)));

        tapRow(screen, R.id.fav_restarent_rv, 0, View.NO_ID);
        // Tapping a favourite row sets the shared CONST.restaurant_id to that restaurant (2 here)
        // before starting the menu screen, which reads the id from there.
        assertEquals("2", CONST.restaurant_id);
        assertEquals(RestaurantMenuListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void favouritesChangedElsewhereShowOnReturn() throws Exception {
        user(LEJLA, "bs", 1);
        ActivityController<FavouritesActivity> controller = Robolectric.buildActivity(FavouritesActivity.class).setup();
        settle();
        // Replacing the favourites on the server's user record stands in for a change made on
        // another screen.
        JsonArray favourites = new JsonArray();
        favourites.add(2);
        favourites.add(3);
        server.find("users", "phone", LEJLA).add("favourites", favourites);

        // Cycling the lifecycle back to resumed must reload the list, so restaurant 5, dropped
        // from the new favourites, disappears.
        controller.pause().stop().restart().start().resume();
        settle();
        List<String> texts = texts(controller.get());
        assertTrue(texts.containsAll(List.of("Pizzeria Lipa", "Burger Kvart")));
        assertFalse(texts.contains(StubServer.str(server.find("restaurants", "id", 5), "name")));
    }

    @Test
    public void noFavouritesShowsTheEmptyView() throws Exception {
        user(MARKO, "mkd", 3);
        FavouritesActivity screen = open(FavouritesActivity.class);

        assertTrue(texts(screen).contains("You have no favourite restaurants yet."));
        // Even with no favourites the adapter is attached to the list.
        assertSame(screen.adapter, screen.recyclerView.getAdapter());
    }

    @Test
    public void referralShowsTheCodeToShare() throws Exception {
        user(MARKO, "mkd", 3);
        ReferralActivity screen = open(ReferralActivity.class);
        // The reward is formatted in the currency of MARKO's "mkd" language.
        assertTrue(texts(screen).containsAll(List.of("Pozovi prijatelja", "MARKO100", "Pozovi prijatelja i osvoji 5.00 ден")));

        tap(screen, R.id.share_code_btn);
        // Sharing goes through a chooser, so the real share intent is the one stored in
        // EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://shop.example/invite/MARKO100", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Pozovi prijatelja i osvoji 5.00 ден MARKO100", share.getStringExtra(Intent.EXTRA_TITLE));
    }
}

/*
 * Tests the cart tab and the cart screen against the stub server, which prices the cart from the
 * restaurant's fees, the chosen address and the user's wallet. Before each test, the @Before
 * method fixes the server clock and fills the local cart database through DbStorage, the same
 * store the menu writes to. Tests then log in with a saved address (loggedIn), open the screen
 * (open), and read bill texts after each tap or dialog answer. Each step uses settle so server
 * round trips complete first. Dialog helpers look for the last alert dialog, because progress
 * dialogs appear in between.
 */
package ba.korpa.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;

import ba.korpa.user.AppTest;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.SessionManager;
import ba.korpa.user.Common.app.App;
import ba.korpa.user.Common.localDb.DbStorage;
import ba.korpa.user.Models.AddOns;
import ba.korpa.user.Models.FinalFoodList;
import ba.korpa.user.Models.FoodQuantity;
import ba.korpa.user.Models.PaymentRequest;
import ba.korpa.user.Models.RestaurantData;
import ba.korpa.user.R;
import ba.korpa.user.Start;
import server.StubServer;

/** The cart tab and the cart screen over a cart of Ćevabdžinica Kod Mirze (restaurant 1). */
public class ViewCartTest extends AppTest {
    /**
     * These strings use unquoted keys and single quotes, which Gson accepts when parsing a string;
     * they are parsed into a size and an add-on.
     */
    private static final Gson GSON = new Gson();
    private static final String CEVAPI_10 = "{id: '2', name: '10 komada', price: '9.00'}";
    private static final String KAJMAK = "{id: '1', name: 'Kajmak', price: '1.50'}";

    /**
     * Shares the app's stored session, so addresses and login state set here are what the screens
     * read.
     */
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    /** Wednesday noon; in the cart 2 x Ćevapi (10 pieces, kajmak) at 10.50 and a yoghurt at 1.50. */
    @Before
    public void cartOfTwentyTwoFifty() {
        // A fixed clock makes the server's time-dependent answers the same on every run.
        server.clock = Clock.fixed(Instant.parse("2024-05-15T11:00:00Z"), ZoneOffset.UTC);
        // Each ćevapi unit costs 9.00 plus 1.50 for kajmak, so two units give 21.00; with the
        // yoghurt the items come to 22.50.
        add("1001", "Ćevapi u somunu", "9.00", CEVAPI_10, KAJMAK, 2);
        add("1003", "Jogurt", "1.50", null, null, 1);
    }

    @Test
    public void cartTabListsTheCartAndOpensIt() throws Exception {
        loggedIn(1);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The cart tab lists one group per restaurant, with a summary of the lines and the items
        // sum.
        main.findViewById(R.id.action_cart).performClick();
        settle();
        assertTrue(texts(main).containsAll(List.of("Ćevabdžinica Kod Mirze", "2 x Ćevapi u somunu,\n1 x Jogurt.", "22.50 KM")));

        RecyclerView list = main.findViewById(R.id.cartRecyclerView);
        list.getChildAt(0).performClick();
        assertEquals(ViewCartActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Confirming the clear empties the group table and shows the empty-cart layout.
        tap(main, R.id.clear_cart);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.dummyLay).getVisibility());
        assertTrue(App.getInstance().getmDaoSession().getGroupDbDao().loadAll().isEmpty());
    }

    @Test
    public void checkoutPricesTheCartForDeliveryAndUpsalesAddToIt() throws Exception {
        loggedIn(1);
        Activity cart = open();
        // Total 25.50 = 22.50 items + 0.50 packaging + 2.00 delivery + 0.50 service fee; the 10.00
        // wallet brings the amount to pay down to 15.50.
        assertBill(cart, "22.50 KM", "0.50 KM", "2.00 KM", "0.50 KM", "25.50 KM", "15.50 KM");
        assertEquals("10.00 KM", text(cart, R.id.cart_bill_wallet_amount_txt));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_cutlery_layout).getVisibility());
        assertTrue(texts(cart).containsAll(List.of("Servisna naknada", "Imaš promo kod?", "Prioritetna dostava", "+ 1.50 KM")));

        View upsale = cart.findViewById(R.id.upsales_container);
        assertTrue(Start.texts(upsale).contains("Domaći sok od zove"));
        // Adding the upsale item raises the items to 25.00, so it is priced 2.50; total and to-pay
        // rise by the same amount.
        upsale.findViewById(R.id.item_add_txt).performClick();
        settle();
        assertBill(cart, "25.00 KM", "0.50 KM", "2.00 KM", "0.50 KM", "28.00 KM", "18.00 KM");

        RecyclerView lines = cart.findViewById(R.id.cart_recycler);
        // The second row is a count-of-one line at 1.50 (25.00 falls to 23.50). At zero it is
        // removed, leaving two rows.
        lines.getChildAt(1).findViewById(R.id.item_qty_minus_img).performClick();
        settle();
        assertEquals("23.50 KM", text(cart, R.id.cart_bill_order_sum_amount_txt));
        assertEquals(2, lines.getAdapter().getItemCount());
    }

    @Test
    public void pickupPriorityAndTheDeliveryReasonsOfAFartherAddress() throws Exception {
        loggedIn(2);
        Activity cart = open();
        // Address 2 is farther away: delivery is 2.23, split in the reasons as 2.00 base plus 0.23
        // for extra distance.
        assertEquals("2.23 KM", text(cart, R.id.cart_bill_delivery_amount_txt));
        tap(cart, R.id.cart_bill_delivery_layout);
        assertTrue(Start.texts(cart.findViewById(R.id.cart_bill_delivery_reasons_layout)).containsAll(List.of("- osnovna cijena", "2.00", "- dodatna udaljenost", "0.23")));

        tap(cart, R.id.priority_delivery_switch);
        assertEquals("1.50 KM", text(cart, R.id.cart_bill_priority_delivery_amount_txt));
        // Priority adds 1.50: 22.50 + 0.50 + 2.23 + 0.50 + 1.50 = 27.23.
        assertEquals("27.23 KM", text(cart, R.id.cart_bill_total_amount_txt));

        // Pickup, once confirmed, drops both delivery and priority: 22.50 + 0.50 + 0.50 = 23.50,
        // minus the 10.00 wallet gives 13.50.
        tap(cart, R.id.delivery_type_pickup_layout);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, cart.findViewById(R.id.cart_bill_delivery_layout).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.cart_bill_priority_delivery_layout).getVisibility());
        assertEquals("13.50 KM", text(cart, R.id.cart_bill_total_to_pay_amount_txt));

        // The first tap switches back to delivery and restores its fee; a second tap on the
        // already chosen address opens address selection.
        tap(cart, R.id.delivery_type_address_layout);
        assertEquals("2.23 KM", text(cart, R.id.cart_bill_delivery_amount_txt));
        tap(cart, R.id.delivery_type_address_layout);
        assertEquals(AddressActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void promoCodesAreCheckedByTheServer() throws Exception {
        // A third unit raises the items to 33.00, so the total is 36.00, above the 15.00 a promo
        // code needs.
        add("1001", "Ćevapi u somunu", "9.00", CEVAPI_10, KAJMAK, 1);
        loggedIn(1);
        Activity cart = open();
        // An unknown code is refused with a toast and adds no promo row to the bill.
        enterPromoCode(cart, "DOBRODOSLI");
        assertEquals(cart.getString(R.string.message_invalid_promo_code), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, cart.findViewById(R.id.cart_bill_promo_code_layout).getVisibility());

        // The valid code takes 5.00 off (36.00 to 31.00); tapping the promo button again removes
        // it and restores 36.00.
        enterPromoCode(cart, "popust5");
        assertEquals("-5.00 KM", text(cart, R.id.cart_bill_promo_code_amount_txt));
        assertEquals("31.00 KM", text(cart, R.id.cart_bill_total_amount_txt));
        tap(cart, R.id.promo_code_btn);
        assertEquals("36.00 KM", text(cart, R.id.cart_bill_total_amount_txt));
    }

    @Test
    public void aSmallCartCannotBeOrderedNorTakeAPromoCode() throws Exception {
        // Clearing the database drops the cart set up before each test, so the cart holds only one
        // yoghurt at 1.50.
        App.getInstance().clearDB();
        add("1003", "Jogurt", "1.50", null, null, 1);
        loggedIn(1);
        Activity cart = open();
        // The warning ends with the 8.0 KM amount the server gives for this address, and the order
        // button stays disabled.
        assertTrue(text(cart, R.id.cart_bill_delivery_warning_txt).endsWith("km: 8.0 KM."));
        assertFalse(cart.findViewById(R.id.cart_place_order_btn).isEnabled());
        // Below 15.00 the promo button shows a notice instead of the code dialog.
        tap(cart, R.id.promo_code_btn);
        assertTrue(Start.texts(lastDialog().getWindow().getDecorView())
                .contains("Promo kod vrijedi za narudžbe od 15.00 KM."));
    }

    @Test
    public void deliveryOutOfRangeIsUnavailableUntilPickup() throws Exception {
        loggedIn(1);
        // An address outside the restaurant's delivery area makes delivery unavailable; the timer
        // progress bar stays visible.
        session.setLastAddress("{\"address\": \"Ilidža, Sarajevo\", \"lat\": 43.83, \"lng\": 18.30}");
        Activity cart = open();
        assertEquals("Dostava na ovu adresu je trenutno nedostupna.", text(cart, R.id.rush_mode_warning_txt));
        assertFalse(cart.findViewById(R.id.cart_place_order_btn).isEnabled());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.timerProgressBar).getVisibility());

        // With pickup, nothing depends on the address, so ordering is enabled and the total is
        // 22.50 + 0.50 + 0.50 = 23.50.
        tap(cart, R.id.delivery_type_pickup_layout);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(cart.findViewById(R.id.cart_place_order_btn).isEnabled());
        assertEquals(View.GONE, cart.findViewById(R.id.timerProgressBar).getVisibility());
        assertEquals("23.50 KM", text(cart, R.id.cart_bill_total_amount_txt));
    }

    @Test
    public void aGuestSeesTheItemsAndIsAskedToLogIn() throws Exception {
        // A guest has no session, so only the address is set; the screen opens with a dialog
        // asking to log in.
        App.getInstance().isAnonymous = true;
        session.setLastAddress("{\"address\": \"Ferhadija 12, Sarajevo\", \"lat\": 43.859, \"lng\": 18.424}");
        Activity cart = open();
        assertTrue(Start.texts(lastDialog().getWindow().getDecorView())
                .contains(cart.getString(R.string.message_login_to_finish_order)));
        // Declining keeps the items visible but hides the bill, and the order button turns into a
        // login button.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.GONE, cart.findViewById(R.id.cart_bill_layout).getVisibility());
        assertTrue(texts(cart).containsAll(List.of("Ćevapi u somunu", "Jogurt", "Log in")));

        tap(cart, R.id.cart_place_order_btn);
        assertEquals(LoginNewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aCartOfAnOldMenuIsCleared() throws Exception {
        // The server's menu has no food 1999, so the cart is reported as stale.
        add("1999", "Burek", "5.00", null, null, 1);
        loggedIn(1);
        Activity cart = open();
        assertEquals("Neki artikli iz korpe više nisu u ponudi.", text(cart, R.id.rush_mode_warning_txt));
        // Confirming clears the cart details table and closes the screen.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(cart.isFinishing());
        assertTrue(App.getInstance().getmDaoSession().getCartDetailsDbDao().loadAll().isEmpty());
    }

    @Test
    public void placeOrderOpensPaymentWithTheBillNoteAndCutlery() throws Exception {
        loggedIn(1);
        Activity cart = open();
        ((EditText) cart.findViewById(R.id.cart_bill_note_edit_txt)).setText("Bez luka");
        ((SwitchCompat) cart.findViewById(R.id.cart_cutlery_switch)).setChecked(true);
        // Two taps switch priority on and off again, so the bill stays at 25.50 and delivery_type
        // is 1.
        tap(cart, R.id.priority_delivery_switch);
        tap(cart, R.id.priority_delivery_switch);
        tap(cart, R.id.cart_place_order_btn);

        Intent payment = shadowOf(cart).getNextStartedActivityForResult().intent;
        assertEquals(PaymentDetailActivity.class.getName(), payment.getComponent().getClassName());
        PaymentRequest request = payment.getParcelableExtra("payment_request");
        // The payment request carries the total before the wallet is applied, the wallet
        // separately as credit balance, and cutlery as 1 when the switch is on.
        assertEquals(25.50, request.getBill_amount(), 0.001);
        assertEquals(10.0, request.getCredit_balance(), 0.001);
        assertEquals("1", request.getRestaurant_id());
        assertEquals(1, request.getCutlery());
        assertEquals("Bez luka", request.getAdditional_info_restaurant());
        assertEquals(1, payment.getIntExtra("delivery_type", 0));
    }

    @Test
    public void placeOrderToTheGeocodedAddressAsksForItsStreetAndNumber() throws Exception {
        login("38762333333");
        // This address has no id, as one picked on the map would have, so placing the order first
        // asks for the address details.
        session.setLastAddress("{\"address\": \"Ferhadija 12, Sarajevo\", \"lat\": 43.8563, \"lng\": 18.4131}");
        Activity cart = open();
        tap(cart, R.id.cart_place_order_btn);

        Intent next = nextStarted();
        assertEquals(AddAddressActivity.class.getName(), next.getComponent().getClassName());
        Activity address = Robolectric.buildActivity(AddAddressActivity.class, next).setup().get();
        // The street and the house number are split out of the address text into the two fields.
        assertEquals("Ferhadija", text(address, R.id.addr_location_edt));
        assertEquals("12", text(address, R.id.addr_landmark_edt));
    }

    @Test
    public void backFromACartOpenedOnAnotherMenuRestoresThatMenusRestaurant() throws Exception {
        loggedIn(1);
        // Set after @Before has set it to "1", this simulates the cart being opened while another
        // restaurant's menu is shown.
        CONST.restaurant_id = "2";
        Activity cart = open();
        ((RecyclerView) cart.findViewById(R.id.cart_recycler)).getChildAt(1).findViewById(R.id.item_qty_plus_img).performClick();
        settle();
        cart.onBackPressed();
        assertEquals("2", CONST.restaurant_id);
    }

    @Test
    public void aServerErrorOnPricingOffersARetryAndKeepsTheUserLoggedIn() throws Exception {
        loggedIn(1);
        // the server fails (500) on pricing the cart, and then recovers
        JsonObject fee = server.find("restaurants", "id", 1).remove("delivery_fee").getAsJsonObject();
        Activity cart = open();
        // The failure leaves the screen open and the session intact rather than logging the user
        // out.
        assertFalse(cart.isFinishing());
        assertTrue(session.isLoggedIn());

        // With the fee restored, the retry button prices the cart again to the normal 25.50.
        server.find("restaurants", "id", 1).add("delivery_fee", fee);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("25.50 KM", text(cart, R.id.cart_bill_total_amount_txt));
    }

    @Test
    public void theTrashClearsTheCart() throws Exception {
        loggedIn(1);
        Activity cart = open();
        ((Toolbar) cart.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_trash, 0);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(cart.isFinishing());
        assertTrue(App.getInstance().getmDaoSession().getGroupDbDao().loadAll().isEmpty());
    }

    // ---- helpers

    /** Logs in Lejla (wallet 10 KM) at her saved address with the id. */
    private void loggedIn(int addressId) {
        // The saved address is the server's own record, serialized as the app stores a chosen
        // address.
        login("38761111111");
        session.setLastAddress(StubServer.GSON.toJson(server.find("addresses", "id", addressId)));
    }

    /** The cart screen as the cart tab and the menu's cart card open it: no extras. */
    private static Activity open() throws Exception {
        // Built without extras, the screen reads its cart only from the local database and the
        // stored address.
        Activity cart = Robolectric.buildActivity(ViewCartActivity.class).setup().get();
        settle();
        return cart;
    }

    /** Adds count of the food of restaurant 1 to the cart through the cart store, as the menu does. */
    private static void add(String foodId, String name, String price, String size, String addOn, int count) {
        // The restaurant id is set first, because the store files each line under the current
        // restaurant.
        CONST.restaurant_id = "1";
        RestaurantData restaurant = new RestaurantData();
        restaurant.setRestaurant_name("Ćevabdžinica Kod Mirze");
        restaurant.setAddress("Sarači 14, Sarajevo");
        FinalFoodList food = new FinalFoodList();
        food.setFood_id(foodId);
        food.setName(name);
        food.setPrice(price);
        // Each call adds one unit, so count calls give a quantity of count; a null size or add-on
        // is passed as null.
        for (int i = 0; i < count; i++) {
            new DbStorage().setAddOnData(addOn == null ? null : List.of(GSON.fromJson(addOn, AddOns.class)),
                    size == null ? null : GSON.fromJson(size, FoodQuantity.class), restaurant, food, "add_data", null, null);
        }
    }

    private static void enterPromoCode(Activity cart, String code) throws Exception {
        // Opens the code dialog, submits the code and waits for the server's answer.
        tap(cart, R.id.promo_code_btn);
        AlertDialog dialog = (AlertDialog) lastDialog();
        ((EditText) dialog.findViewById(R.id.dialog_promo_code)).setText(code);
        dialog.findViewById(R.id.dialog_promo_code_btn).performClick();
        settle();
    }

    /** The alert dialog shown last (progress dialogs come and go in between). */
    private static Dialog lastDialog() {
        // Walks back from the newest shown dialog; at least one alert dialog must have been shown,
        // or the index runs below zero.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i) instanceof AlertDialog) return shown.get(i);
        }
    }

    /** Taps the button of the last dialog shown, then lets the screen settle. */
    private static void click(int which) throws Exception {
        ((AlertDialog) lastDialog()).getButton(which).performClick();
        // Settling after the tap lets a retry or a reload triggered by the button finish.
        settle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Compares, in order, items sum, packaging, delivery, service fee, total and amount to pay,
     * each as its formatted text.
     */
    private static void assertBill(Activity cart, String items, String packaging, String delivery, String serviceFee,
                                   String total, String toPay) {
        assertEquals(items, text(cart, R.id.cart_bill_order_sum_amount_txt));
        assertEquals(packaging, text(cart, R.id.cart_bill_packaging_amount_txt));
        assertEquals(delivery, text(cart, R.id.cart_bill_delivery_amount_txt));
        assertEquals(serviceFee, text(cart, R.id.cart_bill_service_fee_amount_txt));
        assertEquals(total, text(cart, R.id.cart_bill_total_amount_txt));
        assertEquals(toPay, text(cart, R.id.cart_bill_total_to_pay_amount_txt));
    }
}

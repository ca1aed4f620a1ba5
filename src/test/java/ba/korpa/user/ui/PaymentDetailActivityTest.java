/*
 * Drives the payment screen and the bank page through Robolectric against a stub server, and
 * checks which screen opens next, the toasts and dialogs shown, and the order the server ends up
 * storing. Each test logs in, fills the local cart with addToCart, then opens the screen with
 * openPayment. openPayment reads the cart total and CONST.restaurant_id, which addToCart leaves
 * behind, so the cart must be filled first. The controller that openPayment keeps in the payment
 * field lets tests recreate or destroy the screen. Tests then tap through cash, wallet, saved
 * card, new card or bank-page payment, and read the result from server collections such as orders,
 * unpaid_orders and users.
 */
package ba.korpa.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.monri.android.Monri;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ba.korpa.user.AppTest;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.SessionManager;
import ba.korpa.user.Common.app.App;
import ba.korpa.user.Common.localDb.DbStorage;
import ba.korpa.user.Models.AddOns;
import ba.korpa.user.Models.FinalFoodList;
import ba.korpa.user.Models.FoodQuantity;
import ba.korpa.user.Models.OnOrderPlaced;
import ba.korpa.user.Models.PaymentRequest;
import ba.korpa.user.Models.RestaurantData;
import ba.korpa.user.R;
import ba.korpa.user.Start;
import server.StubServer;

public class PaymentDetailActivityTest extends AppTest {
    /**
     * Counts OnOrderPlaced events from EventBus; it is only non-zero in tests that register this
     * instance.
     */
    private int ordersPlaced;
    /** The payment screen that openPayment opened. */
    private ActivityController<PaymentDetailActivity> payment;

    @Subscribe
    public void onOrderPlaced(OnOrderPlaced event) {
        ordersPlaced++;
    }

    @Test
    public void payInCashWithAnotherAmount() throws Exception {
        login("38761111111");
        addToCart("1", "1001", "2", 1, "1");
        addToCart("1", "1003", null, 1);
        PaymentDetailActivity screen = openPayment(1, 2.0, 0.5, 0);
        // Registering after the screen opens means only events from the tap onward are counted.
        EventBus.getDefault().register(this);

        List<String> texts = texts(screen);
        assertTrue(texts.contains("Ferhadija 12"));
        assertTrue(texts.contains("Zvono: Begović"));
        assertTrue(texts.contains("10.00 KM"));
        // The bill shows 10.00 and the rest 5.00, so the wallet credit openPayment passed is 5.00
        // (10.00 - 5.00).
        assertTrue(texts.contains("Pay the rest 5.00 KM"));
        screen.findViewById(R.id.cash_on_delivery_radio).performClick();
        tap(screen, R.id.payment_btn);
        Dialog cash = ShadowDialog.getLatestDialog();
        // in the device's number format, as the dialog writes it
        assertTrue(texts(cash).contains(String.format("Exact amount %.2f KM", 5.0)));
        ((EditText) cash.findViewById(R.id.rb_2_edit_txt)).setText("4");
        cash.findViewById(R.id.rb_2).performClick();
        cash.findViewById(R.id.order_btn).performClick();
        assertEquals("The amount must not be less than the order total", ShadowToast.getTextOfLatestToast());
        ((EditText) cash.findViewById(R.id.rb_2_edit_txt)).setText("20");
        cash.findViewById(R.id.order_btn).performClick();
        settle();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, ordersPlaced);
        // A placed order empties the local cart tables.
        assertTrue(App.getInstance().getmDaoSession().getGroupDbDao().loadAll().isEmpty());
        JsonObject order = lastOrder();
        // Payment type "1" is what the server stores for a cash order here.
        assertEquals("1", StubServer.str(order, "payment_type"));
        assertEquals(20.0, StubServer.dbl(order, "cash_amount"), 0.001);
        assertEquals(2, order.getAsJsonArray("items").size());
        // The wallet share of the bill has been taken from the user's balance, leaving it at zero.
        assertEquals(0.0, StubServer.dbl(server.find("users", "id", 1), "wallet_amount"), 0.001);
    }

    @Test
    public void payWithTheWalletWhenItCoversTheBill() throws Exception {
        login("38761111111");
        addToCart("1", "1003", null, 2);
        PaymentDetailActivity screen = openPayment(1, 2.0, 0.5, 0);

        // The wallet covers the whole bill, so only the wallet option is shown and the cash and
        // card choices are hidden.
        assertTrue(screen.findViewById(R.id.korpa_credit).isShown());
        assertFalse(screen.findViewById(R.id.cash_on_delivery_radio).isShown());
        assertFalse(screen.findViewById(R.id.monri_radio).isShown());
        assertTrue(texts(screen).contains("Pay 6.00 KM"));
        tap(screen, R.id.payment_btn);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        JsonObject order = lastOrder();
        // Payment type "3" marks a wallet-only order, which is stored as already paid.
        assertEquals("3", StubServer.str(order, "payment_type"));
        assertEquals(1, StubServer.num(order, "is_paid"));
        assertEquals(4.0, StubServer.dbl(server.find("users", "id", 1), "wallet_amount"), 0.001);
    }

    @Test
    public void payByANewCardDeclinedThenApproved() throws Exception {
        login("38761111111");
        addToCart("1", "1001", "2", 1, "1");
        addToCart("1", "1003", null, 1);
        PaymentDetailActivity screen = openPayment(1, 2.0, 0.5, 0);
        // The card option is preselected on this screen.
        assertEquals(R.id.monri_radio, ((RadioGroup) screen.findViewById(R.id.payment_options_radio_group)).getCheckedRadioButtonId());
        tap(screen, R.id.payment_btn);

        // the card form, for the 5.00 KM the wallet leaves, with the two saved cards
        assertTrue(texts(screen).contains("5.0 KM"));
        assertTrue(texts(screen).contains("424242******4242"));
        tap(screen, R.id.newCardBtn);
        ViewGroup widget = screen.findViewById(R.id.creditCardWidget);
        ((EditText) widget.getChildAt(0)).setText("4111 1111 1111 1111");
        ((EditText) widget.getChildAt(1)).setText("12/39");
        ((EditText) widget.getChildAt(2)).setText("123");
        // No approved status has been set, so the card payment stub declines this first attempt.
        tap(screen, R.id.payBtn);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(texts(failed).contains("The payment was declined"));
        // A declined payment leaves the payment screen and starts nothing.
        assertNull(nextStarted());
        failed.findViewById(android.R.id.button1).performClick();
        settle();
        // Closing the decline dialog enables payBtn again, so the same form can be used for a
        // second try.
        assertTrue(screen.findViewById(R.id.payBtn).isEnabled());

        Monri.setNextPaymentStatus("approved");
        tap(screen, R.id.payBtn);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        JsonObject order = lastOrder();
        assertEquals("2", StubServer.str(order, "payment_type"));
        assertEquals(1, StubServer.num(order, "is_paid"));
        // After approval the pending entry in unpaid_orders is gone.
        assertEquals(0, server.list("unpaid_orders").size());
        assertEquals(0.0, StubServer.dbl(server.find("users", "id", 1), "wallet_amount"), 0.001);
    }

    @Test
    public void payBySavedCardOfALocalBankWithoutCvv() throws Exception {
        login("38761111111");
        addToCart("1", "1002", null, 2);
        PaymentDetailActivity screen = openPayment(1, 2.0, 0.5, 0);
        tap(screen, R.id.payment_btn);

        Monri.setNextPaymentStatus("approved");
        // This saved card pays without a CVV prompt, unlike the other saved card in
        // removeASavedCardAndPayByTheOtherWithItsCvv.
        cardRow(screen, "535555******4444").performClick();
        tap(screen, R.id.payBtn);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, StubServer.num(lastOrder(), "is_paid"));
    }

    @Test
    public void aSavedCardPaymentTriedOfflineCanBeTriedAgain() throws Exception {
        login("38761111111");
        addToCart("1", "1002", null, 2);
        PaymentDetailActivity screen = openPayment(1, 2.0, 0.5, 0);
        tap(screen, R.id.payment_btn);
        cardRow(screen, "535555******4444").performClick();
        // Taking the network away before the tap makes the screen refuse with a toast instead of
        // starting the payment.
        setNetwork(screen, null);
        tap(screen, R.id.payBtn);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.payBtn).isEnabled());
    }

    @Test
    public void leavingTheCardFormBeforeTheCardCheckFails() throws Exception {
        login("38761111111");
        addToCart("1", "1002", null, 2);
        PaymentDetailActivity screen = openPayment(1, 2.0, 0.5, 0);
        tap(screen, R.id.payment_btn);
        cardRow(screen, "535555******4444").performClick();
        // the user logs in on another device meanwhile, so the card check is refused (401)
        server.find("users", "id", 1).addProperty("auth_token", "tok-elsewhere");
        // payBtn is clicked directly, with no settle, so the refused card check is still pending
        // while back and destroy run.
        screen.findViewById(R.id.payBtn).performClick();
        screen.findViewById(R.id.back_btn).performClick();
        assertTrue(screen.isFinishing());
        // The controller from openPayment takes the screen through its remaining lifecycle, so the
        // form is gone before the reply arrives.
        payment.pause().stop().destroy();
        // the refusal comes back to a card form that is gone
        settle();
    }

    @Test
    public void theCardFormMadeAnewWithoutItsTransactionClosesItsProgress() throws Exception {
        login("38761111111");
        addToCart("1", "1002", null, 2);
        tap(openPayment(1, 2.0, 0.5, 0), R.id.payment_btn);
        // the device turns: the screen is made anew and its card form with it, without the transaction
        payment.recreate();
        settle();
        PaymentDetailActivity screen = payment.get();
        ViewGroup widget = screen.findViewById(R.id.creditCardWidget);
        ((EditText) widget.getChildAt(0)).setText("4111 1111 1111 1111");
        ((EditText) widget.getChildAt(1)).setText("12/39");
        ((EditText) widget.getChildAt(2)).setText("123");
        tap(screen, R.id.payBtn);

        // The recreated form has no transaction to pay with, so paying shows the failure dialog.
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("The transaction failed"));
        // The progress dialog opened by the pay tap has been closed again by the time the failure
        // is shown.
        assertFalse(screen.isProgressDialogShowing());
    }

    @Test
    public void removeASavedCardAndPayByTheOtherWithItsCvv() throws Exception {
        login("38761111111");
        addToCart("1", "1002", null, 2);
        PaymentDetailActivity screen = openPayment(1, 2.0, 0.5, 0);
        tap(screen, R.id.payment_btn);

        // A long click opens a popup menu, and its first item removes the card locally and on the
        // server.
        cardRow(screen, "535555******4444").performLongClick();
        settle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        settle();
        // cardRow returns null once no row's texts contain the masked number.
        assertNull(cardRow(screen, "535555******4444"));
        assertEquals(1, server.find("users", "id", 1).getAsJsonArray("saved_cards").size());

        cardRow(screen, "424242******4242").performClick();
        tap(screen, R.id.payBtn);
        // This card asks for its CVV in a dialog, and the payment starts from that dialog's
        // confirm button.
        Dialog cvv = ShadowDialog.getLatestDialog();
        ((EditText) cvv.findViewById(R.id.cvv_txt)).setText("123");
        Monri.setNextPaymentStatus("approved");
        cvv.findViewById(R.id.payment_confirmation_btn).performClick();
        settle();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void payThroughTheBankPage() throws Exception {
        login("38970222222");
        addToCart("9", "9002", null, 2);
        // Address 3 belongs to another city whose payment method 2 sends the user to the bank
        // page, and no promo banners are shown there.
        PaymentDetailActivity screen = openPayment(3, 60.0, 30.0, 2);
        assertEquals(View.GONE, screen.findViewById(R.id.banners_layout).getVisibility());
        tap(screen, R.id.payment_btn);

        Intent bank = nextStarted();
        assertEquals(BankartActivity.class.getName(), bank.getComponent().getClassName());
        // The bank page URL carries the id of the unpaid order the tap created, so it is read back
        // from the server.
        long orderId = StubServer.num(server.list("unpaid_orders").get(0).getAsJsonObject(), "request_id");
        String url = "https://shop.example/bankart?order_id=" + orderId + "&amount=430.0&token=tok-2-4b8d1e6f";
        assertEquals(url, bank.getStringExtra("URL"));
        BankartActivity page = Robolectric.buildActivity(BankartActivity.class, bank).setup().get();
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        // A successful close_screen message finishes the page with RESULT_OK, and the app then
        // moves on to the main screen.
        postFromPage(page, "{\"event\":\"close_screen\",\"data\":{\"success\":true}}");

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void promoBannersOfTheCity() throws Exception {
        login("38761111111");
        addToCart("1", "1003", null, 1);
        PaymentDetailActivity screen = openPayment(1, 2.0, 0.5, 0);

        assertTrue(screen.findViewById(R.id.banners_layout).isShown());
        ViewPager2 pager = screen.findViewById(R.id.banners_view_pager);
        assertEquals(1, pager.getAdapter().getItemCount());
        ((ViewGroup) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(RestaurantMenuListActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Tapping a banner opens that banner's restaurant and makes it the current restaurant.
        assertEquals("5", CONST.restaurant_id);
    }

    @Test
    public void bankPageMessagesAsTheCodeHandlesThem() throws Exception {
        login("38970222222");
        addToCart("9", "9001", null, 1);
        PaymentDetailActivity screen = openPayment(3, 60.0, 30.0, 2);
        tap(screen, R.id.payment_btn);
        // The pay button is hidden while the bank page is open.
        assertFalse(screen.findViewById(R.id.payment_btn).isShown());
        Intent bank = nextStarted();
        BankartActivity page = Robolectric.buildActivity(BankartActivity.class, bank).setup().get();

        // a missing event, then a retry the page asks for: the page stays
        postFromPage(page, "{\"data\":{\"success\":true}}");
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(texts(error).contains("The transaction failed"));
        postFromPage(page, "{\"event\":\"close_and_reinit\",\"data\":{\"success\":true,\"message\":\"Pokušajte ponovo\"}}");
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Pokušajte ponovo"));
        // close_and_reinit shows the page's message and loads the same URL again.
        assertEquals(bank.getStringExtra("URL"), shadowOf(page.webView).getLastLoadedUrl());
        assertFalse(page.isFinishing());

        // a refusal: its message, and OK closes the page; the payment screen offers the button again
        postFromPage(page, "{\"event\":\"close_screen\",\"data\":{\"success\":false,\"message\":\"Kartica je odbijena\"}}");
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(refused).contains("Kartica je odbijena"));
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(page.isFinishing());
        // The page and the payment screen are built separately, so the page's result code is
        // handed back by hand through receiveResult.
        shadowOf(screen).receiveResult(bank, shadowOf(page).getResultCode(), null);
        settle();
        assertTrue(screen.findViewById(R.id.payment_btn).isShown());
        assertNull(nextStarted());

        // force closes the page whatever the event
        BankartActivity again = Robolectric.buildActivity(BankartActivity.class, bank).setup().get();
        // With force set, the page finishes even for an event it does not otherwise close on.
        postFromPage(again, "{\"event\":\"open_external_url\",\"data\":{\"force\":true}}");
        assertTrue(again.isFinishing());
    }

    @Test
    public void anOrderTheServerRefusesShowsItsMessage() throws Exception {
        login("38761111111");
        addToCart("1", "1003", null, 2);
        PaymentDetailActivity screen = openPayment(1, 2.0, 0.5, 0);
        // the restaurant takes the item off its menu meanwhile
        server.find("restaurants", "id", 1).getAsJsonArray("menu").get(1).getAsJsonObject().getAsJsonArray("items").remove(0);
        tap(screen, R.id.payment_btn);

        assertEquals("Some items are no longer on the menu. Please check your cart.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.payment_btn).isShown());
        // A refused order keeps the cart, and the user stays on the payment screen.
        assertFalse(App.getInstance().getmDaoSession().getGroupDbDao().loadAll().isEmpty());
        assertNull(nextStarted());
    }

    @Test
    public void aCardTransactionTheServerDeclines() throws Exception {
        login("38761111111");
        addToCart("1", "1002", null, 2);
        PaymentDetailActivity screen = openPayment(1, 2.0, 0.5, 0);
        // the wallet was spent elsewhere, so the amount the screen charges is no longer the one due
        server.find("users", "id", 1).addProperty("wallet_amount", 4.0);
        tap(screen, R.id.payment_btn);

        assertEquals("The amount does not match the order", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.payment_btn).isShown());
        // No card form fragment was added, because the server refused before the card step.
        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void theNetworkComingBackKeepsThePaymentScreen() throws Exception {
        login("38761111111");
        addToCart("1", "1003", null, 2);
        PaymentDetailActivity screen = openPayment(1, 2.0, 0.5, 0);
        // The network is dropped and, after the looper runs, brought back with the same
        // NetworkInfo.
        NetworkInfo network = switchNetwork(screen, null);
        shadowOf(Looper.getMainLooper()).idle();
        switchNetwork(screen, network);
        settle();

        // When the network returns, the screen starts a new payment intent. Building that intent
        // must give a screen that does not finish and can still place the wallet order.
        PaymentDetailActivity again = Robolectric.buildActivity(PaymentDetailActivity.class, nextStarted()).setup().get();
        settle();
        assertFalse(again.isFinishing());
        tap(again, R.id.payment_btn);
        assertEquals("3", StubServer.str(lastOrder(), "payment_type"));
    }

    @Test
    public void aTapWhileOfflineLeavesThePayButtonForAnotherTry() throws Exception {
        login("38761111111");
        addToCart("1", "1003", null, 2);
        PaymentDetailActivity screen = openPayment(1, 2.0, 0.5, 0);
        NetworkInfo network = setNetwork(screen, null);
        tap(screen, R.id.payment_btn);
        // The offline tap only shows a toast and keeps the pay button, so the second tap after the
        // network returns places the order.
        assertEquals(screen.getString(R.string.message_no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.payment_btn).isShown());

        setNetwork(screen, network);
        tap(screen, R.id.payment_btn);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void leavingThePaymentScreenEndsItsBannerTimer() throws Exception {
        login("38761111111");
        addToCart("1", "1003", null, 1);
        // Threads alive before the screen opens are recorded, so that only a timer the screen
        // starts is counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        PaymentDetailActivity screen = openPayment(1, 2.0, 0.5, 0);
        assertTrue(screen.findViewById(R.id.banners_layout).isShown());
        List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        // A new thread whose name begins with "Timer-" is taken as the screen's banner timer;
        // exactly one must appear.
        timers.removeIf(t -> before.contains(t) || !t.getName().startsWith("Timer-"));
        assertEquals(1, timers.size());

        screen.onBackPressed();
        payment.pause().stop().destroy();
        // The join waits up to two seconds for the timer thread to end after the screen is
        // destroyed.
        timers.get(0).join(2000);
        assertFalse(timers.get(0).isAlive());
    }

    // ---- helpers

    /** The saved card's row in the card form, or null. */
    private static View cardRow(PaymentDetailActivity screen, String maskedPan) {
        // Only direct children of the saved-card list are searched, and the first row whose texts
        // contain the masked number wins.
        ViewGroup list = screen.findViewById(R.id.savedCardsListLayout);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Start.texts(list.getChildAt(i)).contains(maskedPan)) return list.getChildAt(i);
        }
        return null;
    }

    /** A message of the bank page to the app's bridge, sent from the page's thread as a WebView does. */
    private static void postFromPage(BankartActivity page, String json) throws Exception {
        Object bridge = shadowOf(page.webView).getJavascriptInterface("AndroidWebView");
        // The bridge is called on a new thread, and join waits until it returns, so anything it
        // posted to the main looper is there when settle runs.
        Thread thread = new Thread(() -> ((BankartActivity.JsBridge) bridge).postMessage(json));
        thread.start();
        thread.join();
        settle();
    }

    private static List<String> texts(Dialog dialog) {
        return Start.texts(dialog.getWindow().getDecorView());
    }

    private JsonObject lastOrder() {
        // Takes the most recent order the server stored, so it needs at least one order to exist.
        return server.list("orders").get(server.list("orders").size() - 1).getAsJsonObject();
    }

    /** Puts count of the menu's food, with a size and add-ons (ids) or none, in the cart as the menu screen does. */
    private void addToCart(String restaurantId, String foodId, String sizeId, int count, String... addOnIds) {
        JsonObject restaurant = server.find("restaurants", "id", restaurantId);
        // This sets the current restaurant globally, and openPayment reads it later.
        CONST.restaurant_id = restaurantId;
        RestaurantData data = new RestaurantData();
        data.setRestaurant_name(StubServer.str(restaurant, "name"));
        data.setAddress(StubServer.str(restaurant, "address"));
        for (JsonElement category : restaurant.getAsJsonArray("menu")) {
            for (JsonElement e : category.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject food = e.getAsJsonObject();
                // Every category is searched, so a food id listed in two categories would be added
                // once for each.
                if (!foodId.equals(StubServer.str(food, "food_id"))) continue;
                FinalFoodList item = new FinalFoodList();
                item.setFood_id(foodId);
                item.setName(StubServer.str(food, "name"));
                item.setPrice(StubServer.str(food, "price"));
                FoodQuantity size = null;
                for (JsonElement s : food.getAsJsonArray("sizes")) {
                    // If no size matches sizeId (for example a null sizeId), size stays null and
                    // the item goes in without a size.
                    if (StubServer.str(s.getAsJsonObject(), "id").equals(sizeId)) size = StubServer.GSON.fromJson(s, FoodQuantity.class);
                }
                List<AddOns> addOns = new ArrayList<>();
                for (JsonElement a : food.getAsJsonArray("add_ons")) {
                    // Add-ons are kept only if their ids were passed; an empty list is passed on
                    // as null.
                    if (List.of(addOnIds).contains(StubServer.str(a.getAsJsonObject(), "id"))) addOns.add(StubServer.GSON.fromJson(a, AddOns.class));
                }
                // Each pass adds one unit through DbStorage, so a count of 2 adds the same food
                // twice.
                for (int i = 0; i < count; i++) {
                    new DbStorage().setAddOnData(addOns.isEmpty() ? null : addOns, size, data, item, "add_data", null, null);
                }
            }
        }
    }

    /**
     * Opens the payment screen as the cart screen does after pricing the cart (delivery to the user's
     * default address), its extras passed through a Parcel as Android passes them.
     */
    private PaymentDetailActivity openPayment(int addressId, double deliveryCharge, double serviceFee, int paymentMethod) throws Exception {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        JsonObject address = server.find("addresses", "id", addressId);
        session.setLastAddress(address.toString());
        CONST.deviceLocation = new LatLng(StubServer.dbl(address, "lat"), StubServer.dbl(address, "lng"));
        CONST.currency = StubServer.str(server.find("cities", "id", StubServer.num(address, "city_id")), "currency");
        JsonObject restaurant = server.find("restaurants", "id", CONST.restaurant_id);
        // The item total comes from the first cart-details row, so the cart must already hold
        // something.
        double itemTotal = Double.parseDouble(App.getInstance().getmDaoSession().getCartDetailsDbDao().loadAll().get(0).getTotalAmount());
        double packaging = StubServer.dbl(restaurant, "packaging_charge");
        // The bill adds up the item total, packaging, delivery and service fee.
        double bill = itemTotal + packaging + deliveryCharge + serviceFee;
        double wallet = Double.parseDouble(session.getWalletAmount());

        PaymentRequest request = new PaymentRequest();
        request.setBill_amount(bill);
        // The credit used is the smaller of wallet and bill: a 10.0 wallet on a 6.0 bill gives
        // 6.0, and a 5.0 wallet on a 10.0 bill gives 5.0.
        request.setCredit_balance(wallet >= bill ? bill : wallet);
        request.setDelivery_charge(deliveryCharge);
        request.setService_fee(serviceFee);
        request.setCutlery(1);
        request.setGst(0.0);
        request.setItem_total(String.valueOf(itemTotal));
        request.setOffer_discount(0);
        request.setRestaurant_id(CONST.restaurant_id);
        request.setRestaurant_packaging_charge(packaging);
        request.setDelivery_type(1);
        request.setAdditional_info_restaurant("");
        request.setRestaurant_name(StubServer.str(restaurant, "name"));
        request.setItems(new ArrayList<>());
        request.setPriority(0);
        request.setCheck_order("checked-" + CONST.restaurant_id);
        Bundle bundle = new Bundle();
        bundle.putParcelable("payment_request", request);
        bundle.putInt("delivery_type", 1);
        bundle.putInt("payment_method", paymentMethod);
        bundle.putString("payment_method_msg", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentDetailActivity.class).putExtras(bundle);

        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras come back from the Parcel unread, and this class loader is what lets the
        // PaymentRequest inside be rebuilt.
        delivered.setExtrasClassLoader(PaymentRequest.class.getClassLoader());
        // The controller is kept so tests can later recreate, pause or destroy this screen.
        payment = Robolectric.buildActivity(PaymentDetailActivity.class, delivered).setup();
        settle();
        return payment.get();
    }
}

/*
 * Robolectric tests open the restaurant menu screen with only CONST.restaurant_id set, then drive
 * its list, tabs, search, add-on sheet, dialogs and cart card against the stub server. Before each
 * test the server clock is fixed at an instant when the restaurants used here are open, and a last
 * address is stored. The list helpers walk adapter positions, scrolling each into view and idling
 * the main looper so the holder gets bound, and they pick rows by view type: type 1 rows are food
 * items and type 7 rows carry a category name. Cart state is checked through the cart card's
 * amount and count texts, and once through the local cart table.
 */
package ba.korpa.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.like.LikeButton;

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
import ba.korpa.user.Common.localDb.CartDetailsDb;
import ba.korpa.user.R;
import ba.korpa.user.Start;

/** The menu screen as home, search or a link opens it: CONST.restaurant_id set, no id extra. */
public class RestaurantMenuListTest extends AppTest {

    @Before
    public void wednesdayNoonAtFerhadija() {
        // Every opening-hours check uses this clock; closedSoldOutAndStockLimits later replaces it
        // with an instant at which restaurant 1 is closed.
        server.clock = Clock.fixed(Instant.parse("2024-05-15T11:00:00Z"), ZoneOffset.UTC);
        // The stored last address carries only the address text and its coordinates.
        new SessionManager(RuntimeEnvironment.getApplication())
                .setLastAddress("{\"address\":\"Ferhadija 12, Sarajevo\",\"lat\":43.859,\"lng\":18.424}");
    }

    @Test
    public void menuShowsTheRestaurantItsTabsAndItems() throws Exception {
        Activity menu = open("2", null);

        assertEquals("Pizzeria Lipa", ((CollapsingToolbarLayout) menu.findViewById(R.id.collapsing_toolbar)).getTitle());
        assertTrue(texts(menu).containsAll(List.of("-10%", "4.6", "Ferhadija 20, Sarajevo", "Pizze", "Salate", "Margherita")));
        TabLayout tabs = menu.findViewById(R.id.tabs);
        // Restaurant 2 has two menu groups, so there are two tabs; selecting the second one brings
        // its items into the list.
        assertEquals(2, tabs.getTabCount());
        tabs.getTabAt(1).select();
        settle();
        assertTrue(texts(menu).contains("Caprese"));
    }

    @Test
    public void marketShowsCategoriesOpensOneAndGoesBack() throws Exception {
        login("38761111111");
        // A past order for restaurant 7 containing item 7003 makes the market show a section
        // headed by that text, listing the earlier item.
        server.list("orders").add(JsonParser.parseString("{\"request_id\": 5002, \"user_id\": 1, \"restaurant_id\": 7, "
                + "\"status\": 7, \"items\": [{\"food_id\": 7003, \"quantity\": 1}]}"));
        Activity menu = open("7", null);
        assertTrue(texts(menu).containsAll(List.of("Naruči ponovo", "Mlijeko 1 l", "Voće i povrće", "Pića")));

        // Tapping the category name opens that category on its own, so rows of other categories,
        // such as the bananas checked below, are no longer listed.
        row(menu, 7, "Pića").findViewById(R.id.category_name_txt).performClick();
        settle();
        assertTrue(texts(menu).containsAll(List.of("Pića", "Mineralna voda 1,5 l", "Pivo 0,5 l")));
        assertNull(row(menu, 1, "Banane 1 kg"));

        // Back from an opened category returns to the category overview instead of finishing the
        // screen.
        menu.onBackPressed();
        settle();
        assertFalse(menu.isFinishing());
        assertNotNull(row(menu, 7, "Voće i povrće"));
    }

    @Test
    public void clearingTheSearchKeepsTheOverviewAndCategoryTapsOpenTheTappedOne() throws Exception {
        Activity menu = open("7", null);
        // Each change of the query filters the food rows; only the matching product is left.
        search(menu, "voda");
        assertEquals(List.of("Mineralna voda 1,5 l"), names(menu));

        search(menu, "");
        // After the query is cleared, no row of view type 3 is listed, and tapping a category
        // opens exactly that category's products.
        assertNull(row(menu, 3, null));
        row(menu, 7, "Mliječni proizvodi").findViewById(R.id.category_name_txt).performClick();
        settle();
        assertEquals(List.of("Mlijeko 1 l", "Kajmak 250 g"), names(menu));
    }

    @Test
    public void searchQueryAndScrollToItemExtras() throws Exception {
        Activity menu = open("1", new Intent().putExtra("search_query", "jog"));
        assertEquals(List.of("Jogurt"), names(menu));

        // A scroll_to_item extra naming a food id hides the tabs and scrolls the list down to that
        // item.
        menu = open("1", new Intent().putExtra("scroll_to_item", "1004"));
        RecyclerView list = menu.findViewById(R.id.recycler_food_items);
        assertEquals(View.GONE, menu.findViewById(R.id.tabs).getVisibility());
        assertTrue(list.computeVerticalScrollOffset() > 0);
    }

    @Test
    public void plainItemPlusMinusAndTheCartCard() throws Exception {
        Activity menu = open("1", null);
        // Tapping a plain item adds one unit straight away and shows the cart card with the total
        // and the count.
        row(menu, 1, "Jogurt").findViewById(R.id.item_card_view).performClick();
        settle();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.cart_card).getVisibility());
        assertCart(menu, "1.50 KM", "1");

        row(menu, 1, "Jogurt").findViewById(R.id.item_qty_plus_img).performClick();
        assertCart(menu, "3.00 KM", "2");
        row(menu, 1, "Jogurt").findViewById(R.id.item_qty_minus_img).performClick();
        assertCart(menu, "1.50 KM", "1");

        tap(menu, R.id.cart_card);
        // The cart card opens ViewCartActivity for a result, hence the check through the next
        // activity started for a result.
        assertEquals(ViewCartActivity.class.getName(), shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aGroupBelowItsMinimumIsRefusedAndItsOptionIsPricedInTheCart() throws Exception {
        login("38761111111");
        FragmentActivity menu = open("6", null);
        row(menu, 1, "Poke bowl").findViewById(R.id.item_card_view).performClick();
        settle();
        View sheet = menu.getSupportFragmentManager().findFragmentByTag("AddOnBottomFragment").requireView();
        // The group header shows its limits, and the add button refuses while fewer than the
        // minimum are chosen, using message_min_addon filled with the minimum 1 and the group
        // name.
        assertTrue(Start.texts(sheet).contains("Protein (max 2 - min 1)"));
        sheet.findViewById(R.id.add_btn).performClick();
        assertEquals(menu.getString(R.string.message_min_addon, 1, "Protein"), ShadowToast.getTextOfLatestToast());

        ((View) textView(sheet, "Piletina").getParent()).findViewById(R.id.addonChk).performClick();
        sheet.findViewById(R.id.add_btn).performClick();
        settle();
        assertCart(menu, "12.00 KM", "1");
        // A fresh cart screen reads the same local cart, and its order sum must match the 12.00 KM
        // shown on the menu's card.
        Activity cart = Robolectric.buildActivity(ViewCartActivity.class).setup().get();
        settle();
        assertEquals("12.00 KM", ((TextView) cart.findViewById(R.id.cart_bill_order_sum_amount_txt)).getText().toString());
    }

    @Test
    public void sizesAndAddOnsGoThroughTheSheetAndVariantsSendMinusToTheCart() throws Exception {
        FragmentActivity menu = open("1", null);
        row(menu, 1, "Ćevapi u somunu").findViewById(R.id.item_card_view).performClick();
        settle();
        View sheet = menu.getSupportFragmentManager().findFragmentByTag("AddOnBottomFragment").requireView();
        textView(sheet, "15 komada  12.50 KM").performClick();
        addOnRow(sheet, "Kajmak").findViewById(R.id.chk_addon).performClick();
        assertTrue(Start.texts(sheet).contains("Add-ons: +1.50 KM"));
        sheet.findViewById(R.id.add_btn).performClick();
        settle();
        assertCart(menu, "14.00 KM", "1");

        // Plus on an item with choices reopens the sheet instead of adding a unit; adding from it
        // with its default choices takes the card to 20.00 KM for two.
        row(menu, 1, "Ćevapi u somunu").findViewById(R.id.item_qty_plus_img).performClick();
        settle();
        menu.getSupportFragmentManager().findFragmentByTag("AddOnBottomFragment").requireView().findViewById(R.id.add_btn).performClick();
        settle();
        assertCart(menu, "20.00 KM", "2");

        // Minus on an item with choices cannot tell which cart line to reduce, so it asks, and the
        // positive answer opens the cart while the card stays unchanged.
        row(menu, 1, "Ćevapi u somunu").findViewById(R.id.item_qty_minus_img).performClick();
        settle();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ViewCartActivity.class.getName(), shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertCart(menu, "20.00 KM", "2");
    }

    @Test
    public void anotherRestaurantsCartIsOfferedToBeReplaced() throws Exception {
        Activity other = open("2", null);
        row(other, 1, "Caprese").findViewById(R.id.item_card_view).performClick();
        settle();
        // The other restaurant's cart stays in the local store after its screen finishes.
        other.finish();

        Activity menu = open("1", null);
        row(menu, 1, "Jogurt").findViewById(R.id.item_card_view).performClick();
        settle();
        // Adding from a second restaurant offers to replace the existing cart; accepting leaves a
        // single cart row, for restaurant 1.
        click(DialogInterface.BUTTON_POSITIVE);
        List<CartDetailsDb> carts = App.getInstance().getmDaoSession().getCartDetailsDbDao().loadAll();
        assertEquals(1, carts.size());
        assertEquals("1", carts.get(0).getRestaurant_id());
        assertCart(menu, "1.50 KM", "1");
    }

    @Test
    public void dishPopupAddsAndItsImageOpensTheGallery() throws Exception {
        Activity menu = open("1", null);
        // The image card opens a popup with the dish's name, description and two prices.
        row(menu, 1, "Domaći sok od zove").findViewById(R.id.item_add_rest_img_card).performClick();
        settle();
        Dialog popup = lastDialog();
        assertTrue(Start.texts(popup.getWindow().getDecorView()).containsAll(List.of("Domaći sok od zove", "2.50 KM", "3.00 KM", "Sok od zove 0,33 l")));

        popup.findViewById(R.id.rest_img).performClick();
        Intent gallery = nextStarted();
        assertEquals("https://shop.example/product_uploads/f1004.jpg", gallery.getStringExtra("IMAGE"));
        // The gallery is built from the intent the image tap started and titles its toolbar with
        // the dish name.
        Activity image = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        assertEquals("Domaći sok od zove", ((Toolbar) image.findViewById(R.id.toolbar)).getTitle());

        // Adding from the popup closes it and puts one unit into the cart.
        popup.findViewById(R.id.item_add_img).performClick();
        settle();
        assertFalse(popup.isShowing());
        assertCart(menu, "2.50 KM", "1");
    }

    @Test
    public void favouriteTogglesOnTheServerAndShareSendsTheLink() throws Exception {
        // login returns the server's own user record, so the favourites array can be checked on it
        // directly after each toggle.
        JsonObject user = login("38761111111");
        Activity menu = open("1", null);
        tap(menu, R.id.like_card);
        assertTrue(((LikeButton) menu.findViewById(R.id.hotel_like_img)).isLiked());
        // The restaurant id is compared as a JSON number primitive, not as a string.
        assertTrue(user.getAsJsonArray("favourites").contains(JsonParser.parseString("1")));
        tap(menu, R.id.like_card);
        assertFalse(user.getAsJsonArray("favourites").contains(JsonParser.parseString("1")));

        tap(menu, R.id.share_card);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the restaurant name, a newline, and the partner link.
        assertEquals("Ćevabdžinica Kod Mirze\nhttps://shop.example/partner/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aGuestIsAskedToLogInToFavourite() throws Exception {
        // No login here, so liking asks the guest to log in first, and the positive answer opens
        // the login screen.
        Activity menu = open("1", null);
        tap(menu, R.id.like_card);
        assertTrue(Start.texts(lastDialog().getWindow().getDecorView())
                .contains(menu.getString(R.string.message_favourite_restaurants_warning)));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginNewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void awardsAndDetailsShowAddressHoursPhoneAndDial() throws Exception {
        Activity menu = open("1", null);
        ((ViewGroup) menu.findViewById(R.id.hotel_detail_awards_container)).getChildAt(0).performClick();
        assertTrue(Start.texts(lastDialog().getWindow().getDecorView()).containsAll(List.of("Top ocjena", "Prosječna ocjena gostiju iznad 4,7.")));
        tap(menu, R.id.hotel_detail_hotel_address_txt);
        // Tapping the address starts the details screen, which is built here from that same
        // intent.
        Activity details = Robolectric.buildActivity(RestaurantDetailsActivity.class, nextStarted()).setup().get();
        assertTrue(texts(details).containsAll(List.of("Ćevabdžinica Kod Mirze", "Roštilj", "Sarači 14, Sarajevo", "+387 33 000 101")));
        // The hours are searched in the joined texts because they may sit inside a longer line.
        assertTrue(String.join("\n", texts(details)).contains("08:00-23:00"));

        tap(details, R.id.phone_txt);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone is dialled with ACTION_DIAL and a tel: URI holding the number exactly as
        // displayed.
        assertEquals(Uri.parse("tel:+387 33 000 101"), dial.getData());
    }

    @Test
    public void closedSoldOutAndStockLimits() throws Exception {
        // Stock 1 on the first item of the market's first menu group caps how many units of it can
        // go into the cart.
        server.find("restaurants", "id", 7).getAsJsonArray("menu").get(0).getAsJsonObject().getAsJsonArray("items")
                .get(0).getAsJsonObject().addProperty("stock", 1);
        Activity market = open("7", null);
        row(market, 7, "Voće i povrće").findViewById(R.id.category_name_txt).performClick();
        settle();
        row(market, 1, "Domaće jabuke 1 kg").findViewById(R.id.item_card_view).performClick();
        assertEquals(market.getString(R.string.label_currently_unavailable), ShadowToast.getTextOfLatestToast());
        row(market, 1, "Banane 1 kg").findViewById(R.id.item_card_view).performClick();
        settle();
        row(market, 1, "Banane 1 kg").findViewById(R.id.item_qty_plus_img).performClick();
        // Plus beyond the stock is refused with a toast, so the cart stays at one unit.
        assertEquals(market.getString(R.string.message_no_more_items_available), ShadowToast.getTextOfLatestToast());
        assertCart(market, "2.80 KM", "1");

        // At this instant restaurant 1 is closed: the menu shows the unavailable label in upper
        // case, and tapping an item adds nothing, so the cart card stays hidden.
        server.clock = Clock.fixed(Instant.parse("2024-05-15T01:00:00Z"), ZoneOffset.UTC);
        Activity closed = open("1", null);
        assertTrue(texts(closed).contains(closed.getString(R.string.label_currently_unavailable).toUpperCase()));
        row(closed, 1, "Jogurt").findViewById(R.id.item_card_view).performClick();
        assertEquals(View.GONE, closed.findViewById(R.id.cart_card).getVisibility());
    }

    @Test
    public void termsAndParentalControlFromTheData() throws Exception {
        JsonObject market = server.find("restaurants", "id", 7);
        // Terms present in the restaurant data show a dialog whose OK button stays disabled until
        // the check box is ticked.
        market.addProperty("terms", "Alkohol samo za punoljetne.");
        Activity menu = open("7", null);
        Dialog terms = lastDialog();
        assertTrue(Start.texts(terms.getWindow().getDecorView()).contains("Alkohol samo za punoljetne."));
        assertFalse(terms.findViewById(R.id.terms_ok).isEnabled());
        terms.findViewById(R.id.terms_check_box).performClick();
        terms.findViewById(R.id.terms_ok).performClick();
        assertFalse(terms.isShowing());

        // Empty terms skip the terms dialog; parental control instead asks a question, and the
        // negative answer finishes the menu.
        market.addProperty("terms", "");
        market.addProperty("parental_control", true);
        menu = open("7", null);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void aPartnerLinkOpensTheMenuAndBackGoesHome() throws Exception {
        // restaurant_id is left empty, so the id is taken from the last segment of the partner
        // link's path.
        Activity menu = open("", new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/partner/4")));
        assertEquals("Sushi Miljacka", ((CollapsingToolbarLayout) menu.findViewById(R.id.collapsing_toolbar)).getTitle());
        menu.onBackPressed();
        // Back from a screen opened by a link starts MainActivity, with the app marked anonymous,
        // since no session was set up.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(App.getInstance().isAnonymous);

        // An id the server does not know gives the not-found toast.
        open("99", null);
        assertEquals("Restaurant not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMenuTheServerFailsOnLeavesNoEndlessProgress() throws Exception {
        // the server fails (500) on the restaurant's food list
        server.find("restaurants", "id", 2).getAsJsonArray("menu").get(0).getAsJsonObject().remove("items");
        Activity menu = open("2", null);
        assertEquals("Pizzeria Lipa", ((CollapsingToolbarLayout) menu.findViewById(R.id.collapsing_toolbar)).getTitle());
        // After the failure the progress bar is hidden and the list is left visible instead of
        // waiting forever.
        assertEquals(View.GONE, menu.findViewById(R.id.menu_progress_bar).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.recycler_food_items).getVisibility());
    }

    // ---- helpers

    private FragmentActivity open(String restaurantId, Intent intent) throws Exception {
        // The screen reads the id from CONST.restaurant_id when it is created, so the id must be
        // set before the build; a null intent makes Robolectric build a default one.
        CONST.restaurant_id = restaurantId;
        FragmentActivity menu = Robolectric.buildActivity(RestaurantMenuListActivity.class, intent).setup().get();
        settle();
        return menu;
    }

    /** Types the query into the toolbar's search, as each keystroke filters the list. */
    private static void search(Activity menu, String query) throws Exception {
        Toolbar toolbar = menu.findViewById(R.id.toolbar);
        // The action view must be expanded before the query is set; passing false to setQuery
        // filters without submitting.
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        settle();
    }

    /** The row of the view type showing the text (any text when null), scrolled into view. */
    private static View row(Activity menu, int viewType, String text) {
        RecyclerView list = menu.findViewById(R.id.recycler_food_items);
        // A RecyclerView binds only rows near the screen, so each position is scrolled to and the
        // main looper idled before its holder is looked up.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A holder can still be null if the row is not laid out, so it is skipped rather than
            // dereferenced.
            if (holder != null && holder.getItemViewType() == viewType
                    && (text == null || Start.texts(holder.itemView).contains(text))) return holder.itemView;
        }
        // null when no row of that type shows the text, which the tests also assert on for rows
        // that must be gone.
        return null;
    }

    /** The names of the food rows the list shows, in order. */
    private static List<String> names(Activity menu) {
        RecyclerView list = menu.findViewById(R.id.recycler_food_items);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Only view type 1 rows are food items; this assumes every holder was bound after
            // scrolling, or the call throws NullPointerException.
            if (holder.getItemViewType() == 1) names.add(((TextView) holder.itemView.findViewById(R.id.item_name_txt)).getText().toString());
        }
        return names;
    }

    private static View addOnRow(View sheet, String name) {
        RecyclerView list = sheet.findViewById(R.id.addons_recycler);
        // Only the sheet's laid-out add-on rows are searched; the match is the row whose texts
        // include the exact name.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Start.texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        return null;
    }

    private static View textView(View root, String text) {
        java.util.ArrayList<View> views = new java.util.ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view whose text matches; no match throws IndexOutOfBoundsException.
        return views.get(0);
    }

    /** The dialog shown last (progress dialogs come and go in between). */
    private static Dialog lastDialog() {
        // The last shown dialog is used rather than the latest one, since progress dialogs open
        // and close in between.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return shown.get(shown.size() - 1);
    }

    /** Taps the button of the last dialog shown, then lets the screen settle. */
    private static void click(int which) throws Exception {
        ((AlertDialog) lastDialog()).getButton(which).performClick();
        settle();
    }

    private static void assertCart(Activity menu, String amount, String count) {
        // The card's amount field holds the total price and its total field the unit count.
        assertEquals(amount, ((TextView) menu.findViewById(R.id.hotel_detail_cart_amt_txt)).getText().toString());
        assertEquals(count, ((TextView) menu.findViewById(R.id.hotel_detail_cart_total_txt)).getText().toString());
    }
}

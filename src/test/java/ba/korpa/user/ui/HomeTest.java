/*
 * Checks MainActivity against the stub server and a fake device. It covers which list each bottom
 * tab shows, the address picked for users and for guests, the home header, filters, countdown
 * sliders, served cities, stale sessions and the current order's live status. Helpers open the
 * main screen with language bs, read a tab's list row by row, move the fake GPS fix and find a
 * slider's countdown. Server data is changed through the inherited server field before a screen
 * loads or before a reload, so the next request sees it. The class also counts EventBus status
 * events for the live-status test.
 */
package ba.korpa.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import ba.korpa.user.AppTest;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.SessionManager;
import ba.korpa.user.Common.app.App;
import ba.korpa.user.Common.localDb.CartDetailsDb;
import ba.korpa.user.Models.OnRequestIdFetch;
import ba.korpa.user.R;
import server.HomeApi;

/** The main screen: its tabs, the current address, the restaurants and stores lists, the current order. */
public class HomeTest extends AppTest {
    /**
     * Counts the OnRequestIdFetch events received after register. JUnit makes a new instance for
     * each test, so the count starts at zero, and only the live-status test registers.
     */
    private int statusEvents;

    /**
     * EventBus calls this on the posting thread, its default mode.
     */
    @Subscribe
    public void onRequestIdFetch(OnRequestIdFetch event) {
        statusEvents++;
    }

    /** Opens the main screen as the splash does, in the language the server answers for Sarajevo. */
    static MainActivity openMain() throws Exception {
        // The language is saved before the activity is built, so the first load already reads bs.
        new SessionManager(RuntimeEnvironment.getApplication()).setLanguage("bs");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** The home list of a tab (its menu id), scrolled row by row as a user does. */
    static List<String> rows(MainActivity main, int tab) throws Exception {
        // The tab's fragment must already be added; findFragmentByTag gives null otherwise and
        // this line throws.
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab))
                .requireView().findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        // Position 0 is skipped; only positions from 1 are read as restaurant rows.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // Each row is scrolled to and laid out by idling the looper, because RecyclerView
            // binds only positions near the screen and findViewHolderForAdapterPosition returns
            // null for unbound ones.
            shadowOf(Looper.getMainLooper()).idle();
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.restaurant_name_txt)).getText().toString());
        }
        return names;
    }

    private static void moveDevice(double lat, double lng) {
        // Replaces the simulated GPS fix, stamped with the present on both clocks. The tests call
        // it before openMain.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** An hour of the day (24 and 25 read as the next day's) two hours ahead, for a slider's active_till. */
    private static String inTwoHours() {
        // The hour is not wrapped: at 23:00 this gives "25".
        return String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2);
    }

    /** The countdown of the home slider with the title. */
    private static TextView sliderTimer(Activity activity, String title) {
        ArrayList<View> titles = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the title, ignoring case, and
        // the first match is used.
        activity.getWindow().getDecorView().findViewsWithText(titles, title, View.FIND_VIEWS_WITH_TEXT);
        View slider = titles.get(0);
        while (slider.findViewById(R.id.slider_timer) == null) slider = (View) slider.getParent();
        return slider.findViewById(R.id.slider_timer);
    }

    @Test
    public void tabsSwitchListsRefreshOnDoubleTapShowTheCartCountAndBackAsks() throws Exception {
        login("38761111111");
        App.getInstance().getmDaoSession().getCartDetailsDbDao()
                .insert(new CartDetailsDb("2", "Pizzeria Lipa", "", "", "24.00", "3"));
        MainActivity main = openMain();
        List<String> restaurants = List.of("Pizzeria Lipa", "Slastičarna Behar", "Sushi Miljacka",
                "Ćevabdžinica Kod Mirze", "Burger Kvart", "Zelena Bašta");
        assertEquals(restaurants, rows(main, R.id.action_restaurants));
        assertEquals("3", text(main, R.id.notifications_count));

        tap(main, R.id.action_stores);
        assertEquals(List.of("Market Zelenika", "Pekara Dunja"), rows(main, R.id.action_stores));
        tap(main, R.id.action_restaurants);
        // the stores' answer did not land in the restaurants tab
        assertEquals(restaurants, rows(main, R.id.action_restaurants));

        // a second tap refreshes the tab from the server
        server.find("restaurants", "id", 6).addProperty("delivery_radius_km", 0.1);
        main.findViewById(R.id.action_restaurants).performClick();
        // Two clicks in a row on the tab that is already selected are what trigger the reload.
        main.findViewById(R.id.action_restaurants).performClick();
        settle();
        assertEquals(restaurants.subList(0, 5), rows(main, R.id.action_restaurants));

        tap(main, R.id.action_search);
        // The location bar stays shown on the search tab.
        assertTrue(main.findViewById(R.id.locationContainer).isShown());
        tap(main, R.id.action_cart);
        // The cart tab hides the badge.
        assertFalse(main.findViewById(R.id.notifications_count).isShown());

        // The first back from another tab returns to the restaurants tab and does not leave the
        // screen.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(R.id.action_restaurants, main.bottomNavigation.getSelectedItemId());
        main.getOnBackPressedDispatcher().onBackPressed();
        // The second back asks for confirmation, and its positive button finishes the activity
        // once the looper has run.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aUserGetsTheSavedAddressNearestThePosition() throws Exception {
        login("38761111111");
        // The fix is placed nearer one of the user's saved addresses than the others, so that
        // address is chosen.
        moveDevice(43.8557, 18.4012);
        MainActivity main = openMain();
        assertEquals("Zmaja od Bosne 8", text(main, R.id.currentAddressTxt));
        assertEquals("Zmaja od Bosne 8", text(main, R.id.delivery_address_txt));
    }

    @Test
    public void aGuestGetsTheGeocodedPosition() throws Exception {
        App.getInstance().isAnonymous = true;
        MainActivity main = openMain();
        // The shown address is the part of the geocoded address line before its comma.
        assertEquals("Ferhadija 12", text(main, R.id.currentAddressTxt));
        // Guest rows come nearest first from the geocoded position, unlike the logged-in order
        // above.
        assertEquals(List.of("Sushi Miljacka", "Burger Kvart", "Pizzeria Lipa", "Slastičarna Behar",
                "Zelena Bašta", "Ćevabdžinica Kod Mirze"), rows(main, R.id.action_restaurants));
    }

    @Test
    public void theHomeHeaderShowsBannersFiltersLinksAndTheRewardAndARowOpensTheMenu() throws Exception {
        App.getInstance().isAnonymous = true;
        MainActivity main = openMain();
        List<String> texts = texts(main);
        for (String shown : new String[]{"Popularni brendovi", "Burger Kvart", "Korisni linkovi", "Roštilj",
                "Najbolje ocijenjeno", "U tvojoj blizini", "Isprobaj Premium"}) {
            assertTrue(shown, texts.contains(shown));
        }
        // Two banners are expected in the pager.
        assertEquals(2, ((ViewPager2) main.findViewById(R.id.banners_view_pager)).getAdapter().getItemCount());
        // The reward card opens PremiumActivity.
        main.findViewById(R.id.referral_card_layout).performClick();
        assertEquals(PremiumActivity.class.getName(), nextStarted().getComponent().getClassName());

        // rows are nearest first from the geocoded position; the chip shows the first row's distance
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.action_restaurants))
                .requireView().findViewById(R.id.recycler_view);
        // rows is called only to scroll through the list and bind its rows; its names are not used
        // here.
        rows(main, R.id.action_restaurants);
        // The row at the first visible position is the one whose distance is compared with the
        // header chip.
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        String name = ((TextView) list.findViewHolderForAdapterPosition(first).itemView
                .findViewById(R.id.restaurant_name_txt)).getText().toString();
        // The distance comes from the server's own helper, given the restaurant's record and the
        // device position pair.
        double km = HomeApi.distance(server.find("restaurants", "name", name), 43.8563, 18.4131);
        // Under 1 km the chip reads "<1 km"; otherwise kilometres are rounded, so 2.4 reads "2 km"
        // and 2.5 reads "3 km".
        assertEquals(km < 1 ? "<1 km" : Math.round(km) + " km", text(main, R.id.distance_info));

        list.findViewHolderForAdapterPosition(first).itemView.performClick();
        assertEquals(RestaurantMenuListActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The server record's id, as a string, must match the id the row click put in CONST.
        assertEquals(String.valueOf(server.find("restaurants", "name", name).get("id")), CONST.restaurant_id);
    }

    @Test
    public void theNearMeCountdownGoesOnAfterAReloadWithoutTheSlider() throws Exception {
        App.getInstance().isAnonymous = true;
        // These near-me settings make its slider appear, with a countdown that ends two hours
        // ahead.
        server.settings().addProperty("near_me_counter", 1);
        server.settings().addProperty("near_me_active_till", inTwoHours());
        MainActivity main = openMain();
        assertEquals(View.VISIBLE, sliderTimer(main, "U tvojoj blizini").getVisibility());

        // nothing is near any more: a second tap on the tab reloads the home without the slider
        server.settings().addProperty("near_me_km", 0.0);
        main.findViewById(R.id.action_restaurants).performClick();
        main.findViewById(R.id.action_restaurants).performClick();
        settle();
        // Two seconds of looper time give any running countdown a chance to tick, and the slider
        // must still be hidden afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(main.findViewById(R.id.near_me_slider_layout).isShown());
    }

    @Test
    public void leavingTheMainScreenStopsItsBannersAndCountdowns() throws Exception {
        App.getInstance().isAnonymous = true;
        // Setting the second slider's active_till two hours ahead makes its countdown run.
        server.settings().getAsJsonArray("sliders").get(1).getAsJsonObject().addProperty("active_till", inTwoHours());
        new SessionManager(RuntimeEnvironment.getApplication()).setLanguage("bs");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        TextView countdown = sliderTimer(controller.get(), "Akcije dana");
        ViewPager2 banners = controller.get().findViewById(R.id.banners_view_pager);
        assertEquals(View.VISIBLE, countdown.getVisibility());

        // The screen is destroyed; from here no banner move and no countdown tick may change its
        // views.
        controller.pause().stop().destroy();
        // The countdown text and the banner page are recorded right after destroy, as the values
        // to compare against.
        String shown = countdown.getText().toString();
        int banner = banners.getCurrentItem();
        Thread.sleep(4500); // the banners' Timer moves them every 4 s
        // The real sleep above covers the banners' Timer thread, while five seconds of looper time
        // cover work on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown, countdown.getText().toString());
        assertEquals(banner, banners.getCurrentItem());
    }

    @Test
    public void thePureVegAndOffersFiltersNarrowTheList() throws Exception {
        App.getInstance().isAnonymous = true;
        // CONST filters are static and are set before the screen loads.
        CONST.pureVegStr = "1";
        MainActivity main = openMain();
        assertEquals(List.of("Slastičarna Behar", "Zelena Bašta"), rows(main, R.id.action_restaurants));

        // a second tap on the tab reloads it (the pull-to-refresh listener is the same onRefresh)
        CONST.pureVegStr = "0";
        // Offers alone give a different list from pure veg alone.
        CONST.offerStr = "1";
        main.findViewById(R.id.action_restaurants).performClick();
        main.findViewById(R.id.action_restaurants).performClick();
        settle();
        assertEquals(List.of("Sushi Miljacka", "Pizzeria Lipa", "Zelena Bašta"), rows(main, R.id.action_restaurants));
    }

    @Test
    public void outsideEveryCityTheServedCitiesAreOfferedAndOneLoadsItsList() throws Exception {
        App.getInstance().isAnonymous = true;
        // This position is expected to lie outside every served city.
        moveDevice(45.0, 15.0);
        MainActivity main = openMain();
        assertTrue(main.findViewById(R.id.delivery_service_not_available_layout).isShown());
        ViewGroup cities = main.findViewById(R.id.delivery_service_available_cities_layout);
        // The served cities are listed in this order.
        assertEquals("Sarajevo", ((TextView) cities.getChildAt(0)).getText().toString());
        assertEquals("Skopje", ((TextView) cities.getChildAt(1)).getText().toString());

        // Tapping the second city loads that city's list without the device moving.
        cities.getChildAt(1).performClick();
        settle();
        assertEquals(List.of("Skara Vardar"), rows(main, R.id.action_restaurants));
    }

    @Test
    public void aStaleSessionIsLoggedOut() throws Exception {
        // login returns the server's record for the user. Changing its auth_token there leaves the
        // app holding a token the server no longer has.
        login("38761111111").addProperty("auth_token", "changed");
        openMain();
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        // The user is logged out locally and LoginNewActivity is started.
        assertEquals(LoginNewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theLiveStatusIsHeardOnceForTheLatestOrderAndNotAfterTheScreenCloses() throws Exception {
        login("38761111111");
        DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        // Writing a request_id under new_user_request names the latest order that the screen
        // should follow.
        database.child("new_user_request").child("1").setValue(Map.of("request_id", 5001));
        new SessionManager(RuntimeEnvironment.getApplication()).setLanguage("bs");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // Pausing and resuming twice checks that resuming adds no second listener, since a
        // duplicate would count one status change twice.
        main.pause().resume().pause().resume();
        settle();
        // Registering after the screen has settled keeps events from the first load out of the
        // count.
        EventBus.getDefault().register(this);

        // A status write for the latest order gives exactly one event.
        database.child("current_request").child("5001").setValue(Map.of("request_id", 5001, "status", 5));
        settle();
        assertEquals(1, statusEvents);
        // a new order: its own status is read, and the earlier order's is no longer heard
        database.child("new_user_request").child("1").setValue(Map.of("request_id", 5006));
        settle();
        assertEquals(2, statusEvents);
        // A change to the old order is no longer heard.
        database.child("current_request").child("5001").setValue(Map.of("request_id", 5001, "status", 6));
        settle();
        assertEquals(2, statusEvents);

        // After destroy, even the current order's status change gives no event.
        main.pause().stop().destroy();
        database.child("current_request").child("5006").setValue(Map.of("request_id", 5006, "status", 5));
        settle();
        assertEquals(2, statusEvents);
    }

    @Test
    public void theCurrentOrderShowsFollowsTheLiveStatusAndOpensTrackingThenFeedback() throws Exception {
        login("38761111111");
        JsonObject order = server.find("orders", "request_id", 5001);
        // With this status and rated false, the order is expected to show as the current one.
        order.addProperty("status", 4);
        order.addProperty("rated", false);
        // Stored in the default shared preferences before openMain, so the screen reads the flag
        // on its first load.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ORDER_STATUS_SHOWCASE_SEEN", true).apply();
        MainActivity main = openMain();
        assertTrue(main.findViewById(R.id.current_orders_layout).isShown());
        assertTrue(texts(main).contains("Ćevabdžinica Kod Mirze"));

        // Tapping the current order opens tracking, with the request id as a string extra.
        main.findViewById(R.id.home_notify_delivery_relative).performClick();
        Intent tracking = nextStarted();
        assertEquals(TrackingActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals("5001", tracking.getStringExtra(CONST.Params.request_id));

        // the backend marks the order delivered and writes its status to the Realtime Database
        order.addProperty("status", 7);
        // The status is written first and then the latest-order entry; settling is expected to
        // start feedback for the delivered order.
        FirebaseDatabase.getInstance().getReference().child("current_request").child("5001")
                .setValue(Map.of("request_id", 5001, "status", 7));
        FirebaseDatabase.getInstance().getReference().child("new_user_request").child("1")
                .setValue(Map.of("request_id", 5001));
        settle();
        Intent feedback = nextStarted();
        assertEquals(LeaveFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // Feedback receives the id as a long, whereas tracking received it as a string.
        assertEquals(5001L, feedback.getLongExtra(CONST.Params.request_id, 0));
    }
}

/*
 * Checks the home screen's ways into restaurants against the stub server: category chips, banners
 * and banner links, the search tab's map and dish search, and the separate search screen. Each
 * test builds screens directly with Robolectric, often from the intent the previous screen
 * started, and acts as a user would by clicking views or typing. It then checks the next started
 * intent and CONST.restaurant_id, which is expected to hold the chosen restaurant's id once a menu
 * is opened. The local helpers find a view by its shown text and climb up to a clickable ancestor.
 */
package ba.korpa.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ba.korpa.user.AppTest;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.app.App;
import ba.korpa.user.R;
import ba.korpa.user.ui.fragment.SearchFragment;

/** Discovery from the home screen: a category's restaurants, a banner's page, search. */
public class DiscoveryTest extends AppTest {

    /**
     * Runs before each test. The fixed server clock makes opening hours answer the same way
     * whenever the suite runs, and the user starts as a guest.
     */
    @Before
    public void guestAtNoon() {
        // a Wednesday at 12:00 in Sarajevo, when every seeded restaurant is open
        server.clock = Clock.fixed(Instant.parse("2024-05-15T10:00:00Z"), ZoneOffset.UTC);
        // A test that needs a logged-in user clears this flag itself, as the banner-link test
        // does.
        App.getInstance().isAnonymous = true;
    }

    /** Taps the shown text's nearest clickable view, as a user taps a row or a chip. */
    private static void tapText(View root, String text) throws Exception {
        // If no shown view has exactly this text, find returns null and the climb below throws,
        // which fails the test.
        View view = find(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    private static View find(View view, String text) {
        // Hidden subtrees are skipped, so rows that are off screen or gone never match.
        if (!view.isShown()) return null;
        // Matches the whole text exactly and returns the first match in depth-first order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        // setup brings the activity to resumed, and settle runs before the caller inspects the
        // screen.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    private static void assertOpensMenuOf(String restaurantId) {
        // The menu is checked in two ways: by the started activity's class name and by the
        // restaurant id held in CONST, not by an intent extra.
        assertEquals(RestaurantMenuListActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(restaurantId, CONST.restaurant_id);
    }

    @Test
    public void aCategoryChipListsItsRestaurants() throws Exception {
        MainActivity main = HomeTest.openMain();
        tapText(main.findViewById(R.id.icons_recycler_2), "Pizza");
        Intent intent = nextStarted();
        // The chip passes its category as a string extra; the Pizza chip must carry "2".
        assertEquals("2", intent.getStringExtra(RestaurantsListActivity.CATEGORY_ID));

        // The list screen is built from the very intent the chip started, as the system would
        // build it.
        RestaurantsListActivity list = open(RestaurantsListActivity.class, intent);
        List<String> texts = texts(list);
        // The toolbar title comes from the chosen category.
        assertEquals("Pizza", ((androidx.appcompat.widget.Toolbar) list.findViewById(R.id.toolbar)).getTitle());
        assertTrue(texts.contains("Pizzeria Lipa"));
        // A restaurant outside the category must not be listed.
        assertFalse(texts.contains("Burger Kvart"));
        tapText(list.getWindow().getDecorView(), "Pizzeria Lipa");
        assertOpensMenuOf("2");

        // without a category the screen closes
        assertTrue(open(RestaurantsListActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void aBannerTapOpensItsPageWhoseTilesOpenTheMenu() throws Exception {
        MainActivity main = HomeTest.openMain();
        // ViewPager2 holds its pages in an inner RecyclerView at child 0. Position 1 is the second
        // banner, and the click goes to its image view.
        ViewPager2 pager = main.findViewById(R.id.banners_view_pager);
        ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.image).performClick();
        BannerInfoActivity banner = open(BannerInfoActivity.class, nextStarted());

        List<String> texts = texts(banner);
        assertTrue(texts.contains("Premium dostava"));
        assertTrue(texts.contains("Uz Premium dostava iz označenih restorana je besplatna."));
        ViewGroup container = banner.findViewById(R.id.container);
        // In the banner page's container, index 4 is expected to hold a restaurant's name and
        // index 5 the tile that opens it, so these checks depend on the page's child order.
        assertEquals("Burger Kvart", ((TextView) container.getChildAt(4)).getText().toString());
        container.getChildAt(5).performClick();
        assertOpensMenuOf("3");
    }

    @Test
    public void aBannerLinkLoadsByIdAndBackGoesHomeWhileABadLinkCloses() throws Exception {
        // A VIEW intent whose last path segment is the banner id, the way an outside link arrives.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/banner/2"));
        // Starting logged in lets the test see back switch the user to a guest.
        App.getInstance().isAnonymous = false;
        BannerInfoActivity banner = open(BannerInfoActivity.class, link);
        assertTrue(texts(banner).contains("Ćevabdžinica Kod Mirze"));
        // Back from a page opened by a link starts MainActivity and does not just close.
        banner.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(App.getInstance().isAnonymous);

        // an inactive banner is refused: the page stays empty
        banner = open(BannerInfoActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/banner/3")));
        assertEquals("", ((TextView) banner.findViewById(R.id.title)).getText().toString());
        // The spinner is hidden again, so a refused banner does not leave the page loading.
        assertFalse(banner.findViewById(R.id.progress_bar).isShown());

        // A link with no id, with a non-numeric id, or with no data at all makes the page finish
        // at once.
        assertTrue(open(BannerInfoActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/banner"))).isFinishing());
        assertTrue(open(BannerInfoActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/banner/premium"))).isFinishing());
        assertTrue(open(BannerInfoActivity.class, new Intent(Intent.ACTION_VIEW)).isFinishing());
    }

    @Test
    public void theSearchTabMapsOpenRestaurantsAndFindsDishesThatOpenTheMenuAtTheItem() throws Exception {
        MainActivity main = HomeTest.openMain();
        tap(main, R.id.action_search);
        // Tab fragments are tagged with their menu id turned into a string, which is how the
        // search fragment is found.
        SearchFragment search = (SearchFragment) main.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.action_search));
        // The search tab is expected to hold eight restaurants once it has loaded.
        assertEquals(8, search.restaurants.size());

        // a tap on Zelena Bašta's marker opens its info window, whose tap opens the menu
        View map = search.getChildFragmentManager().findFragmentById(R.id.map).requireView();
        // The map's own projection turns the marker's coordinates into screen pixels, so the touch
        // lands on the marker wherever the camera is.
        Point point = search.map.getProjection().toScreenLocation(new LatLng(43.85, 18.398));
        long now = SystemClock.uptimeMillis();
        // The touch goes 5 pixels above the anchor point, inside the icon, which Google Maps draws
        // above its coordinates. The down and up events share one timestamp, so they make a tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y - 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y - 5, 0));
        // Idling the main looper delivers the marker click and adds the info window.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(main).contains("Zelena Bašta"));
        ((ViewGroup) map).getChildAt(((ViewGroup) map).getChildCount() - 1).performClick();
        assertOpensMenuOf("6");

        ((EditText) main.findViewById(R.id.edt_search)).setText("kajmak");
        // The 800 ms real sleep gives a delayed search time to run before settle.
        Thread.sleep(800);
        settle();
        List<String> texts = texts(main);
        // A dish match lists both the store it comes from and the dish itself.
        assertTrue(texts.contains("Market Zelenika") && texts.contains("Kajmak 250 g"));
        assertFalse(texts.contains("Slastičarna Behar"));
        tapText(main.findViewById(R.id.search_recycler), "Pizza Sarajevo");
        Intent menu = nextStarted();
        // The dish row opens the menu with the dish id in scroll_to_item, and CONST holds the
        // dish's restaurant.
        assertEquals("2002", menu.getStringExtra("scroll_to_item"));
        assertEquals("2", CONST.restaurant_id);
    }

    @Test
    public void offlineTheSearchTabSaysSoAndShowsNoSpinner() throws Exception {
        MainActivity main = HomeTest.openMain();
        // From here the screen sees no network.
        setNetwork(main, null);
        tap(main, R.id.action_search);
        // Opening the tab offline shows a toast and leaves the spinner hidden.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.progressBar).isShown());

        // The count taken before typing proves that the search shows a new toast, and that the
        // latest toast is not just the earlier one read again.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) main.findViewById(R.id.edt_search)).setText("kajmak");
        Thread.sleep(800);
        settle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheSearchScreenWhileTypingSearchesNoMore() throws Exception {
        MainActivity main = HomeTest.openMain();
        main.findViewById(R.id.search_bar_edit_text).performClick();
        // The controller is kept so the screen can be taken down in the middle of a search.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, nextStarted()).setup();
        settle();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A crash on a background thread goes to the default handler. Replacing it collects those
        // crashes instead of ending the run, and finally restores the previous handler for later
        // tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        try {
            ((EditText) controller.get().findViewById(R.id.edt_search)).setText("pizz");
            // The screen is destroyed right after typing, before its delayed search can run.
            controller.pause().stop().destroy();
            Thread.sleep(800);
            settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // No thread may have crashed by the time the delayed search's moment has passed.
        assertEquals(List.of(), crashes);
    }

    @Test
    public void theSearchScreenShowsCategoriesAndBrandsAndFindsRestaurantsByName() throws Exception {
        MainActivity main = HomeTest.openMain();
        main.findViewById(R.id.search_bar_edit_text).performClick();
        SearchActivity screen = open(SearchActivity.class, nextStarted());
        List<String> texts = texts(screen);
        // The screen shows a category and a brand before anything is typed.
        assertTrue(texts.contains("Roštilj") && texts.contains("Burger Kvart"));
        tapText(screen.findViewById(R.id.categories_recycler), "Pizza");
        // A category on this screen starts the same list intent as the home chip, with id "2".
        assertEquals("2", nextStarted().getStringExtra(RestaurantsListActivity.CATEGORY_ID));

        ((EditText) screen.findViewById(R.id.edt_search)).setText("pizz");
        Thread.sleep(800);
        settle();
        tapText(screen.findViewById(R.id.search_recycler), "Pizzeria Lipa");
        assertOpensMenuOf("2");
    }
}

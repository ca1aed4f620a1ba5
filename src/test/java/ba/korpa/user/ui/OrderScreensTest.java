/*
 * Drives the order-related screens under Robolectric against the StubServer from AppTest: the
 * orders tabs with paging, the rating flow with tips, the order chat and the help page with its
 * support chat. Tests log in as a seeded user, open a screen, act on its views or dialogs, and
 * then check the stub's orders, messages and tip data, along with toasts and the next started
 * intent. Several tests change the stub's data before the screen loads, such as by adding orders
 * or rewriting a tip amount, to produce the case they check.
 */
package ba.korpa.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import ba.korpa.user.AppTest;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.R;
import ba.korpa.user.ui.fragment.OrdersFragment;
import server.StubServer;
import zendesk.chat.Chat;
import zendesk.chat.VisitorInfo;
import zendesk.classic.messaging.MessagingActivity;

/** The orders screen, leaving feedback, the chat about an order and help. */
public class OrderScreensTest extends AppTest {

    private <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // Unlike the login tests, the intent must not be null: the class is set on it here, so
        // callers pass a bare Intent carrying only extras.
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        settle();
        return activity;
    }

    private static OrdersFragment tab(OrdersActivity activity, int type) {
        // Every fragment is cast to OrdersFragment, so this expects the activity to hold nothing
        // else; the tab is chosen by its ordersType.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (((OrdersFragment) f).ordersType == type) return (OrdersFragment) f;
        }
        throw new AssertionError("no tab " + type);
    }

    private JsonObject order(long requestId) {
        return server.find("orders", "request_id", requestId);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        // Reads the body text of the latest dialog, taken from the framework's
        // android.R.id.message view.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    // ---- the orders screen

    @Test
    public void pastOrdersLoadMoreOnScrollingAndOneOpensItsRestaurantToOrderAgain() throws Exception {
        // The added orders are copies of order 5004 under request ids 4001 to 4010, changed while
        // holding the stub's monitor; with them the first page fills to 10.
        login("38762333333");
        synchronized (server) {
            for (int id = 4001; id <= 4010; id++) {
                JsonObject older = order(5004).deepCopy();
                older.addProperty("request_id", id);
                server.list("orders").add(older);
            }
        }
        OrdersActivity activity = open(OrdersActivity.class, new Intent());
        RecyclerView past = tab(activity, OrdersFragment.PAST_ORDERS).recyclerView;
        assertEquals(10, past.getAdapter().getItemCount());
        List<String> texts = texts(activity);
        // The toString of texts is used as the failure message, so a failing run prints everything
        // shown on screen.
        assertTrue(texts.toString(), texts.containsAll(List.of("Past orders", "Order 5005", "Ćevabdžinica Kod Mirze",
                "Cancelled", "Pogrešna adresa", "Order 5004", "Sushi Miljacka", "Delivered", "Račun", "1x California roll")));

        // Scrolling to the last of 10 rows must load the next page, which brings 2 more rows for a
        // total of 12.
        past.scrollToPosition(9);
        settle();
        assertEquals(12, past.getAdapter().getItemCount());

        past.scrollToPosition(1);
        settle();
        // Tapping a past order sets CONST.restaurant_id to that order's restaurant ("4") and opens
        // its menu, so the order can be placed again.
        past.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("4", CONST.restaurant_id);
        assertEquals(RestaurantMenuListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anUpcomingOrderOpensItsTracking() throws Exception {
        login("38762333333");
        OrdersActivity activity = open(OrdersActivity.class, new Intent());
        // Page 1 of the pager is the upcoming tab; it holds two orders, and tapping the first
        // opens tracking for order 5003.
        activity.viewPager.setCurrentItem(1);
        settle();
        RecyclerView upcoming = tab(activity, OrdersFragment.UPCOMING_ORDERS).recyclerView;
        assertEquals(2, upcoming.getAdapter().getItemCount());
        assertTrue(texts(activity).contains("2x Kvart burger"));

        upcoming.findViewHolderForAdapterPosition(0).itemView.performClick();
        TrackingActivity tracking = Robolectric.buildActivity(TrackingActivity.class, nextStarted()).setup().get();
        settle();
        assertTrue(texts(tracking).containsAll(List.of("Order #5003", "Burger Kvart")));
    }

    @Test
    public void theServerAnsweringNoneEmptiesOnlyATabWithoutOrders() throws Exception {
        // This user has no orders, so the past tab shows its empty view and the screen toasts the
        // empty-list message.
        login("38970222222");
        OrdersActivity none = open(OrdersActivity.class, new Intent());
        assertTrue(tab(none, OrdersFragment.PAST_ORDERS).emptyView.isShown());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_empty_orders_list), ShadowToast.getTextOfLatestToast());

        // The toast is reset so that the check at the end shows that an empty later page raised no
        // toast.
        login("38762333333");
        ShadowToast.reset();
        OrdersActivity activity = open(OrdersActivity.class, new Intent());
        for (int type : new int[]{OrdersFragment.PAST_ORDERS, OrdersFragment.UPCOMING_ORDERS}) {
            OrdersFragment tab = tab(activity, type);
            // The next page has none.
            tab.onLoadMore();
            settle();
            // An empty next page must leave the loaded rows and keep the empty view hidden in both
            // tabs.
            assertEquals(View.GONE, tab.emptyView.getVisibility());
            assertEquals(2, tab.recyclerView.getAdapter().getItemCount());
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // ---- leaving feedback

    private LeaveFeedbackActivity feedback() throws Exception {
        login("38762333333");
        // Opened the way getLaunchIntent builds it for order 5004, as the logged-in user who owns
        // it.
        return open(LeaveFeedbackActivity.class, LeaveFeedbackActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), 5004));
    }

    @Test
    public void aDeliveredOrderIsRatedWithATipAndTheScreenThanks() throws Exception {
        LeaveFeedbackActivity activity = feedback();
        assertTrue(activity.step1Layout.isShown());
        assertTrue(texts(activity).contains("Delivery person: Haris"));
        // Chips are shown only for the amounts the stub gives for the city, so chip 3 shows and
        // chip 4 stays hidden.
        assertTrue(activity.tip3.isShown());
        assertFalse(activity.tip4.isShown());

        activity.deliveryRating.setRating(5);
        // Chip 2 must end up as delivery_boy_tip "2.0"; the ratings are stored as "5.0" and "4.0"
        // after the three next taps.
        tap(activity, R.id.tip_2);
        tap(activity, R.id.next_btn);
        assertTrue(texts(activity).contains("Sushi Miljacka"));
        activity.restaurantRating.setRating(4);
        tap(activity, R.id.next_btn);
        assertTrue(activity.step3Layout.isShown());
        tap(activity, R.id.next_btn);

        JsonObject rating = order(5004).getAsJsonObject("rating");
        assertEquals("4.0", StubServer.str(rating, "restaurant_rating"));
        assertEquals("5.0", StubServer.str(rating, "delivery_boy_rating"));
        assertEquals("2.0", StubServer.str(rating, "delivery_boy_tip"));
        assertTrue(activity.step4Layout.isShown());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result is already OK when the thank-you step shows; the screen closes by itself
        // within five seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTipAmountThatDoesNotParseLeavesTheOtherChipsTheirOwnAmounts() throws Exception {
        // the city's middle amount written with a decimal comma
        server.find("tip_amounts", "city_id", 1).getAsJsonArray("amounts").set(1, new JsonPrimitive("2,5"));
        LeaveFeedbackActivity activity = feedback();
        assertFalse(activity.tip2.isShown());
        assertTrue(activity.tip3.isShown());

        activity.deliveryRating.setRating(5);
        tap(activity, R.id.tip_3);
        tap(activity, R.id.next_btn);
        activity.restaurantRating.setRating(5);
        tap(activity, R.id.next_btn);
        tap(activity, R.id.next_btn);
        assertEquals("5.0", StubServer.str(order(5004).getAsJsonObject("rating"), "delivery_boy_tip"));
    }

    @Test
    public void lowRatingsNeedOrOfferASuggestionAndStarsAreRequired() throws Exception {
        LeaveFeedbackActivity activity = feedback();
        // With no stars set, next must toast a warning and stay on the first step.
        tap(activity, R.id.next_btn);
        assertEquals(activity.getString(R.string.label_select_rating_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.step1Layout.isShown());

        // A one-star rating cannot go without a suggestion.
        activity.deliveryRating.setRating(1);
        tap(activity, R.id.next_btn);
        activity.restaurantRating.setRating(5);
        tap(activity, R.id.next_btn);
        tap(activity, R.id.next_btn);
        // The dialog shows before anything is sent: the order is still unrated when it opens.
        assertEquals(activity.getString(R.string.message_your_rating_1), message());
        assertFalse(StubServer.bool(order(5004), "rated"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) activity.findViewById(R.id.edt_suggestion)).setText("Dostavljač je kasnio");
        tap(activity, R.id.next_btn);
        assertEquals("Dostavljač je kasnio", StubServer.str(order(5004).getAsJsonObject("rating"), "restaurant_feedback"));
        assertEquals(activity.getString(R.string.label_rating_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // An average of 4 without a suggestion asks first; "No" sends it as it is.
        synchronized (server) {
            // The rated flag is cleared again so the same order can be rated a second time.
            order(5004).addProperty("rated", false);
        }
        activity = feedback();
        activity.deliveryRating.setRating(4);
        tap(activity, R.id.next_btn);
        activity.restaurantRating.setRating(4);
        tap(activity, R.id.next_btn);
        tap(activity, R.id.next_btn);
        assertEquals(activity.getString(R.string.message_your_rating_2), message());
        // "No" must send the rating with an empty suggestion and move to the thank-you step.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("", StubServer.str(order(5004).getAsJsonObject("rating"), "restaurant_feedback"));
        assertTrue(activity.step4Layout.isShown());
    }

    @Test
    public void closingTheRatingAsksAndThenCancelsIt() throws Exception {
        LeaveFeedbackActivity activity = feedback();
        tap(activity, R.id.cancel_btn);
        assertEquals(activity.getString(R.string.message_close_rate_app_dialog), message());
        // Declining the close dialog must still mark the order rated on the server, but with no
        // rating stored.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();

        assertTrue(StubServer.bool(order(5004), "rated"));
        assertFalse(order(5004).has("rating"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    // ---- the chat about an order

    private ChatActivity chat() throws Exception {
        login("38762333333");
        // As a new_message push opens it.
        return open(ChatActivity.class, new Intent().putExtra(CONST.Params.request_id, "5003"));
    }

    @Test
    public void aMessageIsSentAndTheThreadShown() throws Exception {
        ChatActivity activity = chat();
        assertTrue(texts(activity).containsAll(List.of("Order #5003", "Stižem za 10 minuta", "11:58")));

        ((EditText) activity.findViewById(R.id.send_message_txt)).setText(" Hvala, čekam ");
        tap(activity, R.id.send_btn);

        JsonArray messages = server.list("messages");
        JsonObject sent = messages.get(messages.size() - 1).getAsJsonObject();
        assertEquals("Hvala, čekam", StubServer.str(sent, "message"));
        assertEquals(0, StubServer.num(sent, "driver_id"));
        assertEquals(2, activity.messagesLayout.getChildCount());
        assertTrue(texts(activity).contains("Hvala, čekam"));
        assertEquals("", activity.messageInput.getText().toString());
    }

    @Test
    public void anEmptyMessageIsRefused() throws Exception {
        ChatActivity activity = chat();
        ((EditText) activity.findViewById(R.id.send_message_txt)).setText("   ");
        // Blank text must be refused with a toast, the message list must stay at the single seeded
        // entry and the button must stay clickable.
        tap(activity, R.id.send_btn);
        assertEquals(activity.getString(R.string.label_enter_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.list("messages").size());
        assertTrue(activity.sendButton.isClickable());
    }

    // ---- help

    private HelpActivity help() throws Exception {
        // As the profile's help row opens it.
        return open(HelpActivity.class, new Intent().putExtra("URL", "https://shop.example/pomoc")
                .putExtra("TITLE", RuntimeEnvironment.getApplication().getString(R.string.label_help)));
    }

    @Test
    public void helpShowsItsPageAndCallsSupport() throws Exception {
        HelpActivity activity = help();
        assertEquals("https://shop.example/pomoc", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(texts(activity).contains(activity.getString(R.string.label_help)));
        assertFalse(activity.supportButton.isShown());

        // The call item must open the dialer with a tel: URI for the app's support_phone_number.
        shadowOf(activity).clickMenuItem(R.id.action_call_support);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertEquals(activity.getString(R.string.support_phone_number), dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void theSupportChatOpensForTheUser() throws Exception {
        // CONST.showChat is switched on before the screen opens, and logging in first gives the
        // chat a visitor to fill in.
        CONST.showChat = true;
        login("38761111111");
        HelpActivity activity = help();
        tap(activity, R.id.zendesk_support);

        VisitorInfo visitor = Chat.INSTANCE.getChatProvidersConfiguration().getVisitorInfo();
        // The visitor name is expected to carry the user's id after "#", which is 1 for this
        // seeded user.
        assertEquals("Lejla Begović #1", visitor.getName());
        assertEquals("lejla.begovic@example.com", visitor.getEmail());
        assertEquals(activity.getString(R.string.label_support), Chat.INSTANCE.getChatProvidersConfiguration().getDepartment());
        assertNotNull(MessagingActivity.getLastConfigurations());
    }
}

/*
 * Checks how pushes become notifications. push builds a Firebase message from key and value pairs
 * and hands it to the app's messaging service in a short create, receive and destroy cycle; each
 * test then reads the posted notifications, their channels and groups from the shadow notification
 * manager, along with the counts NotifUtils keeps. A tap is simulated by sending a notification's
 * content intent and reading the next started activity. Where that screen needs data, orders and
 * chat messages are added to the stub server first, and the screen is then built and settled.
 */
package ba.korpa.user.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import ba.korpa.user.AppTest;
import ba.korpa.user.R;
import ba.korpa.user.Start;
import ba.korpa.user.ui.ChatActivity;
import ba.korpa.user.ui.MainActivity;
import ba.korpa.user.ui.TrackingActivity;

public class PushNotificationsTest extends AppTest {

    /** Delivers a push with this data as Firebase does: the service the manifest declares starts, takes it and stops. */
    private static void push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Arguments alternate key then value; an odd count leaves the last key without a value and
        // throws.
        for (int i = 0; i < keysAndValues.length; i += 2) message.addData(keysAndValues[i], keysAndValues[i + 1]);
        ServiceController<MyFirebaseMessagingService> service = Robolectric.buildService(MyFirebaseMessagingService.class).create();
        service.get().onMessageReceived(message.build());
        service.destroy();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The user's order 5102 on its way (status 3). */
    private void orderOnItsWay() {
        // The seeded order 5001 is deep-copied, so its own row on the server stays unchanged while
        // the copy gets id 5102, status 3 and not rated.
        JsonObject order = server.find("orders", "request_id", 5001).deepCopy();
        order.addProperty("request_id", 5102);
        order.addProperty("status", 3);
        order.addProperty("rated", false);
        server.list("orders").add(order);
    }

    @Test
    public void orderPushShowsInItsChannelAndOpensTheOrderTracking() throws Exception {
        login("38761111111");
        orderOnItsWay();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ORDER_STATUS_SHOWCASE_SEEN", true).apply();

        push("category", "order_status", "request_id", "5102", "title", "Narudžba #5102", "message", "Kurir je <b>na putu</b>");

        // The notification id is the order's request_id, read as a number from the push data.
        Notification notification = shadowOf(notifications()).getNotification(5102);
        assertEquals("order_status", notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications().getNotificationChannel("order_status").getImportance());
        assertEquals("Korpa", notification.getGroup());
        assertEquals("Narudžba #5102", notification.extras.getString(Notification.EXTRA_TITLE));
        // The bold tags in the message are shown as styling, so the text itself has none of them.
        assertEquals("Kurir je na putu", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, NotifUtils.getNotificationCountById(5102, "order_status"));

        // Sending the content intent stands for the user's tap; the activity it starts is then
        // taken from the app's queue of started screens.
        notification.contentIntent.send();
        Intent tap = nextStarted();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("5102", tap.getStringExtra(CONST.Params.request_id));

        Robolectric.buildActivity(MainActivity.class, tap).setup();
        settle();
        Intent tracking;
        // The main screen may start other screens before tracking, so those are skipped; if
        // tracking never starts, tracking ends up null and the next line fails.
        do {
            tracking = nextStarted();
        } while (tracking != null && !TrackingActivity.class.getName().equals(tracking.getComponent().getClassName()));
        assertEquals("5102", tracking.getStringExtra(CONST.Params.request_id));
    }

    @Test
    public void eachOrdersNotificationOpensItsOwnOrder() throws Exception {
        login("38762333333");
        push("category", "order_status", "request_id", "5003", "title", "Narudžba #5003", "message", "Na putu");
        push("category", "order_status", "request_id", "5002", "title", "Narudžba #5002", "message", "Prihvaćena");
        // This push has no request_id, so it posts under id 0 and replaces neither order's
        // notification.
        push("category", "other", "title", "Akcija", "message", "Popust");

        // Each order's notification must carry its own request_id, so a tap never opens the order
        // that was pushed last.
        for (String id : new String[]{"5003", "5002"}) {
            shadowOf(notifications()).getNotification(Integer.parseInt(id)).contentIntent.send();
            assertEquals(id, nextStarted().getStringExtra(CONST.Params.request_id));
        }
    }

    @Test
    public void messagePushOpensTheChatOfItsOrder() throws Exception {
        login("38761111111");
        orderOnItsWay();
        JsonObject message = new JsonObject();
        message.addProperty("request_id", 5102);
        message.addProperty("driver_id", 1);
        message.addProperty("message", "Stižem za 5 minuta");
        message.addProperty("created_at", "2024-05-12 19:41:07");
        server.list("messages").add(message);

        push("category", "new_message", "request_id", "5102", "title", "Nova poruka", "message", "Stižem za 5 minuta");

        Notification notification = shadowOf(notifications()).getNotification(5102);
        assertEquals("new_message", notification.getChannelId());
        assertEquals(1, NotifUtils.getNotificationCountByType("new_message"));
        notification.contentIntent.send();
        Intent tap = nextStarted();
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, tap).setup().get();
        settle();

        assertTrue(texts(chat).contains("Stižem za 5 minuta"));
        // The message time 19:41:07 from created_at is shown as hours and minutes only.
        assertTrue(texts(chat).contains("19:41"));
        // Opening the chat clears the new_message count that the push raised to 1.
        assertEquals(0, NotifUtils.getNotificationCountByType("new_message"));
    }

    @Test
    public void anOpenChatTakesItsOwnMessagesAndLetsOtherPushesThrough() throws Exception {
        login("38761111111");
        orderOnItsWay();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(CONST.Params.request_id, "5102")).setup().get();
        settle();
        JsonObject message = new JsonObject();
        message.addProperty("request_id", 5102);
        message.addProperty("driver_id", 1);
        message.addProperty("message", "Ispred zgrade sam");
        message.addProperty("created_at", "2024-05-12 19:45:00");
        server.list("messages").add(message);

        push("category", "new_message", "request_id", "5102", "title", "Nova poruka", "message", "Ispred zgrade sam");
        settle();

        // The open chat takes the push for its own order, so no notification is posted and, after
        // settling, the message fetched from the server shows in the chat.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertTrue(texts(chat).contains("Ispred zgrade sam"));
        assertEquals(0, NotifUtils.getNotificationCountByType("new_message"));

        // A push of another category for the same order still posts its notification while the
        // chat is open.
        push("category", "driver_accepted", "request_id", "5102", "title", "Narudžba #5102", "message", "Kurir je preuzeo narudžbu");
        assertEquals("driver_accepted", shadowOf(notifications()).getNotification(5102).getChannelId());
    }

    @Test
    public void otherPushIsKeptForTheHomeScreenUnlessItTalksOfOrders() throws Exception {
        login("38761111111");

        push("category", "other", "title", "Vikend akcija", "message", "Sve pizze -20%", "link", "https://shop.example/akcija");

        // Without a request_id the notification id is 0, and an other push goes to the group named
        // Ostalo.
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertEquals("Ostalo", notification.getGroup());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications().getNotificationChannel("other").getImportance());
        assertEquals("other", notifications().getNotificationChannel("other").getGroup());
        // An other push counts toward the total but not toward the priority count.
        assertEquals(0, NotifUtils.getTotalPriorityNotifCount());
        assertEquals(1, NotifUtils.getTotalNotifCount());
        notification.contentIntent.send();
        Intent tap = nextStarted();
        // The link in the push data makes the tap open a view intent for that address instead of
        // an app screen.
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://shop.example/akcija", tap.getDataString());

        // This second other push talks of an order, so it is not kept for the home screen; the
        // dialog below still shows the first one.
        push("category", "other", "title", "Vaša narudžba kasni", "message", "Kurir stiže uskoro");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        List<String> alert = Start.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(alert.contains("Vikend akcija"));
        assertTrue(alert.contains("Sve pizze -20%"));
        // After the home screen shows the kept push, the stored entry is set to an empty string
        // rather than removed.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("other_notification", null));
    }

    @Test
    public void pushRules() throws Exception {
        login("38761111111");

        // A push with no category posts nothing and counts nothing.
        push("title", "Bez vrste", "message", "Nema kategorije");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertEquals(0, NotifUtils.getTotalNotifCount());

        push("category", "order_accepted", "request_id", "5102", "title", "Narudžba #5102", "message", "Prihvaćena");
        push("category", "order_status", "request_id", "5102", "title", "Narudžba #5102", "message", "U pripremi");
        push("category", "order_status", "request_id", "5102", "title", "Narudžba #5102", "message", "Na putu");
        // All three pushes are for 5102, so each replaces the one before and a single notification
        // remains, in the channel of the latest.
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals("order_status", shadowOf(notifications()).getNotification(5102).getChannelId());
        // The count for 5102 in order_status is 2 because the first push was order_accepted, while
        // all three count as priority.
        assertEquals(2, NotifUtils.getNotificationCountById(5102, "order_status"));
        assertEquals(3, NotifUtils.getTotalPriorityNotifCount());

        // A request_id that is not a number falls back to id 0.
        push("category", "cancel_order", "request_id", "broj", "title", "Otkazano", "message", "Narudžba je otkazana");
        assertEquals("cancel_order", shadowOf(notifications()).getNotification(0).getChannelId());
        assertEquals(1, NotifUtils.getNotificationCountById(0, "cancel_order"));
    }

    @Test
    public void belowAndroid8TheNotificationPlaysTheAppsSound() {
        login("38761111111");
        // SDK_INT is lowered to Android 7.1, which predates notification channels; the finally
        // block restores it because tests share one process.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            push("category", "order_status", "request_id", "5102", "title", "Narudžba #5102", "message", "Na putu");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }

        Notification notification = shadowOf(notifications()).getNotification(5102);
        // The sound is the app's raw resource, addressed by package name and resource id.
        assertEquals("android.resource://ba.korpa.user/" + R.raw.cha2_styx, String.valueOf(notification.sound));
        assertNull(notification.getSortKey());
    }
}

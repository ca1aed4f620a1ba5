/*
 * Drives the order tracking screen under Robolectric against the stub server, which both serves
 * the app's requests and is edited directly to simulate the restaurant or server changing an
 * order. Each test logs in, opens the screen through track or through the current-orders card,
 * calls settle so pending requests and UI work complete, then taps views and reads texts. It
 * asserts both what is shown and what the server's order and user records hold afterwards. The
 * cancel and wheel tests rely on the most recent dialog being the one just opened.
 */
package ba.korpa.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import ba.korpa.user.AppTest;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.SessionManager;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Common.web.APIInterface;
import ba.korpa.user.Models.CurrentOrderPojo;
import ba.korpa.user.Models.PushNotification;
import ba.korpa.user.R;
import ba.korpa.user.ui.adapter.CurrentOrdersAdapter;
import server.StubServer;

/** The tracking screen of an order: its status and items, cancelling it and its lucky wheel. */
public class TrackingTest extends AppTest {

    /** The tracking screen of the order, opened as the upcoming orders tab opens it (no item list). */
    private TrackingActivity track(long requestId) throws Exception {
        // The order belongs to the user logged in with this phone, so the screen's requests are
        // made with that user's session header.
        login("38762333333");
        TrackingActivity activity = Robolectric.buildActivity(TrackingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TrackingActivity.class).putExtra(CONST.Params.request_id, String.valueOf(requestId))).setup().get();
        // Lets the screen's order request return and be rendered before the caller reads any view.
        settle();
        return activity;
    }

    private JsonObject order(long requestId) {
        // Returns the server's live record, so edits made to it are what the app sees on its next
        // request.
        return server.find("orders", "request_id", requestId);
    }

    private static AlertDialog dialog() {
        // Robolectric keeps the most recently shown dialog, which here is the cancel or wheel
        // dialog just opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theCurrentOrderCardOpensTheOrderWithItsItemsAndAPushReloadsIt() throws Exception {
        login("38762333333");
        // The current order statuses are fetched with the session header, which is the same list
        // the home screen's adapter receives.
        List<CurrentOrderPojo.OrderStatus> orders = APIClient.getApiClient().create(APIInterface.class)
                .getCurrentOrderStatus(new SessionManager(RuntimeEnvironment.getApplication()).getHeader()).execute().body().getOrderStatus();
        CurrentOrderPojo.OrderStatus card = orders.stream().filter(o -> o.getRequestId() == 5003).findFirst().get();
        // The home screen's card, on a screen that hosts it.
        new CurrentOrdersAdapter(Robolectric.buildActivity(Activity.class).setup().get(), orders).openTracking(card, null);
        // openTracking started an intent rather than a screen; that intent, which carries the item
        // list, builds the tracking screen here.
        TrackingActivity activity = Robolectric.buildActivity(TrackingActivity.class, nextStarted()).setup().get();
        settle();

        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.containsAll(List.of("Order #5003", "Burger Kvart", "Delivery person: Haris",
                "A delivery person has accepted your order", "2 x Kvart burger", "Add-ons: Pomfrit")));
        // Order 5003 has been accepted by a delivery person, and the screen offers no cancel
        // button for it.
        assertFalse(activity.cancelButton.isShown());

        synchronized (server) {
            // The order's status is changed under the server's lock, then the push below makes the
            // screen fetch it again.
            order(5003).addProperty("status", 5);
        }
        // A status-changed push for this request id is enough to reload the screen; the message
        // fields are left empty.
        EventBus.getDefault().post(new PushNotification(5003, PushNotification.TYPE_ORDER_STATUS_CHANGED, "", "", 0, null, null));
        settle();
        assertTrue(texts(activity).contains("Your order has been picked up and is on the way"));
    }

    @Test
    public void anOrderNotBeingPreparedIsCancelledWithAChosenReason() throws Exception {
        TrackingActivity activity = track(5002);
        assertTrue(texts(activity).contains("Your order has been sent to the restaurant"));
        // Opened with only a request id, as track does, the screen has no item list to show.
        assertFalse(activity.itemsRecycler.isShown());

        tap(activity, R.id.cancel_order_btn);
        AlertDialog dialog = dialog();
        RadioGroup reasons = dialog.findViewById(R.id.radio_group);
        // The reason dialog offers four reasons; the first is checked, and its label is what the
        // server stores.
        assertEquals(4, reasons.getChildCount());
        ((RadioButton) reasons.getChildAt(0)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        // A successful cancel leaves the order at status 9 with the chosen reason's text, closes
        // the dialog and hides the cancel button.
        assertEquals(9, StubServer.num(order(5002), "status"));
        assertEquals("Predugo čekanje", StubServer.str(order(5002), "cancel_reason"));
        assertFalse(dialog.isShowing());
        assertEquals("Narudžba je otkazana", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(activity).contains("Cancelled"));
        assertFalse(activity.cancelButton.isShown());
    }

    @Test
    public void cancellingNeedsAReasonOfFiveLettersAndTheServerRefusesAnOrderBeingPrepared() throws Exception {
        TrackingActivity activity = track(5002);
        String refused = activity.getString(R.string.message_enter_cancel_order_reason);
        tap(activity, R.id.cancel_order_btn);
        AlertDialog dialog = dialog();
        // With no reason chosen, confirming only shows the refusal toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());

        RadioGroup reasons = dialog.findViewById(R.id.radio_group);
        ((RadioButton) reasons.getChildAt(3)).setChecked(true);
        EditText reason = dialog.findViewById(R.id.cancel_reason_edit_text);
        // Only the fourth reason shows a free-text field.
        assertTrue(reason.isShown());
        // Trimmed, this is three letters, below the five required, so the dialog stays open with
        // the same toast.
        reason.setText("  abc ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Meanwhile the restaurant started preparing the order.
        synchronized (server) {
            order(5002).addProperty("status", 2);
        }
        reason.setText("Kasnim na let");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The server rejects a cancel of an order at status 2; the app shows the generic error
        // toast and the status is left unchanged.
        assertEquals(activity.getString(R.string.label_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, StubServer.num(order(5002), "status"));

        synchronized (server) {
            // Back at status 1 the order can be cancelled again, so a fresh dialog is opened and
            // the reason typed anew.
            order(5002).addProperty("status", 1);
        }
        tap(activity, R.id.cancel_order_btn);
        dialog = dialog();
        ((RadioButton) ((RadioGroup) dialog.findViewById(R.id.radio_group)).getChildAt(3)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.cancel_reason_edit_text)).setText("Kasnim na let");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Kasnim na let", StubServer.str(order(5002), "cancel_reason"));
    }

    /** Taps the order block, spins the wheel and waits for it to stop; returns the result's text. */
    private static String spin(TrackingActivity activity) throws Exception {
        // The animated order block is shown only while the order has a wheel to spin; tapping it
        // reveals the wheel layout.
        assertTrue(activity.animationView2.isShown());
        tap(activity, R.id.progress_layout);
        assertTrue(activity.luckyWheelLayout.isShown());
        tap(activity, R.id.lucky_wheel_button);
        // Advances the main looper five seconds so the wheel's spin animation finishes and its
        // result dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        return ((TextView) dialog().findViewById(R.id.dialog_wheel_text)).getText().toString();
    }

    @Test
    public void theLuckyWheelStopsOnTheServersSliceAndAWinIsCredited() throws Exception {
        TrackingActivity activity = track(5003);
        // By default the server's spinner stops on a 5.0 KM slice. The win is credited to user 3's
        // wallet and the order is marked as spun.
        assertEquals("Osvojili ste 5.0 KM kredita", spin(activity));
        JsonObject user = server.find("users", "id", 3);
        assertEquals(5.0, StubServer.dbl(user, "wallet_amount"), 0);
        assertTrue(StubServer.bool(order(5003), "spun"));

        // Closing the result dialog hides both the wheel and the order block, so an order cannot
        // be spun twice.
        dialog().findViewById(R.id.close_btn).performClick();
        settle();
        assertFalse(activity.luckyWheelLayout.isShown());
        assertFalse(activity.animationView2.isShown());
    }

    @Test
    public void aWheelStoppingOnNothingShowsTheLoserText() throws Exception {
        synchronized (server) {
            // Pointing the spinner at slice 2 makes the wheel land on an empty slice; this must be
            // set before the screen loads the order.
            order(5003).getAsJsonObject("spinner").addProperty("spin_to", 2);
        }
        TrackingActivity activity = track(5003);
        assertEquals("Više sreće drugi put!", spin(activity));
        assertEquals(0.0, StubServer.dbl(server.find("users", "id", 3), "wallet_amount"), 0);
        // On a loss the result dialog hides its own animation and nothing is credited.
        assertEquals(View.GONE, dialog().findViewById(R.id.animation_view_2).getVisibility());
    }
}

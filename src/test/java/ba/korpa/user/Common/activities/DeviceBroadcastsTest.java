/*
 * Drives the app's receivers with the broadcasts that Android and Play services send: SMS
 * Retriever results sent to the application, connectivity changes made through switchNetwork, and
 * location provider changes on the shadow location manager. Each test builds a screen, settles it,
 * sends a broadcast and runs the main looper. It then checks the dialogs found by tag, the code
 * boxes, started activities or screen texts. The test registers itself on EventBus only after the
 * screen has settled, so refreshes holds only those that come from network changes.
 */
package ba.korpa.user.Common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import ba.korpa.user.AppTest;
import ba.korpa.user.Common.app.App;
import ba.korpa.user.Common.networkListener.NetworkDialog;
import ba.korpa.user.Common.networkListener.NetworkRefreshModel;
import ba.korpa.user.R;
import ba.korpa.user.Start;
import ba.korpa.user.ui.AddAddressActivity;
import ba.korpa.user.ui.ForgotPasswordActivity;
import ba.korpa.user.ui.LoginConfirmActivity;
import ba.korpa.user.ui.MainActivity;

public class DeviceBroadcastsTest extends AppTest {
    /**
     * Collected by onNetworkRefresh once a test registers; freshProcess gives each test a new
     * default bus, so no registration outlives its test.
     */
    private final List<NetworkRefreshModel> refreshes = new ArrayList<>();

    @Subscribe
    public void onNetworkRefresh(NetworkRefreshModel refresh) {
        refreshes.add(refresh);
    }

    /** The broadcast the SMS Retriever sends when it has an SMS for the app, or fails with status. */
    private static void smsRetrieved(int status, String sms) {
        // The extras use the broadcast's own keys: a Status holding the code, and the SMS text.
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(status))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling the main looper runs the registered receivers before the test checks the screens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String code(Activity screen) {
        StringBuilder code = new StringBuilder();
        // The five code boxes are read in order and their texts joined, so a screen with empty
        // boxes gives the empty string.
        for (int id : new int[]{R.id.forgot_otp1_edt, R.id.forgot_otp2_edt, R.id.forgot_otp3_edt, R.id.forgot_otp4_edt, R.id.forgot_otp5_edt}) {
            code.append(((EditText) screen.findViewById(id)).getText());
        }
        return code.toString();
    }

    private static DialogFragment dialog(FragmentActivity screen, String tag) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void verificationSmsFillsTheCodeOfThePasswordScreen() throws Exception {
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForgotPasswordActivity.class).putExtra("PhoneNumber", "38761111111")).setup().get();
        settle();

        smsRetrieved(CommonStatusCodes.SUCCESS, "Vaš verifikacijski kod: 48213. Ne dijelite ga.");

        // The five digits from the SMS end up in the boxes, without the words around them.
        assertEquals("48213", code(screen));
    }

    @Test
    public void theSmsTextPicksItsScreenAndAFailedRetrievalPostsNothing() throws Exception {
        ForgotPasswordActivity password = Robolectric.buildActivity(ForgotPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForgotPasswordActivity.class).putExtra("PhoneNumber", "38761111111")).setup().get();
        LoginConfirmActivity login = Robolectric.buildActivity(LoginConfirmActivity.class).setup().get();
        settle();

        smsRetrieved(CommonStatusCodes.TIMEOUT, "Vaš verifikacijski kod: 11111.");
        // A failed retrieval posts nothing, even though the text holds a five-digit code.
        assertEquals("", code(password));

        // Both screens are open; the wording of this SMS sends its code to the login confirmation
        // screen only.
        smsRetrieved(CommonStatusCodes.SUCCESS, "Vaš kod za registraciju: 73920. Dobrodošli!");
        assertEquals("", code(password));
        assertEquals("73920", code(login));
    }

    @Test
    public void goingOfflineShowsTheNetworkDialogOnceAndComingBackRefreshesTheScreen() throws Exception {
        login("38761111111");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        EventBus.getDefault().register(this);
        NetworkInfo network = switchNetwork(main, null);
        // switchNetwork has already sent one connectivity broadcast and a second is sent here, so
        // the single NetworkDialog counted below shows that a repeated offline report adds no
        // other dialog.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment offline = dialog(main, "Network");
        assertTrue(offline.getDialog().isShowing());
        assertTrue(Start.texts(offline.getDialog().getWindow().getDecorView()).contains(main.getString(R.string.message_no_internet_connection)));
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NetworkDialog).count());

        switchNetwork(main, network);
        settle();

        assertNull(dialog(main, "Network"));
        // Coming back online posts exactly one refresh, after which the screen loads its
        // restaurants again.
        assertEquals(1, refreshes.size());
        assertTrue(texts(main).contains("Pizzeria Lipa"));
    }

    @Test
    public void networkChangesInTheBackgroundLeaveTheRightDialogOnReturn() throws Exception {
        login("38761111111");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        EventBus.getDefault().register(this);
        NetworkInfo network = switchNetwork(main, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog(main, "Network").getDialog().isShowing());

        // The screen is paused, stopped and has its state saved, as when the app goes to the
        // background; the dialog must still go away, and the refresh still be posted, while it
        // stays there.
        controller.pause().stop().saveInstanceState(new Bundle());
        switchNetwork(main, network);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog(main, "Network"));
        assertEquals(1, refreshes.size());

        // Going offline while stopped, then online after the screen returns, and then offline
        // again must end with the dialog showing.
        switchNetwork(main, null);
        shadowOf(Looper.getMainLooper()).idle();
        controller.restart().resume();
        switchNetwork(main, network);
        shadowOf(Looper.getMainLooper()).idle();
        switchNetwork(main, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog(main, "Network").getDialog().isShowing());
    }

    @Test
    public void networkDialogOkClosesTheApp() throws Exception {
        login("38761111111");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        switchNetwork(main, null);
        shadowOf(Looper.getMainLooper()).idle();

        dialog(main, "Network").getDialog().findViewById(R.id.txt_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog's OK button finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void gpsOffShowsTheDialogAndTurningItOnGoesOnWithTheLocation() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // An anonymous user with no session, so the screen relies on the device location before it
        // lists restaurants.
        App.getInstance().isAnonymous = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        DialogFragment gps = dialog(main, "Location");
        assertTrue(gps.getDialog().isShowing());
        assertTrue(Start.texts(gps.getDialog().getWindow().getDecorView()).contains(main.getString(R.string.label_dialog_location_message)));

        gps.getDialog().findViewById(R.id.txt_ok).performClick();
        settle();
        assertNull(dialog(main, "Location"));
        // OK opens the system location settings for a result, and the dialog is gone.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The providers-changed broadcast tells the screen that GPS is on again.
        main.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        settle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.8563);
        fix.setLongitude(18.4131);
        // The fix is stamped with the current wall-clock and elapsed-realtime times before it is
        // delivered to the location listeners.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        settle();

        assertTrue(texts(main).contains("Pizzeria Lipa"));
    }

    @Test
    public void eachGpsChangeReplacesTheLocationClientAndLeavingReleasesIt() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        App.getInstance().isAnonymous = true;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // The screen's location client, read directly from apiClient so the clients before and
        // after a change can be compared.
        GoogleApiClient first = controller.get().apiClient;
        assertTrue(first.isConnected());

        controller.get().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        settle();
        // A providers change disconnects the old client and connects a new one in its place.
        assertFalse(first.isConnected());
        GoogleApiClient second = controller.get().apiClient;
        assertTrue(second.isConnected());

        controller.pause().stop().destroy();
        // Destroying the screen leaves the current client disconnected.
        assertFalse(second.isConnected());
    }

    @Test
    public void addressScreenClosesWhenLocationStaysOffAfterTheSettings() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        login("38761111111");
        ActivityController<AddAddressActivity> controller = Robolectric.buildActivity(AddAddressActivity.class).setup();
        settle();
        // OK on the location dialog goes to the settings; the screen stays open while it waits.
        dialog(controller.get(), "Location").getDialog().findViewById(R.id.txt_ok).performClick();
        settle();
        assertFalse(controller.get().isFinishing());

        // Returning from the settings with GPS still off closes the address screen.
        controller.pause().resume();
        settle();

        assertTrue(controller.get().isFinishing());
    }
}

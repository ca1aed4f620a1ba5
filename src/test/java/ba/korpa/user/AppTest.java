/*
 * Each job test runs in a Robolectric app on a fixed small screen. Process-wide static state is
 * reset first, and only then are the stub server and the device started, so nothing the start-up
 * sets is wiped; the server is stopped after each test. Helpers for subclasses log in a seeded
 * user by writing the session directly, wait for the main looper and the shared HTTP client to go
 * quiet, read or tap the screen, and change the network the device reports.
 */
package ba.korpa.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import ba.korpa.user.Common.AnalyticsUtils;
import ba.korpa.user.Common.CONST;
import ba.korpa.user.Common.KorpaSupportChat;
import ba.korpa.user.Common.NotifUtils;
import ba.korpa.user.Common.Repository;
import ba.korpa.user.Common.SessionManager;
import ba.korpa.user.Common.web.APIClient;
import ba.korpa.user.Models.NewUserReward;
import okhttp3.OkHttpClient;
import server.StubServer;

/**
 * The base of the job tests: the app on the device that {@link Start#device()} sets up, against a fresh
 * stub server for each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    /**
     * The stub server of the running test, which a subclass reads and changes through find and
     * list; every test gets a new one.
     */
    protected StubServer server;

    @Before
    public void startServerAndDevice() throws Exception {
        freshProcess();
        server = Start.serve();
        Start.device();
    }

    /** The app's and its libraries' static state as a new process has it (tests share one process). */
    private static void freshProcess() throws Exception {
        CONST.appLanguage = CONST.menuLanguage = CONST.countryCode = CONST.currency = "";
        CONST.phoneAreaCode = CONST.simOperator = CONST.restaurant_id = "";
        CONST.pureVegStr = CONST.offerStr = "0";
        CONST.deviceLocation = null;
        CONST.isPremium = CONST.showPremium = CONST.showChat = false;
        NotifUtils.notifCounts = null;
        // Animations' clock on the main thread (which tests share): a new process starts it at 0.
        ((ThreadLocal<?>) ReflectionHelpers.getStaticField(AnimationUtils.class, "sAnimationState")).remove();
        KorpaSupportChat.instance = null;
        Repository.instance = null;
        // EventBus holds its default bus in a field named defaultInstance and the other classes
        // hold theirs in one named instance; setAccessible lets reflection set each one to null
        // even when it is private.
        for (Class<?> type : new Class<?>[]{EventBus.class, NewUserReward.class, AnalyticsUtils.class, FirebaseDatabase.class}) {
            Field field = type.getDeclaredField(type == EventBus.class ? "defaultInstance" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in the seeded user with the given phone, as the login screen saves a session. */
    protected JsonObject login(String phone) {
        JsonObject user = server.find("users", "phone", phone);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // The session is filled from the server's own row, so the id and token the app keeps match
        // what the stub server holds for this phone.
        session.createLoginSession(user.get("id").getAsInt(), StubServer.str(user, "auth_token"),
                StubServer.str(user, "name"), StubServer.str(user, "email"), phone, "",
                StubServer.str(user, "password"), String.valueOf(StubServer.dbl(user, "wallet_amount")),
                StubServer.str(user, "referral_code"), "0", "0");
        session.setLastVersionCode(94);
        return user;
    }

    /**
     * Runs the main looper (its clock too) until no call to the API is running and nothing has run for
     * a while, as a user waits for a screen to settle.
     */
    protected static void settle() throws Exception {
        Field field = APIClient.class.getDeclaredField("client");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(null);
        // Waiting stops after 20 quiet rounds in a row, about two seconds of looper time at 100 ms
        // a round, or after 15 seconds of real time, whichever comes first; reaching the time
        // limit returns without failing.
        long end = System.currentTimeMillis() + 15000;
        for (int quiet = 0; quiet < 20 && System.currentTimeMillis() < end; ) {
            // The dispatcher is read both before and after the looper runs, so a call that a
            // posted task starts during the round also resets the count.
            boolean busy = client.dispatcher().runningCallsCount() > 0;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep gives the HTTP client's own threads time to finish calls and
            // post their results to the main looper.
            Thread.sleep(10);
            // For example, a call still running in round 3 sets quiet back to 0, and 20 more quiet
            // rounds are needed after it ends.
            quiet = busy || client.dispatcher().runningCallsCount() > 0 ? 0 : quiet + 1;
        }
    }

    /** The texts a user sees on the screen. */
    protected static List<String> texts(Activity activity) {
        return Start.texts(activity.getWindow().getDecorView());
    }

    /** Taps the view with the given id on the screen, then lets the screen settle. */
    protected static void tap(Activity activity, int id) throws Exception {
        View view = activity.findViewById(id);
        view.performClick();
        settle();
    }

    /** The next screen the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Sets the network that the device reports (null: none) and gives back the one it had; the app is not told. */
    protected static NetworkInfo setNetwork(Context context, NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = connectivity.getActiveNetworkInfo();
        // Giving back the old network lets a test restore it later, as the connectivity tests do
        // after going offline.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        return before;
    }

    /** setNetwork, then the broadcast by which Android tells the app that its connectivity changed. */
    protected static NetworkInfo switchNetwork(Context context, NetworkInfo network) {
        NetworkInfo before = setNetwork(context, network);
        // The broadcast only queues on the main looper; receivers run once a test idles or settles
        // it.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return before;
    }
}

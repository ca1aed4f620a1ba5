/*
 * Drives the whole app inside Robolectric, either as a manual run or as a helper for tests. serve
 * starts the stub server and points the API client's URL properties at it. device grants
 * permissions and fakes a GPS fix, a geocoder address and a SIM operator. run then opens the
 * launcher activity and loops: it idles the main looper, opens each activity the app starts, and
 * taps the requested view ids once they show, until three seconds pass with nothing new. The
 * screens list and the current field carry the opened activities between open, top and show.
 */
package ba.korpa.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import ba.korpa.user.Common.web.APIClient;
import server.StubServer;

/**
 * The app's start, with Robolectric as the Android host: with the stub server running, it builds the
 * launcher activity from its launcher intent, runs the main looper, follows each activity that is
 * started, and for each screen prints its name and visible texts and saves a PNG under target/screens.
 * Run it with: mvn -B test -Dtest=Start [-Dtaps=id,id,...] (views a user taps, each when it shows),
 * and the device's settings that {@link #device()} names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    /**
     * Every activity opened, in order. Its indices number the printed screens and the PNG names,
     * and top searches it from the end.
     */
    private final List<Activity> screens = new ArrayList<>();
    /**
     * The screen the loop searches for taps. open replaces it with each newly started activity,
     * and the loop falls back to top when it finishes.
     */
    private Activity current;

    @Test
    public void start() throws Exception {
        StubServer server = serve();
        try {
            // An unset taps property gives an empty string, which run treats as no taps.
            run(System.getProperty("taps", ""));
        } finally {
            // Stopping in finally keeps the server from outliving a run that throws.
            server.stop();
        }
    }

    /** Starts the stub server and points the app's settings at it. */
    public static StubServer serve() {
        StubServer server = new StubServer();
        server.start();
        // These system properties are the only link to the stub server in this code, so serve has
        // to come before run builds the app.
        System.setProperty(APIClient.API_URL_PROPERTY, server.apiUrl());
        System.setProperty(APIClient.GOOGLE_URL_PROPERTY, server.googleUrl());
        System.setProperty(APIClient.IP_API_URL_PROPERTY, server.ipApiUrl());
        return server;
    }

    /**
     * The device: the app's permissions granted, its position (-Dlocation=lat,lng), the geocoder's
     * address for it (-Daddress=...) and the SIM operator's name (-Dsim=..., none by default).
     */
    public static void device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, so the app's permission checks find them
        // already granted.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Without -Dlocation the default pair is used. A value with no comma makes position[1]
        // throw, and each half must parse as a double.
        String[] position = System.getProperty("location", "43.8563,18.4131").split(",");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(position[0]));
        fix.setLongitude(Double.parseDouble(position[1]));
        // Both clocks are stamped with the present, so the fix reads as current, not as an old
        // one.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, System.getProperty("address", "Ferhadija 12, Sarajevo"));
        address.setLatitude(fix.getLatitude());
        address.setLongitude(fix.getLongitude());
        // Added to the geocoder's shared list, so every lookup answers this address. Nothing here
        // clears it; DeviceGeocoder's resetter does.
        DeviceGeocoder.addresses.add(address);
        // An absent -Dsim sets an empty operator name.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName(System.getProperty("sim", ""));
    }

    /** Runs the app from its launcher intent until nothing happens for a while; returns the top screen. */
    public Activity run(String taps) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Splitting an empty string gives one empty element, which the next line drops so the
        // queue starts empty. Only the first empty entry is removed.
        Deque<String> pending = new ArrayDeque<>(Arrays.asList(taps.split(",")));
        pending.remove("");
        // The device is faked before the launcher activity exists, so the fix, address and
        // permissions are in place when it is created.
        device();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // quiet marks the last time something happened. The loop ends once 3000 ms of real time
        // pass with no activity start and no tap.
        long quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() - quiet < 3000) {
            // Each pass advances the looper clock by 100 ms and also sleeps 20 ms of real time, so
            // background threads get time to post their results back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(app).getNextStartedActivity();
            // When the current screen finished without starting another, taps are looked for in
            // the last screen still open.
            if (next == null && current.isFinishing()) current = top();
            // The next pending id is resolved by its resource name and searched for only in the
            // current screen. A tap therefore waits until that screen holds a shown view with that
            // id.
            View tap = pending.isEmpty() ? null : current.findViewById(
                    app.getResources().getIdentifier(pending.peek(), "id", app.getPackageName()));
            if (next != null) {
                open(next);
            } else if (tap != null && tap.isShown()) {
                pending.pop();
                tap.performClick();
            } else {
                // When nothing happened in this pass, continue skips the reset of quiet, so the
                // idle time keeps counting toward the three seconds.
                continue;
            }
            quiet = System.currentTimeMillis();
        }
        // The final screen is shown here, because open shows a screen only when another one
        // replaces it.
        show(current);
        return current;
    }

    private void open(Intent intent) throws Exception {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // Intents that resolve to nothing, or to another package, are logged and never built.
        if (target == null || !target.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("outside the app: " + intent);
            return;
        }
        // The screen being left is printed and captured before current moves on.
        if (current != null) show(current);
        Class<?> type = Class.forName(target.activityInfo.name);
        // setup takes the activity through create, start, post-create, resume and visible, so its
        // layout exists before the loop looks for taps.
        current = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        screens.add(current);
    }

    /** The last started screen that is still open. */
    private Activity top() {
        // The loop stops above index 0, so the first screen is returned even while it is
        // finishing. top is reached only after open has added a screen.
        for (int i = screens.size() - 1; i > 0; i--) {
            if (!screens.get(i).isFinishing()) return screens.get(i);
        }
        return screens.get(0);
    }

    private void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("screen " + screens.indexOf(screen) + ": " + screen.getClass().getName() + "\n  " + String.join(" | ", texts(root)));
        // Math.max keeps the bitmap at least 1x1. A view that is not yet laid out reports zero
        // size, and createBitmap rejects zero dimensions.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Pairing the index with the class name gives each opened activity its own file, even when
        // one class is opened twice.
        File file = new File("target/screens/" + screens.indexOf(screen) + "-" + screen.getClass().getSimpleName() + ".png");
        // Creates target/screens, relative to the working directory, on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts a user sees in the view and its children. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view adds nothing, and neither do its children, since isShown is false for them
        // too.
        if (!view.isShown()) return texts;
        // Only non-empty texts are kept. Buttons and edit fields are TextViews too, so their texts
        // are listed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The walk is depth-first, so texts come parent before children, in child order.
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

package ba.korpa.user.Common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import ba.korpa.user.Common.app.App;
import ba.korpa.user.Models.NotificationCount;
import ba.korpa.user.Models.PushNotification;
import ba.korpa.user.R;
import ba.korpa.user.ui.ChatActivity;
import ba.korpa.user.ui.MainActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Receives FCM data messages. processMessage turns each one into a counter update and a
 * PushNotification posted on EventBus, and this service, registered in onCreate, builds and shows
 * it. Builders and styles are held as Object because either the framework Notification.Builder
 * (API 26+) or NotificationCompat.Builder is used. Each helper branches on the runtime type and
 * ignores anything else.
 */
@Keep
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";

    /**
     * API level from which the framework builders and channels are used; below it
     * NotificationCompat is used.
     */
    private static final int NOTIFICATION_COMPAT_SDK = Build.VERSION_CODES.O;

    /**
     * Builds and posts one notification. The order matters: the channel must exist before the
     * builder targets it, and a big picture style chosen late replaces the big text style. Image
     * loads block the calling thread until Glide finishes or fails.
     */
    private void createAndShowNotification(PushNotification pushNotification) {

        // The message type doubles as the channel id, so each type gets its own channel with its
        // own importance and sound. The type must be non-null because it is dereferenced with
        // equals below.
        String CHANNEL_ID = pushNotification.type;

        // Notification Builder
        Object mBuilder;

        if (Build.VERSION.SDK_INT >= NOTIFICATION_COMPAT_SDK) {

            // Channel settings are fixed once the channel exists, so later changes to the
            // vibration or sound preferences do not reach an existing channel.
            createChannelIfNotExists(CHANNEL_ID);

            mBuilder = new Notification.Builder(this, CHANNEL_ID);

        } else {
            mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        }

        // Parse HTML
        Spanned spanned = Html.fromHtml(pushNotification.message, Html.FROM_HTML_MODE_LEGACY);

        // Intents etc

        Intent intent;

        intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The default target is MainActivity with CLEAR_TOP. For "other", a non-empty dynamicLink
        // replaces it with an ACTION_VIEW intent for that URI, which carries no CLEAR_TOP flag.
        if (pushNotification.type.equals("other")) {

            if (!TextUtils.isEmpty(pushNotification.dynamicLink)) {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(pushNotification.dynamicLink));
            }

            // The last "other" message is stored as JSON under "other_notification" only when none
            // of the listed fragments occur in its title or message. Title and message must be
            // non-null here.
            if(!pushNotification.title.toLowerCase().contains("narudžb") &&
                    !pushNotification.title.toLowerCase().contains("kurir") &&
                    !pushNotification.message.toLowerCase().contains("besplatn") &&
                    !pushNotification.title.toLowerCase().contains("нарачк") &&
                    !pushNotification.title.toLowerCase().contains("курир") &&
                    !pushNotification.message.toLowerCase().contains("бесплатн")) {

                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit().putString("other_notification", CommonFunctions.toJson(pushNotification))
                        .apply();

            }

        } else if (pushNotification.type.equals("new_message")) {

            // New-message notifications open ChatActivity without CLEAR_TOP.
            intent = new Intent(this, ChatActivity.class);

        } else {

            intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        }

        // An id of 0 means request_id was missing or unparsable in processMessage, so no extra is
        // added.
        if (pushNotification.id != 0) {
            intent.putExtra(CONST.Params.request_id, String.valueOf(pushNotification.id));
        }

        // The request code is the notification's id, so each notification keeps its own extras.
        // FLAG_IMMUTABLE is added from API 31, where a mutability flag is required.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) pushNotification.id, intent, Build.VERSION.SDK_INT > Build.VERSION_CODES.R ?
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Heads-up/peek

        if (!pushNotification.type.equals("other")) {

            // Priority only matters below API 26. From API 26 the channel importance set in
            // createChannelIfNotExists decides heads-up display.
            setPriority(mBuilder, NotificationCompat.PRIORITY_HIGH);

        }

        // Setup notification

        setUpNotification(mBuilder, pushNotification.title, contentIntent, spanned, CHANNEL_ID, pushNotification.getTimestamp());

        // SET GROUP

        if (!pushNotification.type.equals("other")) {
            // Non-"other" notifications join group "Korpa", and "other" joins "Ostalo".
            setGroup(mBuilder, "Korpa", pushNotification.id, pushNotification.type);
        } else {
            setGroup(mBuilder, "Ostalo", pushNotification.id, pushNotification.type);
        }

        // Icon from URL

        setLargeIconFromUrl(mBuilder, pushNotification.imageURL);

        // Style Builders

        Object style = setUpBigTextStyle(spanned);

        // Big picture style has precedence over big text style

        Object bigPictureStyle = setBigImageFromUrl(mBuilder, pushNotification.imageURL, pushNotification.title, spanned);
        // When a picture loads, the big picture style replaces the big text style.
        if (bigPictureStyle != null)
            style = bigPictureStyle;

        // The long id is narrowed to int, so ids beyond the int range wrap. For example,
        // 4294967297 becomes 1. Posting with an id already shown replaces that notification,
        // whatever its type.
        showNotification((int) pushNotification.id, mBuilder, style);

    }

    /**
     * Creates the group unless it exists. A group lookup exists only from API 28, so on 26–27 the
     * group is always created, which updates an existing one. The display name comes from the id,
     * for example "new_message" becomes "NEW MESSAGE".
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannelGroupIfNotExists(String CHANNEL_GROUP_ID, NotificationManager mNotificationManager) {
        NotificationChannelGroup channelGroup = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            channelGroup = mNotificationManager.getNotificationChannelGroup(CHANNEL_GROUP_ID);
        }
        if (channelGroup == null) {
            mNotificationManager.createNotificationChannelGroup(new NotificationChannelGroup(CHANNEL_GROUP_ID,
                    CHANNEL_GROUP_ID.toUpperCase().replace("_", " ")));
        }
    }

    /**
     * Creates channel if missing.
     * <p>
     * Works only on API 26+ (Android Oreo+).
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannelIfNotExists(String CHANNEL_ID) {

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (!notificationChannelExists(CHANNEL_ID, mNotificationManager)) {

            // The "other" channel goes into group "other", and every other type into "Korpa".
            String mChannelGroup = CHANNEL_ID.equals("other") ? CHANNEL_ID : "Korpa";
            createChannelGroupIfNotExists(mChannelGroup, mNotificationManager);

            // "other" gets DEFAULT importance (sound, no heads-up); every other type gets HIGH
            // importance (heads-up).
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID.toUpperCase(),
                    CHANNEL_ID.equals("other") ?
                            NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setShowBadge(true);

            notificationChannel.enableLights(true);

            // Preferences are read only when the channel is created. The defaults are vibration
            // on, sound on and system sound off.
            notificationChannel.enableVibration(PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                    .getBoolean("pushNotificationsVibrationEnabled", true));

            notificationChannel.setGroup(mChannelGroup);

            if (PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                    .getBoolean("pushNotificationsSoundEnabled", true)) {

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                if (PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                        .getBoolean("useSystemSound", false)) {
                    // Uses the stored ringtone URI, falling back to the system default
                    // notification sound.
                    notificationChannel.setSound(Uri.parse
                                    (PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(
                                            "pushNotificationsRingtone",
                                            Settings.System.DEFAULT_NOTIFICATION_URI.toString())),
                            audioAttributes);
                } else {
                    notificationChannel
                            .setSound(Uri.parse
                                            ("android.resource://" +
                                                    getPackageName() + "/" + R.raw.cha2_styx)
                                    , audioAttributes);
                }
            } else {
                // With sound off, the channel is created silent and stays silent while it exists.
                notificationChannel.setSound(null, null);
            }

            // Bubbles on channels exist only from API 29.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                notificationChannel.setAllowBubbles(true);
            }

            mNotificationManager.createNotificationChannel(notificationChannel);

        }

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean notificationChannelExists(String CHANNEL_ID, NotificationManager mNotificationManager) {
        NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
        return notificationChannel != null;
    }

    /**
     * Reads keys category, request_id, title, message, image and link. Messages without a
     * non-empty "category" are dropped.
     */
    private void processMessage(Map<String, String> map, long sentTime) {

        String mNotifType = map.get("category");
        if (!TextUtils.isEmpty(mNotifType)) {

            // A missing or non-numeric request_id leaves the id at 0, and the raw value is logged
            // to Crashlytics.
            long mNotifId = 0;
            try {
                mNotifId = Long.parseLong(map.get("request_id"));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(String.format("notificationId [%s]",
                        map.get("request_id")));
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

            String mNotifMsg = map.get("message");
            String mNotifTitle = map.get("title");
            String mNotifURL = map.get("image");
            String mNotifDynamicLinkURL = map.get("link");

            // Only "other", in any case, counts as non-priority.
            boolean mPriority = !mNotifType.equalsIgnoreCase("other");

            // The counter changes in memory only; it is not persisted here.
            NotifUtils.upsertNotifCount(new NotificationCount(mNotifId, 1, mNotifType, mPriority));

            // The notification is shown only through an EventBus subscriber, which here is this
            // service, registered in onCreate.
            EventBus.getDefault().post(new PushNotification(
                    mNotifId, mNotifType, mNotifTitle, mNotifMsg, sentTime, mNotifDynamicLinkURL, mNotifURL));

        }

    }

    /**
     * Returns a BigPictureStyle matching the builder's kind. Returns null on an empty URL, a
     * failed load or an unknown builder type. Blocks until the download ends; exceptions are
     * recorded and swallowed.
     */
    private Object setBigImageFromUrl(Object builder, String URL, String title, Spanned spanned) {

        if (!TextUtils.isEmpty(URL)) {
            try {
                FutureTarget<Bitmap> iconTarget = Glide.with(getApplicationContext())
                        .asBitmap().load(URL).submit();
                Object ret = null;
                Bitmap iconBitmap = iconTarget.get();
                if (iconBitmap != null) {
                    if (builder instanceof NotificationCompat.Builder) {
                        ret = new NotificationCompat.BigPictureStyle()
                                .setBigContentTitle(title)
                                .setSummaryText(spanned)
                                .bigPicture(iconBitmap);
                    } else if (builder instanceof Notification.Builder) {
                        ret = new Notification.BigPictureStyle()
                                .setBigContentTitle(title)
                                .setSummaryText(spanned)
                                .bigPicture(iconBitmap);
                    }
                }

                Glide.with(getApplicationContext()).clear(iconTarget);

                return ret;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * On API 29+ attaches bubble metadata and a person, but only to framework builders. The person
     * must be non-null. The bubble has a desired height of 777 dp, does not auto-expand and keeps
     * the notification shown.
     */
    @SuppressLint("RestrictedApi")
    private void setBubbleMetadata(Object builder, String title, PendingIntent intent, Person person) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Notification.BubbleMetadata.Builder bubbleMetadata = new Notification.BubbleMetadata.Builder()
                        .setDesiredHeight(777)
                        .setIntent(intent)
                        .setAutoExpandBubble(false)
                        .setSuppressNotification(false);

                IconCompat icon = person.getIcon();

                android.app.Person.Builder personBuilder = new android.app.Person.Builder()
                        .setName(person.getName())
                        .setImportant(true);

                // With an avatar, the bubble icon is its bitmap as an adaptive icon; otherwise the
                // launcher icon is used.
                if (icon != null) {
                    bubbleMetadata.setIcon(Icon.createWithAdaptiveBitmap(icon.getBitmap()));
                    personBuilder.setIcon(icon.toIcon());
                } else {
                    bubbleMetadata.setIcon(Icon.createWithResource(App.getInstance(), R.mipmap.ic_launcher));
                }

                if (builder instanceof Notification.Builder) {
                    ((Notification.Builder) builder)
                            .addPerson(personBuilder.build())
                            .setBubbleMetadata(bubbleMetadata.build());
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * "Korpa" notifications also set a badge number of 1.
     */
    private void setGroup(Object builder, String group_id, long notificationId, String type) {

        if (builder instanceof NotificationCompat.Builder) {

            NotificationCompat.Builder builderN = (NotificationCompat.Builder) builder;

            builderN.setGroup(group_id);

            if (group_id.equalsIgnoreCase("Korpa")) {
                builderN.setNumber(1);
            }

        } else if (builder instanceof Notification.Builder) {

            Notification.Builder builderN = (Notification.Builder) builder;

            builderN.setGroup(group_id);

            if (group_id.equalsIgnoreCase("Korpa")) {
                builderN.setNumber(1);
            }

        }

    }

    /**
     * Sets the priority for either builder kind; any other object is ignored.
     */
    private void setPriority(Object builder, int PRIORITY) {
        if (builder instanceof NotificationCompat.Builder) {
            ((NotificationCompat.Builder) builder).setPriority(PRIORITY);
        } else if (builder instanceof Notification.Builder) {
            ((Notification.Builder) builder).setPriority(PRIORITY);
        }
    }

    /**
     * Loads the URL as the large icon, blocking until the load ends. A failed load leaves the
     * notification without a large icon.
     */
    private void setLargeIconFromUrl(Object builder, String URL) {

        if (!TextUtils.isEmpty(URL)) {
            try {
                FutureTarget<Bitmap> iconTarget = Glide.with(getApplicationContext())
                        .asBitmap().load(URL).submit();
                Bitmap iconBitmap = iconTarget.get();
                if (iconBitmap != null) {
                    if (builder instanceof NotificationCompat.Builder) {
                        ((NotificationCompat.Builder) builder).setLargeIcon(iconBitmap);
                    } else if (builder instanceof Notification.Builder) {
                        ((Notification.Builder) builder).setLargeIcon(iconBitmap);
                    }
                }
                Glide.with(getApplicationContext()).clear(iconTarget);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

    }

    private Object setUpBigTextStyle(Spanned spanned) {
        Object style;
        if (Build.VERSION.SDK_INT >= NOTIFICATION_COMPAT_SDK) {
            style = new Notification.BigTextStyle()
                    .bigText(spanned);
        } else {
            style = new NotificationCompat.BigTextStyle()
                    .bigText(spanned);
        }
        return style;
    }

    /**
     * On API 28+ a framework Person is built, and person.getIcon() must then be non-null. On 26–27
     * only the name is used.
     */
    private Object setUpMessagingStyle(Person person) {
        Object style;
        if (Build.VERSION.SDK_INT >= NOTIFICATION_COMPAT_SDK) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                style = (new Notification.MessagingStyle(new android.app.Person.Builder()
                                .setName(person.getName())
                                .setImportant(true)
                                .setIcon(person.getIcon().toIcon())
                                .build()));

            } else {
                style = new Notification.MessagingStyle(person.getName());
            }
        } else {
            style = new NotificationCompat.MessagingStyle(person);
        }
        return style;
    }

    private void setUpNotification(Object mBuilder, String title, PendingIntent intent,
                                   Spanned spanned, String channelID, long timestamp) {
        if (mBuilder instanceof NotificationCompat.Builder) {
            NotificationCompat.Builder mBuilderN = (NotificationCompat.Builder) mBuilder;
            mBuilderN
                    .setTicker(title)
                    .setSmallIcon(R.drawable.korpa_logo)
                    .setColor(ContextCompat.getColor(App.getInstance(), R.color.main_color))
                    .setContentTitle(title)
                    .setContentIntent(intent)
                    .setContentText(spanned)
                    .setOnlyAlertOnce(false)
                    .setAutoCancel(true)
                    .setWhen(timestamp)
                    .setShowWhen(true)
                    .setChannelId(channelID);
            if (Build.VERSION.SDK_INT >= NOTIFICATION_COMPAT_SDK) {
                // Works only Android Oreo+: every notification of the group alerts
                mBuilderN.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
            }
        } else if (mBuilder instanceof Notification.Builder) {
            Notification.Builder mBuilderN = (Notification.Builder) mBuilder;
            // The framework builder received its channel id in its constructor, so it is not set
            // again here.
            mBuilderN
                    .setTicker(title)
                    .setSmallIcon(R.drawable.korpa_logo)
                    .setColor(ContextCompat.getColor(App.getInstance(), R.color.main_color))
                    .setContentTitle(title)
                    .setContentIntent(intent)
                    .setContentText(spanned)
                    .setOnlyAlertOnce(false)
                    .setAutoCancel(true)
                    .setShowWhen(true)
                    .setWhen(timestamp);
            if (Build.VERSION.SDK_INT >= NOTIFICATION_COMPAT_SDK) {
                // Works only Android Oreo+: every notification of the group alerts
                mBuilderN.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
            }
        }
    }

    /**
     * Applies the style, defaults, lights and sound, then posts under notifId. Lights are always
     * on; vibration follows its preference. The LED is ARGB 255,50,66,85, on for 999 ms and off
     * for 7777 ms. From API 26 the channel's own sound and vibration govern.
     */
    private void showNotification(int notifId, Object mBuilder, Object style) {

        int defaults = Notification.DEFAULT_LIGHTS;
        if (PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getBoolean("pushNotificationsVibrationEnabled", true)) {
            defaults = defaults | Notification.DEFAULT_VIBRATE;
        }

        Uri mSound = null;
        if (PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getBoolean("pushNotificationsSoundEnabled", true)) {
            if (PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                    .getBoolean("useSystemSound", false)) {
                mSound = Uri.parse
                        (PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(
                                "pushNotificationsRingtone",
                                Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
            } else {
                mSound = Uri.parse
                        ("android.resource://" +
                                getPackageName() + "/" + R.raw.cha2_styx);
            }
        }

        try {
            if (mBuilder instanceof NotificationCompat.Builder) {
                ((NotificationCompat.Builder) mBuilder)
                        .setStyle((NotificationCompat.Style) style)
                        .setDefaults(defaults);

                ((NotificationCompat.Builder) mBuilder).setLights
                        (Color.argb(255, 50, 66, 85), 999, 7777);

                if (mSound != null) {
                    ((NotificationCompat.Builder) mBuilder).setSound(mSound);
                }
                // Removes any notification posted under id 0, which is the id of those without a
                // request_id, before posting this one.
                NotificationManagerCompat.from(App.getInstance()).cancel(0);
                NotificationManagerCompat.from(App.getInstance()).notify(notifId, (((NotificationCompat.Builder) mBuilder)).build());
            } else if (mBuilder instanceof Notification.Builder) {
                ((Notification.Builder) mBuilder)
                        .setStyle((Notification.Style) style)
                        .setDefaults(defaults);

                ((Notification.Builder) mBuilder).setLights
                        (Color.argb(255, 50, 66, 85), 999, 7777);

                if (mSound != null) {
                    ((Notification.Builder) mBuilder).setSound(mSound);
                }
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(notifId, (((Notification.Builder) mBuilder)).build());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // EventBus throws on double registration, so registration is checked first.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters so EventBus keeps no reference to the destroyed service.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Priority 1 runs this subscriber before default-priority subscribers of the same thread mode.
     */
    @Subscribe(priority = 1)
    public void onEvent(PushNotification pushNotification) {
        createAndShowNotification(pushNotification);
    }

    @Override
    public void onMessageReceived(@androidx.annotation.NonNull RemoteMessage remoteMessage) {

        // Messages without a data payload are ignored.
        if (!remoteMessage.getData().isEmpty()) {
            Map<String, String> data = remoteMessage.getData();
            processMessage(data, remoteMessage.getSentTime());
        }

    }

    @Override
    public void onNewToken(@androidx.annotation.NonNull String s) {
        // Stores the refreshed FCM token through SessionManager.
        super.onNewToken(s);
        SessionManager sessionManager = new SessionManager(getApplicationContext());
        sessionManager.saveDeviceToken(s);
    }

}

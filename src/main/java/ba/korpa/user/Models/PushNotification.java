/*
 * Plain holder for one push notification with public, mutable fields, plus string constants naming
 * keys and type values; getTimestamp turns the stored time into milliseconds.
 */
package ba.korpa.user.Models;

import androidx.annotation.NonNull;

public class PushNotification {

    /**
     * TYPE is the key "category", not "type", and ID is "request_id".
     */
    public static final String ID = "request_id";
    public static final String TYPE = "category";
    public static final String TEXT = "message";
    public static final String TITLE = "title";
    public static final String IMAGE = "image";
    public static final String LINK = "link";
    public static final String TIMESTAMP = "timestamp";

    public static final String TYPE_ORDER_ACCEPTED = "order_accepted";
    public static final String TYPE_ORDER_CANCELED = "cancel_order";
    public static final String TYPE_NEW_MESSAGE = "new_message";
    public static final String TYPE_DRIVER_ACCEPTED = "driver_accepted";
    public static final String TYPE_ORDER_STATUS_CHANGED = "order_status";
    public static final String TYPE_OTHER = "other";

    public long id;
    public String type;
    public String title;
    public String message;
    public long timestamp;
    public String dynamicLink;
    public String imageURL;

    public PushNotification(long id, String type, String title, String message, long timestamp, String dynamicLink, String imageURL) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.message = message;
        this.timestamp = timestamp;
        this.dynamicLink = dynamicLink;
        this.imageURL = imageURL;
    }

    /**
     * A zero timestamp yields the current time, so each call can return a different value; a value
     * under 13 digits is taken as seconds, e.g. 1234567890 (10 digits) becomes 1234567890000. A
     * negative value is also shorter than 13 characters and is multiplied by 1000.
     */
    public long getTimestamp() {
        if (timestamp == 0) {
            // If no timestamp is set, use current
            return System.currentTimeMillis();
        } else if (String.valueOf(timestamp).length() < 13) {
            // If the timestamp is set but it's in
            // seconds, convert it to milliseconds
            return timestamp * 1000;
        } else {
            return timestamp;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the raw timestamp field, not the value getTimestamp would return.
        return "PushNotification [id=" + id + "; type=" + type + "; title=" + title + "; message=" + message + "; imageURL=" + imageURL + "; dynamicLink=" + dynamicLink + "; timestamp=" + timestamp + "]";
    }
}

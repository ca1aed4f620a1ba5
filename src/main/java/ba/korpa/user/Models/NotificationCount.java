/*
 * A plain mutable record with public fields and no Gson annotations. Renaming a field changes its
 * JSON key, and counts already saved under the old name would no longer load into it.
 */
package ba.korpa.user.Models;

/**
 * Unread counter for one notification id and type (key), kept by NotifUtils. NotifUtils stores the
 * list with Gson in the "notif_count" preference, so the field names are the stored JSON keys.
 */
public class NotificationCount {
    public long id;
    public int count;
    public String key;
    public boolean isPriority;

    public NotificationCount(long id, int count, String key, boolean isPriority) {
        this.id = id;
        this.count = count;
        this.key = key;
        this.isPriority = isPriority;
    }
}

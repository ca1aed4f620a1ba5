package ba.korpa.user.Common;

import ba.korpa.user.Models.NotificationCount;

import java.util.ArrayList;

/**
 * Per (id, type) notification counters, cached in a static list loaded lazily from the
 * "notif_count" preference. Changes stay in memory until saveNotifCounts. Type matching ignores
 * case.
 */
public class NotifUtils {
    public static final String TAG = "NotifUtils";

    public static ArrayList<NotificationCount> notifCounts = null;

    public static ArrayList<NotificationCount> getNotifCounts() {
        if (notifCounts == null) {
            notifCounts = PrefsUtil.getListObject("notif_count", NotificationCount.class);
        }
        return notifCounts;
    }

    /**
     * Decrements the counter matching id and type, only if it is above zero. With fallback and no
     * match, the first non-zero counter of that type is decremented instead. Counts never drop
     * below zero, and entries at zero are kept.
     */
    public static void decreaseNotifCount(long notifId, String type, boolean fallback) {
        boolean found = false;
        for (int i = 0; i < getNotifCounts().size(); i++) {
            if (getNotifCounts().get(i).id == notifId &&
                    getNotifCounts().get(i).key.equalsIgnoreCase(type) &&
                    getNotifCounts().get(i).count > 0) {
                getNotifCounts().get(i).count = getNotifCounts().get(i).count - 1;
                found = true;
                break;
            }
        }

        if(fallback && !found) {
            // No matching counter for this id: decrease the first non-zero counter of the same type
            for (int i = 0; i < getNotifCounts().size(); i++) {
                if (getNotifCounts().get(i).key.equalsIgnoreCase(type) &&
                        getNotifCounts().get(i).count > 0) {
                    getNotifCounts().get(i).count = getNotifCounts().get(i).count - 1;
                    return;
                }
            }
        }
    }

    public static int getNotificationCountById(long id, String type) {
        if (getNotifCounts() != null && getNotifCounts().size() > 0) {
            for(int i = 0; i < getNotifCounts().size(); i++) {
                if(getNotifCounts().get(i).id == id && getNotifCounts().get(i).key.equalsIgnoreCase(type)) {
                    return getNotifCounts().get(i).count;
                }
            }
        }
        return 0;
    }

    public static int getNotificationCountByType(String Type) {
        int count = 0;
        for(int i = 0; i < getNotifCounts().size(); i++) {
            if(getNotifCounts().get(i).key.equalsIgnoreCase(Type)) {
                count += getNotifCounts().get(i).count;
            }
        }
        return count;
    }

    public static int getNotificationIndexById(long id, String type) {
        for(int i = 0; i < getNotifCounts().size(); i++) {
            if(getNotifCounts().get(i).id == id && getNotifCounts().get(i).key.equalsIgnoreCase(type)) {
                return i;
            }
        }
        return -1;
    }

    public static int getTotalNotifCount() {
        int total = 0;
        for (NotificationCount counter : getNotifCounts()) {
            total += counter.count;
        }
        return total;
    }

    public static int getTotalPriorityNotifCount() {
        int total = 0;
        for (NotificationCount counter : getNotifCounts()) {
            if (counter.isPriority)
                total += counter.count;
        }
        return total;
    }

    /**
     * Clears memory only; saveNotifCounts must be called to persist the empty list.
     */
    public static void resetNotifCount() {
        getNotifCounts().clear();
    }

    public static void saveNotifCounts() {
        PrefsUtil.putListObject("notif_count", getNotifCounts());
    }

    /**
     * Adds the counter, or adds its count to an existing entry with the same id and type. For
     * example, upserting (5, "new_message", 1) twice leaves one entry with count 2.
     */
    public static void upsertNotifCount(NotificationCount notifCount) {
        final int idx = getNotificationIndexById(notifCount.id, notifCount.key);

        if (idx == -1) {
            getNotifCounts().add(notifCount);
        } else {
            getNotifCounts().get(idx).count = getNotifCounts().get(idx).count + notifCount.count;
        }
    }

    public static void resetNotifCount(String type) {
        if (getNotifCounts().size() > 0) {
            // Iterates backwards so removals do not shift indexes not yet visited.
            for (int i = getNotifCounts().size() - 1; i >= 0; i--) {
                if (getNotifCounts().get(i).key.equalsIgnoreCase(type)) {
                    getNotifCounts().remove(i);
                }
            }
        }
    }

}

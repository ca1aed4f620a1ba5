// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database), written
// from ui/MainActivity. The real SDK needs a Google project and its servers; this is a small
// in-memory database living in the app's process. Its tree is replaced, never changed in place,
// so a snapshot keeps the value it was taken with. Listeners are told on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** null, a scalar (String, Long, Double, Boolean) or a Map<String, Object> of such nodes. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        // Needs no setup here, while Firebase's getInstance throws IllegalStateException when the
        // default FirebaseApp has not been initialized.
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    synchronized Object read(List<String> path) {
        return nodeAt(root, path);
    }

    void write(List<String> path, Object value) {
        List<Runnable> deliveries = new ArrayList<>();
        synchronized (this) {
            Object oldRoot = root;
            root = replaceAt(oldRoot, path, 0, value);
            for (Registration registration : registrations) {
                if (!isPrefix(path, registration.path) && !isPrefix(registration.path, path)) {
                    continue;
                }
                Object before = nodeAt(oldRoot, registration.path);
                Object after = nodeAt(root, registration.path);
                if (!Objects.equals(before, after)) {
                    deliveries.add(delivery(registration, after));
                }
            }
        }
        for (Runnable runnable : deliveries) {
            post(runnable);
        }
    }

    void addListener(List<String> path, ValueEventListener listener) {
        Runnable first;
        synchronized (this) {
            Registration registration = new Registration(path, listener);
            registrations.add(registration);
            first = delivery(registration, nodeAt(root, path));
        }
        post(first);
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener && registration.path.equals(path)) {
                registrations.remove(i);
            }
        }
    }

    private Runnable delivery(Registration registration, Object node) {
        String key = registration.path.isEmpty() ? null : registration.path.get(registration.path.size() - 1);
        DataSnapshot snapshot = new DataSnapshot(key, node);
        return () -> {
            boolean active;
            synchronized (FirebaseDatabase.this) {
                active = registrations.contains(registration);
            }
            // A listener removed after the change but before delivery hears nothing more.
            if (active) {
                registration.listener.onDataChange(snapshot);
            }
        };
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Gives a new node with value at path; the maps on the way are copied, the old ones kept. */
    private static Object replaceAt(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> copy = new HashMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) entry.getKey(), entry.getValue());
            }
        }
        String key = path.get(index);
        Object child = replaceAt(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : Collections.unmodifiableMap(copy);
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}

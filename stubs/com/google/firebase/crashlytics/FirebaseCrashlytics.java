// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics), written
// from the app's calls. The real SDK needs a Google project's settings and reports to Google's
// servers; this one keeps what it is given in memory and writes it to android.util.Log.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    private final Map<String, Object> customKeys = new LinkedHashMap<>();
    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> recordedExceptions = new ArrayList<>();
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void recordException(Throwable throwable) {
        // A null throwable is stored and logged here, while Crashlytics logs a warning and ignores
        // it.
        recordedExceptions.add(throwable);
        Log.w(TAG, "recordException", throwable);
    }

    public synchronized void log(String message) {
        logs.add(message);
        Log.d(TAG, message);
    }

    public void setCustomKey(String key, String value) {
        putKey(key, value);
    }

    public void setCustomKey(String key, int value) {
        putKey(key, value);
    }

    public void setCustomKey(String key, boolean value) {
        putKey(key, value);
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
        Log.d(TAG, "userId=" + identifier);
    }

    private synchronized void putKey(String key, Object value) {
        // No limits here, while Crashlytics keeps at most 64 custom keys and cuts values to 1024
        // characters.
        customKeys.put(key, value);
        Log.d(TAG, key + "=" + value);
    }
}

package ba.korpa.user.Common;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import ba.korpa.user.Common.app.App;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stores lists in the default SharedPreferences as one string, with elements joined by a fixed
 * separator. An element containing the separator would split into several elements on read.
 */
public class PrefsUtil {
    public static final String TAG = "PrefsUtil";

    /**
     * Each element is Gson JSON for mClass. A missing key yields an empty list.
     */
    public static <T> ArrayList<T> getListObject(String key, Class<T> mClass) {
        final Gson gson = new Gson();

        final ArrayList<String> objStrings = getListString(key);

        final ArrayList<T> objects = new ArrayList<>();
        for (String jObjString : objStrings) {
            objects.add(gson.fromJson(jObjString, mClass));
        }
        return objects;
    }

    public static ArrayList<String> getListString(String key) {
        String str = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(key, "");
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<>();
        } else {
            return new ArrayList<>(Arrays.asList(TextUtils.split(str, "‚‗‚")));
        }
    }

    public static <T> void putListObject(String key, ArrayList<T> objArray) {
        final ArrayList<String> objStrings = new ArrayList<>();

        if (objArray != null && objArray.size() > 0) {
            final Gson gson = new Gson();
            for (T obj : objArray) {
                objStrings.add(gson.toJson(obj));
            }
        }

        putListString(key, objStrings);

    }

    /**
     * An empty or null list stores "", which reads back as an empty list. Writes use apply, so
     * they are asynchronous.
     */
    public static void putListString(String key, ArrayList<String> stringList) {
        if (stringList != null && stringList.size() > 0) {
            String[] myStringList = stringList.toArray(new String[stringList.size()]);
            PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                    .putString(key, TextUtils.join("‚‗‚", myStringList)).apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                    .putString(key, "").apply();
        }
    }
}

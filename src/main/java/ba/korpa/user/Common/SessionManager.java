/*
 * Stores the signed-in user's session and app settings in one private SharedPreferences file and
 * exposes typed getters and setters over its keys. Each instance opens the file and one editor at
 * construction and tags Crashlytics and Analytics with the stored user. Every setter writes
 * through that shared editor, some with synchronous commit and some with asynchronous apply.
 * Language drives much of the class: setLanguage refreshes the static currency, phone area code
 * and country code in CONST, and the URL, header and region getters all switch on it. logoutUser
 * wipes the file but carries over the device token, rated flag and language, then opens the login
 * screen or restarts the app.
 */
package ba.korpa.user.Common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ba.korpa.user.Common.app.App;
import ba.korpa.user.R;
import ba.korpa.user.ui.LoginNewActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

@SuppressLint("CommitPrefEdits")
public class SessionManager {
    public final static String TAG = SessionManager.class.getSimpleName();
    public final static String PREFS_NAME = "AppSession";
    /**
     * The key string is used as spelled; changing it would leave tokens saved under the old key
     * unread.
     */
    public final static String DEVICE_TOKEN_KEY = "DeviceTocken";
    public final static String POST_CODE_ID = "ID";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USER_EMAIL = "user_email";
    public static final String KEY_USER_MOBILE = "user_mobile";
    public static final String KEY_USER_PASSWORD = "user_password";
    public static final String KEY_AUTH_TOKEN = "auth_token";
    public static final String KEY_USER_ID = "user_id";
    public static final String LAST_USER_ADDRESS_DATA = "last_user_address_data";
    public static final String KEY_FIRST_TIME = "first_time_open";
    public static final String KEY_OTHER_NOTIFICATION = "other_notification";
    //  Login session status
    public static final String KEY_IS_LOGGED_IN = "IsLoggedIn";
    public static final String KEY_WALLET_AMOUNT = "WalletAmount";
    public static final String KEY_APP_RATED = "app_rated";
    public static final String KEY_LANG = "lang";
    public static final String KEY_LAST_VERSION_CODE = "last_version_code";
    //creating shared parefrence instance and defining editor methods
    public SharedPreferences prefs;
    /**
     * One editor is reused by every setter of this instance, so changes left pending by one call
     * are written by the next commit or apply on it.
     */
    public SharedPreferences.Editor prefsEditor;

    @SuppressLint("StaticFieldLeak")
    public Context context;
    public int counter = 0;

    public SessionManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
        // Crashlytics gets the user name, or the mobile number when no name is stored, while
        // Analytics gets the user id; nothing is set while these values are empty, as before
        // login.
        String userIdentifier = prefs.getString(KEY_USER_NAME, null);
        if (TextUtils.isEmpty(userIdentifier)) {
            userIdentifier = prefs.getString(KEY_USER_MOBILE, null);
        }
        if (!TextUtils.isEmpty(userIdentifier)) {
            FirebaseCrashlytics.getInstance().setUserId(userIdentifier);
        }
        userIdentifier = prefs.getString(KEY_USER_ID, null);
        if (!TextUtils.isEmpty(userIdentifier)) {
            FirebaseAnalytics.getInstance(context).setUserId(userIdentifier);
        }

    }

    /**
     * Create login session
     */
    public void createLoginSession(int is_userId, String is_authToken, String is_name,
                                   String is_emailAddress, String is_phone, String is_profileImage,
                                   String is_password, String is_WalletAmount, String is_referralCode, String is_refCodeEntered, String is_discount) {
        // Login flag, identity, token and wallet are written in one synchronous commit so reads
        // right after login see them; the password key is removed rather than stored.
        prefsEditor.putBoolean(KEY_IS_LOGGED_IN, true);
        prefsEditor.putString(KEY_USER_ID, String.valueOf(is_userId));
        prefsEditor.putString(KEY_AUTH_TOKEN, is_authToken);
        prefsEditor.putString(KEY_USER_NAME, is_name);
        prefsEditor.putString(KEY_USER_EMAIL, is_emailAddress);
        prefsEditor.putString(KEY_USER_MOBILE, is_phone);
        prefsEditor.remove(KEY_USER_PASSWORD);
        prefsEditor.putString(KEY_WALLET_AMOUNT, is_WalletAmount);
        prefsEditor.putString("ref", is_referralCode);
        // is_refCodeEntered and is_discount must be numeric strings such as "1" and "0.1";
        // otherwise parsing throws before the commit runs.
        prefsEditor.putInt("is_referral_code_entered", Integer.parseInt(is_refCodeEntered));
        prefsEditor.putFloat("referral_discount", Float.parseFloat(is_discount));
        prefsEditor.commit();
    }   // Save data to shared parefrence

    public HashMap<String, String> getUserDetails() {
        // Id, token, email and mobile default to null when absent, while name, password and wallet
        // default to an empty string.
        HashMap<String, String> user = new HashMap();
        user.put(KEY_USER_ID, prefs.getString(KEY_USER_ID, null));
        user.put(KEY_AUTH_TOKEN, prefs.getString(KEY_AUTH_TOKEN, null));
        user.put(KEY_USER_NAME, prefs.getString(KEY_USER_NAME, ""));
        user.put(KEY_USER_EMAIL, prefs.getString(KEY_USER_EMAIL, null));
        user.put(KEY_USER_MOBILE, prefs.getString(KEY_USER_MOBILE, null));
        user.put(KEY_USER_PASSWORD, prefs.getString(KEY_USER_PASSWORD, ""));
        user.put(KEY_WALLET_AMOUNT, prefs.getString(KEY_WALLET_AMOUNT, ""));
        return user;
    }    // get user data from shared parefrence

    public String getWalletAmount() {
        // Defaults to "0" here, whereas getUserDetails yields an empty string for the same missing
        // key.
        return prefs.getString(KEY_WALLET_AMOUNT, "0");
    }

    public void setWalletAmount(String is_WalletAmount) {
        prefsEditor.putString(KEY_WALLET_AMOUNT, is_WalletAmount);
        prefsEditor.commit();
    }

    public void setReferralCode(String referralCode) {
        prefsEditor.putString("ref", referralCode);
        prefsEditor.commit();
    }

    public String getReferralCode() {
        return prefs.getString("ref", "");
    }

    /**
     * Returns whether the user is logged in
     */
    public boolean isLoggedIn() {
        return prefs.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    /**
     * Clear session details
     */
    public void logoutUser() {
        // Token and rated flag are read before the clear so they can be written back afterwards.
        String deviceTocken = getDeviceToken();
        boolean isAppRated = isAppRated();

        // Clear the data
        prefsEditor.clear();
        prefsEditor.apply();
        // The clear also wipes the language, so it is restored from CONST.appLanguage, which also
        // refreshes the region values in CONST.
        setLanguage(CONST.appLanguage);
        setLastVersionCode(94);

        saveDeviceToken(deviceTocken);
        if (isAppRated) setAppRated();
        // Sets the first-open flag to false so it doesn't fall back to its default of true after
        // the clear.
        firstTimeOpen();
        App.getInstance().clearDB();
        // After Logout redirect user to Loing Activity
        if (context instanceof Activity) {
            Intent i = new Intent(context, LoginNewActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Add new Flag to start new Activity
            // Staring Login Activity
            context.startActivity(i);

            Activity activity = (Activity) context;

            try {
                // If finishAffinity throws IllegalStateException, only this activity is finished.
                activity.finishAffinity();
            } catch (IllegalStateException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                activity.finish();
            }

            // Show toast error
            CommonFunctions.shortToast(context, context.getString(R.string.label_not_logged_in));
        } else {
            // Any non-Activity context falls back to restarting the app through CommonFunctions.
            CommonFunctions.restart(context);
        }
    }

    public double getDiscount() {
        // Stored as a float, so the double returned has float precision; setDiscount narrows to
        // float for the same key.
        return prefs.getFloat("referral_discount", 0);
    }

    public void setDiscount(double referral_discount) {
        prefsEditor.putFloat("referral_discount", (float) referral_discount);
        prefsEditor.commit();
    }

    public double getIsRefCodeEntered() {
        // Stored as an int; the setter truncates, so 1.9 is saved and read back as 1.0.
        return prefs.getInt("is_referral_code_entered", 0);
    }

    public void setIsRefCodeEntered(double isRefCodeEntered) {
        prefsEditor.putInt("is_referral_code_entered", (int) isRefCodeEntered);
        prefsEditor.commit();
    }

    public String getDeviceToken() {
        final SharedPreferences prefsshared = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefsshared.getString(DEVICE_TOKEN_KEY, "");
    }

    public boolean saveDeviceToken(String sDeviceToken) {
        // Uses its own editor with apply, so it writes only the token and never flushes changes
        // pending on the shared editor; it always returns true.
        final SharedPreferences prefsshared = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = prefsshared.edit();
        prefsEditor.putString(DEVICE_TOKEN_KEY, sDeviceToken);
        prefsEditor.apply();
        return true;
    }

    public String getLastAddress() {
        return prefs.getString(LAST_USER_ADDRESS_DATA, "");
    }

    public void setLastAddress(String lastAddress) {
        prefsEditor.putString(LAST_USER_ADDRESS_DATA, lastAddress);
        prefsEditor.apply();
    }

    public void setEmailAddress(String emailAddress) {
        prefsEditor.putString(KEY_USER_EMAIL, emailAddress);
        prefsEditor.apply();
    }

    public void setUsername(String username) {
        prefsEditor.putString(KEY_USER_NAME, username);
        prefsEditor.apply();
    }

    public boolean isFirstTimeOpen() {
        return prefs.getBoolean(KEY_FIRST_TIME, true);
    }

    public void firstTimeOpen() {
        prefsEditor.putBoolean(KEY_FIRST_TIME, false);
        prefsEditor.commit();
    }

    public void setAppRated() {
        prefsEditor.putBoolean(KEY_APP_RATED, true);
        prefsEditor.commit();
    }

    public boolean isAppRated() {
        return prefs.getBoolean(KEY_APP_RATED, false);
    }

    public String getLanguage() {
        return prefs.getString(KEY_LANG, "");
    }

    public void setLanguage(String language) {
        // The region getters below read KEY_LANG back from prefs, so the language must be written
        // before them.
        CONST.appLanguage = language;
        prefsEditor.putString(KEY_LANG, language);
        prefsEditor.commit();

        // Update dependencies for currency, phone area code, country code
        CONST.currency = getCurrency();
        CONST.phoneAreaCode = getPhoneAreaCode();
        CONST.countryCode = getCountryCode();
    }

    public int getLastVersionCode() {
        return prefs.getInt(KEY_LAST_VERSION_CODE, 0);
    }

    public void setLastVersionCode(int versionCode) {
        prefsEditor.putInt(KEY_LAST_VERSION_CODE, versionCode);
        prefsEditor.commit();
    }

    public String getMenuLanguage() {
        return prefs.getString(CONST.Params.language, "");
    }

    public void setMenuLanguage(String language) {
        CONST.menuLanguage = language;
        prefsEditor.putString(CONST.Params.language, language).apply();
    }

    public String getCurrency() {
        // "bs" gives KM, while "sq" and "mkd" share one currency; any other value, including no
        // stored language, gives an empty string.
        switch (getLanguage()) {
            case "bs":
                return "KM";
            case "sq":
            case "mkd":
                return "ден";
            default:
                return "";
        }
    }

    public String getPhoneAreaCode() {
        switch (getLanguage()) {
            case "bs":
                return "387";
            case "sq":
            case "mkd":
                return "389";
            default:
                return "";
        }
    }

    /**
     * Uses the same language grouping as getCurrency and getPhoneAreaCode, but an unknown language
     * gives N/A rather than an empty string.
     */
    public String getCountryCode() {
        switch (getLanguage()) {
            case "bs":
                return "BA";
            case "sq":
            case "mkd":
                return "MK";
            default:
                return "N/A";
        }
    }

    public HashMap<String, String> getHeader() {
        HashMap<String, String> headers = new HashMap<>();
        // Before login the literal key names are sent as id and token; this map is what the
        // Repository methods receive as headers.
        headers.put("authId", prefs.getString(SessionManager.KEY_USER_ID, "user_id"));
        headers.put("authToken", prefs.getString(SessionManager.KEY_AUTH_TOKEN, "auth_token"));
        headers.put("versionCode", String.valueOf(94));
        // The stored language is converted by LocaleUtils first, so the header value may differ
        // from the stored code.
        String language = LocaleUtils.formatLangForApi(getLanguage());
        headers.put("lang", language);
        headers.put("sim", CONST.simOperator);
        return headers;
    }

    public String getInstagramUrl() {
        // "sq" and "mkd" select the second profile link; every other language, including none,
        // selects the first.
        switch (getLanguage()) {
            case "sq":
            case "mkd":
                return "https://www.instagram.com/shoptwo/";
            default:
                return "https://www.instagram.com/shopone/";
        }
    }

    public String getFacebookUrl() {
        switch (getLanguage()) {
            case "sq":
            case "mkd":
                return "https://www.facebook.com/shoptwo";
            default:
                return "https://www.facebook.com/shopone";
        }
    }

    public String getPrivacyPolicyUrl() {
        switch (getLanguage()) {
            case "sq":
            case "mkd":
                return "https://shop-two.example/css/1%20-%20%D0%9F%D0%BE%D0%BB%D0%B8%D1%82%D0%B8%D0%BA%D0%B0%20%D0%B7%D0%B0%20%D0%BF%D1%80%D0%B8%D0%B2%D0%B0%D1%82%D0%BD%D0%BE%D1%81%D1%82%2017.07.2023.pdf";
            default:
                return "https://shop-one.example/uslovi-koristenja";
        }
    }

    public String getUrl(String url) {
        String lang = getLanguage();

        // For "sq" or "mkd" every occurrence of the first host name is replaced with the second;
        // any other language returns the URL unchanged.
        if (!"bs".equals(lang) && (lang.equals("sq") || lang.equals("mkd"))) {
            return url.replace("shop-one.example", "shop-two.example");
        } else {
            return url;
        }
    }
}
